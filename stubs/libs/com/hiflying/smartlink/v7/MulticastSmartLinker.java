/*
 * Stand-in for MulticastSmartLinker of a Wi-Fi module provisioning SDK (com.hiflying.smartlink),
 * which is not on Maven Central. Own code, written from the app's calls only. It sends nothing:
 * it plays a single gateway waiting in set-up mode.
 */
package com.hiflying.smartlink.v7;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;

/**
 * Process-wide provisioning session. After start, a worker thread waits LINK_DELAY_MS as if the
 * module were joining, then reports onLinked and onCompleted when an SSID was given, or onTimeOut
 * when it was empty. Callbacks are delivered on the main thread; stop, or starting again, drops
 * those of the running session.
 */
public class MulticastSmartLinker {
    static final long LINK_DELAY_MS = 1000;
    private static final MulticastSmartLinker INSTANCE = new MulticastSmartLinker();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnSmartLinkListener listener;
    /** Counts sessions; a worker whose number is no longer current stays silent. */
    private int session;

    public static MulticastSmartLinker getInstance() {
        return INSTANCE;
    }

    public synchronized void setOnSmartLinkListener(OnSmartLinkListener listener) {
        this.listener = listener;
    }

    public synchronized void start(Context context, String password, final String ssid) {
        final int current = ++session;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(LINK_DELAY_MS);
                } catch (InterruptedException e) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(current, ssid != null && ssid.length() > 0);
                    }
                });
            }
        }, "smartlink").start();
    }

    public synchronized void stop() {
        session++;
    }

    private void deliver(int current, boolean linked) {
        OnSmartLinkListener target;
        synchronized (this) {
            if (current != session || listener == null) {
                return;
            }
            target = listener;
            session++;
        }
        if (linked) {
            target.onLinked(new SmartLinkedModule());
            target.onCompleted();
        } else {
            target.onTimeOut();
        }
    }
}
