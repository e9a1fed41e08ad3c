/*
 * Stand-in for the MSA OAID SDK (the phone maker's OAID service, a device; not served by any
 * registry): only what oaid.OaidHelper calls. This host has no vendor OAID service, so it reports
 * the device as unsupported. See README.md.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public final class MdidSdkHelper {
    /** The stand-in's own code: the device has no OAID service. */
    public static final int DEVICE_NOT_SUPPORTED = 1008612;

    private MdidSdkHelper() {
    }

    /** Answers through the listener, with a supplier that supports nothing, and returns its code. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.onSupport(new IdSupplier() {
            @Override
            public boolean isSupported() {
                return false;
            }

            @Override
            public String getOAID() {
                return "";
            }
        });
        return DEVICE_NOT_SUPPORTED;
    }
}
