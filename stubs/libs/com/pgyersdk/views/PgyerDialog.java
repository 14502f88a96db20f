/*
 * Stand-in for PgyerDialog of a hosted crash-report and feedback SDK (com.pgyersdk), which is not
 * on Maven Central. Own code, written from the app's calls only.
 */
package com.pgyersdk.views;

/**
 * Title colours of the SDK's dialogs ("#RRGGBB"). The stand-in shows no dialog, so they are
 * ignored.
 */
public class PgyerDialog {
    public static void setDialogTitleBackgroundColor(String color) {
    }

    public static void setDialogTitleTextColor(String color) {
    }
}
