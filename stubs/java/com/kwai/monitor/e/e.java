package com.kwai.monitor.e;

import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * Stand-in for the Kuaishou ad SDK's ROM helper: the ROM named by its system property,
 * else Android.
 */
public class e {
    private static final String[][] ROMS = {
            {"MIUI", "ro.miui.ui.version.name"},
            {"EMUI", "ro.build.version.emui"},
            {"ColorOS", "ro.build.version.opporom"},
            {"Funtouch", "ro.vivo.os.version"},
    };

    public static String getName() {
        String[] rom = find();
        return rom == null ? "Android" : rom[0];
    }

    public static String getVersion() {
        String[] rom = find();
        return rom == null ? Build.VERSION.RELEASE : SystemProperties.get(rom[1]);
    }

    private static String[] find() {
        for (String[] rom : ROMS) {
            if (!TextUtils.isEmpty(SystemProperties.get(rom[1]))) {
                return rom;
            }
        }
        return null;
    }
}
