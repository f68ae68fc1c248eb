/*
 * Gives each install a random UUID, kept in a private file named INSTALLATION and cached in a
 * static field after the first read.
 */
package com.fennovel.app.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 安装标识：第一次取时生成 UUID 存在私有文件里，此后不变（卸载后重新生成）
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";
    private static String sID;

    public static synchronized String getInstallation(Context context) {
        // Because of the static cache, the file is touched only on the first call in each process,
        // and synchronized lets only one thread create it.
        if (sID == null) {
            File file = new File(context.getFilesDir(), INSTALLATION);
            try {
                // An existing file is never rewritten, so the id stays fixed across launches.
                if (!file.exists()) {
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                    out.close();
                }
                RandomAccessFile in = new RandomAccessFile(file, "r");
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                in.close();
                sID = new String(bytes, "UTF-8");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
