/*
 * Stores an identifier in a file at a fixed external-storage path, so that the first value written
 * there is reused by later calls. Subclasses must implement the abstract JSON method. The method a
 * opens the file under an exclusive file lock and returns the cached value when it is readable and
 * i.d accepts it. Otherwise it overwrites the file with the given id and returns that id. If
 * storage is not mounted, the directory cannot be created or I/O fails, it returns the id
 * unchanged.
 */
package com.bytedance.applog.b;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.json.JSONException;
import org.json.JSONObject;

abstract class c {
    boolean a;
    boolean retryOnFail;
    boolean syncWrites;
    boolean forceRead;

    /**
     * Leaves forceRead false; the three-argument form sets it explicitly.
     */
    c(boolean retryOnFail, boolean syncWrites) {
        this.retryOnFail = retryOnFail;
        this.syncWrites = syncWrites;
        this.forceRead = false;
    }

    c(boolean retryOnFail, boolean syncWrites, boolean forceRead) {
        this.retryOnFail = retryOnFail;
        this.syncWrites = syncWrites;
        this.forceRead = forceRead;
    }

    String a(String idSharedString, String id) {
        if (!android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            return id;
        }
        String externalObjCacheFolder = android.os.Environment.getExternalStorageDirectory()
                .getPath()
                + "/Android/data/com.snssdk.api/cache";
        String externalObjFilePath = externalObjCacheFolder + "/" + idSharedString;
        RandomAccessFile raf = null;
        FileLock fl = null;
        FileChannel fc = null;
        try {
            File directory = new File(externalObjCacheFolder);
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    return id;
                }
            }
            File file = new File(externalObjFilePath);
            raf = new RandomAccessFile(file, "rwd");
            fc = raf.getChannel();
            // lock() blocks until no other holder has the lock on this file, so two callers cannot
            // interleave the read and the rewrite below.
            fl = fc.lock();    //直接获取文件锁
            // 读缓存
            if (file.isFile()) {
                byte[] buf = new byte[129];
                //读到的字节数
                int num = raf.read(buf, 0, 129);
                // Only 1 to 128 bytes are accepted. An empty file reads -1, and a read that fills
                // all 129 slots means the content is too long, so both fall through and the file
                // is rewritten with id.
                if (num > 0 && num < 129) {
                    String cacheId = new String(buf, 0, num, "UTF-8");
                    if (i.d(cacheId)) {
                        //用缓存
                        return cacheId;
                    }
                }
            }
            // 读不到缓存更新文件
            byte[] deviceIdData = id.getBytes("UTF-8");
            // Truncating first drops any longer old content, and "rwd" mode writes the new content
            // to the device synchronously.
            raf.setLength(0);
            raf.write(deviceIdData);
        } catch (IOException e){
            // On M and later, a missing read permission turns the IOException into a
            // SecurityException for the caller. With the permission granted the error is only
            // logged, below M it is swallowed, and in both cases id is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Context context = com.bytedance.applog.a.e.b().a_4;
                if (context.
                        checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") !=
                        PackageManager.PERMISSION_GRANTED) {
                    throw new SecurityException(e);
                }
                com.bytedance.applog.util.i.a(e);
            }
        } finally {
            // Release and close are guarded separately, so a failure in one still lets the other
            // run.
            try {
                if (fl != null) {
                    fl.release();
                }
            } catch (Exception e) {
            }
            try {
                if (raf != null){
                    raf.close();
                }
            } catch (Exception e) {
            }
        }
        return id;
    }

    protected abstract boolean a(JSONObject j) throws JSONException;
}
