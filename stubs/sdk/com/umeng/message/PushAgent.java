/*
 * Stand-in for the Umeng push SDK (com.umeng.message), an outside SDK that no package registry
 * serves and that cannot run here: it registers the device with Umeng's push servers. Written
 * from the app's calls only: it keeps the on/off flag and receives no messages.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;
    private boolean enabled;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
