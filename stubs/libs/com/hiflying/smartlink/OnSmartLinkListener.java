/*
 * Stand-in for OnSmartLinkListener of a Wi-Fi module provisioning SDK (com.hiflying.smartlink),
 * which is not on Maven Central. Own code, written from the app's calls only.
 */
package com.hiflying.smartlink;

/**
 * Outcome of one provisioning run; called on the main thread.
 */
public interface OnSmartLinkListener {
    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onTimeOut();
}
