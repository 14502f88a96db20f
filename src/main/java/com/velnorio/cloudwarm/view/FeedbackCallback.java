package com.velnorio.cloudwarm.view;

/**
 * Receives the outcome of a feedback submit started by FeedbackPresenter.
 */
public interface FeedbackCallback {

    void onSubmitFeedbackFailed(int errorCode, boolean direct);

    void onFeedbackSubmitted();
}
