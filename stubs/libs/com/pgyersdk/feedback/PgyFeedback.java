/*
 * Stand-in for PgyFeedback of a hosted crash-report and feedback SDK (com.pgyersdk), which is not
 * on Maven Central. Own code, written from the app's calls only; it sends nothing anywhere.
 */
package com.pgyersdk.feedback;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Feedback dialog of the hosted service. There is no service to post to, so showDialog shows
 * nothing and the extra key/value pairs are only kept.
 */
public class PgyFeedback {
    private static final PgyFeedback INSTANCE = new PgyFeedback();
    private final Map<String, String> moreParams = new LinkedHashMap<String, String>();

    public static PgyFeedback getInstance() {
        return INSTANCE;
    }

    public void showDialog(Context context) {
    }

    public void setMoreParam(String key, String value) {
        moreParams.put(key, value);
    }
}
