// Stand-in for the OAID SDK (no build of it runs here): the device's OAID is the system
// property "oaid"; without it the device answers as one that has no OAID.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    /** The result code of a device that does not support OAID. */
    public static final int UNSUPPORTED_DEVICE = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        // This stub ignores context and isLogOn, unlike the real SDK, which queries the device
        // through the context.
        final String oaid = System.getProperty("oaid");
        if (oaid == null || oaid.isEmpty()) {
            listener.OnSupport(false, null);
            return UNSUPPORTED_DEVICE;
        }
        listener.OnSupport(true, () -> oaid);
        return 0;
    }
}
