/*
 * Validates and submits a user feedback message with the caller's contact and device details. It
 * uses the user id and token captured at construction and reports the outcome to the
 * FeedbackCallback view.
 */
package com.velnorio.cloudwarm.presenter;

import com.velnorio.api.ApiConfig;
import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.view.FeedbackCallback;
import com.velnorio.model.User;
import com.velnorio.network.async.ApiCallback;
import com.velnorio.network.async.DefaultSpeedAsyncApi;
import com.velnorio.network.async.SpeedAsyncApi;

public class FeedbackPresenter {
    private FeedbackCallback view;
    private SpeedAsyncApi api;
    private MainApplication app;
    private User user;
    private String userId, sessionKey;

    public FeedbackPresenter(FeedbackCallback view) {
        this.view = view;
        this.api = new DefaultSpeedAsyncApi();
        this.app = MainApplication.getInstance();
        this.user = app.getUser();
        this.userId = user.getId();
        this.sessionKey = ApiConfig.getToken();
    }

    public void submitFeedback(int feedbackType, String content, String phone, String email, String appVersion, String deviceModel, String system, String systemVersion){
        // Only content of 5 to 500 characters inclusive is sent. "abcd" has length 4, so it is
        // rejected locally with code 33 and direct true, and no request is made.
        if(content.length() < 5 || content.length() > 500){
            view.onSubmitFeedbackFailed(33, true);
            return;
        }
        // feedbackType is sent as text, so 2 becomes "2".
        api.submitFeedback(userId, sessionKey, feedbackType + "", content, phone, email, appVersion, deviceModel, system, systemVersion, new ApiCallback<String>() {
            @Override
            public void onFailure(int statusCode, String error, boolean direct) {
                view.onSubmitFeedbackFailed(statusCode, direct);
            }

            @Override
            public void onSuccess(String response) {
                view.onFeedbackSubmitted();
            }
        });
    }
}
