/*
 * Stand-in for PgyCrashManager of a hosted crash-report and feedback SDK (com.pgyersdk), which is
 * not on Maven Central. Own code, written from the app's calls only; it reports nothing anywhere.
 */
package com.pgyersdk.crash;

import android.content.Context;

/**
 * Crash reporting registration. There is no report service, so uncaught exceptions keep going to
 * the default handler.
 */
public class PgyCrashManager {
    public static void register(Context context) {
    }
}
