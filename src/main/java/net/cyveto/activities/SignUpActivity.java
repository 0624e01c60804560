/*
 * The registration form. SignupPresenter reads the fields through the SignUpView getters, flags
 * the empty ones and sends the registration. The birth date and the gender are not typed: their
 * fields open DatePickerFragment and GenderDialogFragment, which answer through the two selection
 * listeners here, and both getters return null until a choice is made.
 */
package net.cyveto.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import net.cyveto.antichat.R;
import net.cyveto.conversations.DatePickerFragment;
import net.cyveto.conversations.GenderDialogFragment;
import net.cyveto.signup.SignUpView;
import net.cyveto.signup.SignupPresenter;

public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, SignUpView,
        DatePickerFragment.DateSelectionListener, GenderDialogFragment.GenderSelectionListener {

    private EditText usernameField, passwordField, emailField, nicknameField, locationField,
            languageField, captchaField, birthDateField, genderField;
    private Button signUpButton;
    private SignupPresenter presenter;

    /**
     * "d/M/yyyy" once a date is picked, as SignupPresenter splits it.
     */
    private String birthDate;
    private String gender;

    /**
     * This initializes all the xml components
     */
    private void initViews() {
        usernameField = (EditText) findViewById(R.id.signUpUsernameField);
        passwordField = (EditText) findViewById(R.id.signUpPasswordField);
        emailField = (EditText) findViewById(R.id.signUpEmailField);
        nicknameField = (EditText) findViewById(R.id.signUpNicknameField);
        locationField = (EditText) findViewById(R.id.signUpLocationField);
        languageField = (EditText) findViewById(R.id.signUpLanguageField);
        captchaField = (EditText) findViewById(R.id.signUpCaptchaField);
        birthDateField = (EditText) findViewById(R.id.signUpBirthDateField);
        genderField = (EditText) findViewById(R.id.signUpGenderField);
        signUpButton = (Button) findViewById(R.id.signUpButton);

        birthDateField.setOnClickListener(this);
        genderField.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
    }

    private void initPresenter() {
        presenter = new SignupPresenter(this, getBaseContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.sign_up_submit);
        }
        initViews();
        initPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signUpButton:
                presenter.prepareForm();
                break;

            case R.id.signUpBirthDateField:
                new DatePickerFragment().show(getSupportFragmentManager(), "datePicker");
                break;

            case R.id.signUpGenderField:
                new GenderDialogFragment().show(getSupportFragmentManager(), "genderPicker");
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The picker gives the month counted from 0; the stored text counts it from 1.
     */
    @Override
    public void onDateChosen(DialogFragment dialog, int day, int month, int year) {
        birthDate = day + "/" + (month + 1) + "/" + year;
        birthDateField.setText(birthDate);
        birthDateField.setError(null);
    }

    @Override
    public void onGenderSelected(DialogFragment dialog, String selectedGender) {
        gender = selectedGender;
        genderField.setText(selectedGender);
    }

    @Override
    public String getUsername() {
        return String.valueOf(usernameField.getText());
    }

    @Override
    public String getPassword() {
        return String.valueOf(passwordField.getText());
    }

    @Override
    public String getEmail() {
        return String.valueOf(emailField.getText());
    }

    @Override
    public String getNickname() {
        return String.valueOf(nicknameField.getText());
    }

    @Override
    public String getBirthDate() {
        return birthDate;
    }

    @Override
    public String getGender() {
        return gender;
    }

    @Override
    public String getLocation() {
        return String.valueOf(locationField.getText());
    }

    @Override
    public String getLanguage() {
        return String.valueOf(languageField.getText());
    }

    @Override
    public String getCaptcha() {
        return String.valueOf(captchaField.getText());
    }

    @Override
    public void showUsernameError() {
        usernameField.setError(getString(R.string.field_cannot_be_left_blank));
    }

    @Override
    public void showPasswordError() {
        passwordField.setError(getString(R.string.field_cannot_be_left_blank));
    }

    @Override
    public void showEmailError() {
        emailField.setError(getString(R.string.field_cannot_be_left_blank));
    }

    @Override
    public void showBirthDateError() {
        birthDateField.setError(getString(R.string.field_cannot_be_left_blank));
    }

    @Override
    public void showNicknameError() {
        nicknameField.setError(getString(R.string.field_cannot_be_left_blank));
    }

    @Override
    public void showCaptchaError() {
        captchaField.setError(getString(R.string.field_cannot_be_left_blank));
    }

    @Override
    public void clearCaptchaError() {
        captchaField.setError(null);
    }

    @Override
    public void setFormEnabled(boolean enabled) {
        usernameField.setEnabled(enabled);
        passwordField.setEnabled(enabled);
        emailField.setEnabled(enabled);
        nicknameField.setEnabled(enabled);
        locationField.setEnabled(enabled);
        languageField.setEnabled(enabled);
        captchaField.setEnabled(enabled);
        birthDateField.setEnabled(enabled);
        genderField.setEnabled(enabled);
        signUpButton.setEnabled(enabled);
    }

    @Override
    public void startSignup() {
        presenter.submitRegistration();
    }

    /**
     * The account waits for e-mail verification, so the user goes back to the login screen that
     * opened this one.
     */
    @Override
    public void onSignupSuccess() {
        finish();
    }
}
