/*
 * Stand-in for SmartLinkedModule of a Wi-Fi module provisioning SDK (com.hiflying.smartlink),
 * which is not on Maven Central. Own code, written from the app's calls only.
 */
package com.hiflying.smartlink;

/**
 * A device module that joined the network during provisioning. The app reads nothing from it.
 */
public class SmartLinkedModule {
}
