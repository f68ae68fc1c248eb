package com.fennovel.app.common;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * 接口响应解压：Base64 → gzip → UTF-8 文本
 */
public class ZipUtils {

    /**
     * Undoes the server's compression. Text that is not Base64 of gzip data throws IOException,
     * and the caller then keeps it as it is.
     */
    public static String uncompress(String str) throws IOException {
        byte[] compressed;
        try {
            compressed = Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("not base64", e);
        }
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(compressed));
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
