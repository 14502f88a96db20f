package com.velnorio.cloudwarm.view;

/**
 * The sign-in screen as LoginPresenter sees it: the form values and the sign-in results. The
 * presenter may call onForcedUpdate from a worker thread.
 */
public interface LoginView {

    void setUsername(String username);

    void setPassword(String password);

    void setKeepSignedIn(boolean keepSignedIn);

    boolean isKeepSignedIn();

    /**
     * No saved sign-in was found, so the form is shown to the user.
     */
    void onAutoLoginSkipped();

    void onForcedUpdate();

    void onLoginFailed(int errorCode, boolean direct);

    /**
     * The signed-in user has been stored in the application.
     */
    void onLoginSuccess();
}
