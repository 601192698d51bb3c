/*
 * Robolectric tests of c.a(key, id) against a file at a fixed path under external storage. The
 * test expects the given id back when storage is unmounted, and a non-blank cached id to win over
 * a new one. A blank file gets the new id written to it. A SecurityException is expected without
 * READ_EXTERNAL_STORAGE when the path cannot be read as a file.
 */
package com.bytedance.applog.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.bytedance.applog.a.e;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CTest {
    /**
     * Anonymous subclass whose a(JSONObject) override returns false for every object.
     */
    private final c store = new c(false, false) {
        @Override
        protected boolean a(JSONObject j) {
            return false;
        }
    };
    private File idFile;

    @Before
    public void setUp() {
        // Storage is mounted by default so that the external storage directory is used; tests
        // unmount it where they need to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        idFile = new File(Environment.getExternalStorageDirectory(), "Android/data/com.snssdk.api/cache/device_id");
    }

    private String cached() throws IOException {
        return new String(Files.readAllBytes(idFile.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void usableCachedIdWinsElseTheGivenIdIsWritten() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("id_1", store.a("device_id", "id_1"));
        assertFalse(idFile.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("id_1", store.a("device_id", "id_1"));
        assertEquals("id_1", cached());
        assertEquals("id_1", store.a("device_id", "id_2"));

        try (Writer writer = new FileWriter(idFile)) {
            writer.write("   ");
        }
        // A whitespace-only file counts as holding no id, so id_3 replaces it.
        assertEquals("id_3", store.a("device_id", "id_3"));
        assertEquals("id_3", cached());
    }

    @Test
    public void unreadableFileNeedsTheStoragePermission() {
        Application context = RuntimeEnvironment.getApplication();
        e.b().a_4 = context;
        // Creating a directory at the file's path means it cannot be read as a file. The
        // assertTrue also proves nothing existed there before.
        assertTrue(idFile.mkdirs());
        try {
            store.a("device_id", "id_4");
            fail("a SecurityException without READ_EXTERNAL_STORAGE");
        } catch (SecurityException expected) {
        }

        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the permission granted, the given id comes back and something is logged under the
        // AppLog tag.
        assertEquals("id_4", store.a("device_id", "id_4"));
        assertFalse(ShadowLog.getLogsForTag("AppLog").isEmpty());
    }
}
