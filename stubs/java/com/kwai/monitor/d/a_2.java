package com.kwai.monitor.d;

import com.bun.miitmdid.core.MdidSdk;
import com.kwai.monitor.a.b;

/**
 * Stand-in for the Kuaishou ad SDK's OAID helper: asks the device's identifier service.
 */
public class a_2 {

    /**
     * The device's OAID, "" when it has none.
     */
    public static String getOAID() {
        final String[] oaid = {""};
        new MdidSdk().InitSdk(b.getContext(), (support, supplier) -> {
            if (supplier != null) {
                oaid[0] = supplier.getOAID();
            }
        });
        return oaid[0];
    }
}
