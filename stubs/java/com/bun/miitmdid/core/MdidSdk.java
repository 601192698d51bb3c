package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.supplier.IIdentifierListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the MSA identifier SDK (the device's identifier service, not rebuilt): the OAID is
 * derived from the device's ANDROID_ID; a device without one is unsupported, with no supplier.
 */
public class MdidSdk {

    /**
     * @return 0 when the device is supported, 1 when not
     */
    public int InitSdk(Context context, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            listener.OnSupport(false, null);
            return 1;
        }
        final String oaid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        listener.OnSupport(true, () -> oaid);
        return 0;
    }
}
