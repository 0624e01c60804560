/*
 * Collects signup form values from a SignUpView, flags the empty ones and sends a registration
 * request. prepareForm copies every field into this presenter and, when all required fields are
 * filled, disables the form and asks the view to start signup. submitRegistration then reads those
 * stored values, so it depends on prepareForm having run first. Every outcome of the request
 * re-enables the form, and a status of 1 hands control back to the view through onSignupSuccess.
 */
package net.cyveto.signup;

import android.content.Context;
import android.widget.Toast;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import net.cyveto.App;
import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;
import net.cyveto.forum.StatusResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupPresenter {
    private final SignUpView view;
    private final Context context;
    private ForumApi api;

    /**
     * These values are filled by prepareForm and read by submitRegistration.
     */
    private String username;
    private String password;
    private String email;
    private String nickname;
    private String birthDate;
    private String gender;
    private String location;
    private String language;
    private String captcha;

    public SignupPresenter(SignUpView view, Context context) {
        this.view = view;
        this.context = context;
        api = App.getApiService();
    }

    /**
     * The field errors are shown, and signup starts, with the form disabled, only when none of
     * the flagged fields is empty.
     */
    public void prepareForm() {
        username = view.getUsername();
        password = view.getPassword();
        email = view.getEmail();
        nickname = view.getNickname();
        birthDate = view.getBirthDate();
        gender = view.getGender();
        location = view.getLocation();
        language = view.getLanguage();
        captcha = view.getCaptcha();
        if (username.length() == 0) {
            view.showUsernameError();
        }
        if (password.length() == 0) {
            view.showPasswordError();
        }
        if (email.length() == 0) {
            view.showEmailError();
        }
        // Birth date is checked for null, not for emptiness like the text fields.
        if (birthDate == null) {
            view.showBirthDateError();
        }
        if (nickname.length() == 0) {
            view.showNicknameError();
        }
        // Only the captcha error is cleared here once that field is filled; other errors stay as
        // the view left them.
        if (captcha.length() == 0) {
            view.showCaptchaError();
        } else {
            view.clearCaptchaError();
        }
        if (username.length() == 0 || password.length() == 0 || email.length() == 0 || birthDate == null
                || nickname.length() == 0 || captcha.length() == 0) {
            return;
        }
        view.setFormEnabled(false);
        view.startSignup();
    }

    public void submitRegistration() {
        // Only null values are rejected. Empty strings pass on to the server. nickname and captcha
        // are not part of this check; nickname, language and captcha are not sent.
        if (username != null && password != null && email != null && birthDate != null && gender != null
                && location != null && language != null) {
            // birthDate must have three slash-separated parts, which are sent in order, so
            // "12/05/1990" gives "12", "05", "1990". Fewer parts throw
            // ArrayIndexOutOfBoundsException before any request is sent.
            String[] dob = birthDate.split("/");
            api.register(username, email, password, gender, location, dob[0], dob[1], dob[2]).enqueue(new Callback<StatusResponse>() {
                @Override
                public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                    // Re-enabled first, so every response, good or bad, leaves the form usable.
                    view.setFormEnabled(true);
                    if(response.isSuccessful()) {
                        StatusResponse statusResponse = response.body();
                        assert statusResponse != null;
                        // Any status other than 1 shows the generic error toast.
                        if (statusResponse.status == 1) {
                            Toast.makeText(context, R.string.your_account_has_been_created_verify_your_email,
                                    Toast.LENGTH_SHORT).show();
                            view.onSignupSuccess();

                        } else {
                            Toast.makeText(context, R.string.error_logging_in_ser, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        try {
                            // There would be error
                            ResponseBody errorBody = response.errorBody();
                            // The server's message is read from the error object in the JSON body;
                            // a parse failure only prints the stack trace.
                            JSONObject json = new JSONObject(response.errorBody().string());
                            String error = json.getJSONObject("error").getString("message");
                            assert errorBody != null;
                            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<StatusResponse> call, Throwable t) {
                    // A failed call re-enables the form and tells the user.
                    view.setFormEnabled(true);
                    t.printStackTrace();
                    Toast.makeText(context, R.string.error_logging_in_ser, Toast.LENGTH_SHORT).show();
                }
            });
        }
        else {
            // Reached when prepareForm has not stored every checked value.
            Toast.makeText(context, R.string.any_field_cannot_be_empty, Toast.LENGTH_SHORT).show();
            view.setFormEnabled(true);
        }
    }
}
