package net.cyveto.signup;

/**
 * Form hooks SignupPresenter uses to read the signup fields and answer the signup screen.
 */
public interface SignUpView {
    String getUsername();

    String getPassword();

    String getEmail();

    String getNickname();

    /**
     * The chosen birth date as "d/M/yyyy" (day, month counted from 1, year), or null while none
     * is chosen.
     */
    String getBirthDate();

    String getGender();

    String getLocation();

    String getLanguage();

    String getCaptcha();

    void showUsernameError();

    void showPasswordError();

    void showEmailError();

    void showBirthDateError();

    void showNicknameError();

    void showCaptchaError();

    void clearCaptchaError();

    void setFormEnabled(boolean enabled);

    void startSignup();

    void onSignupSuccess();
}
