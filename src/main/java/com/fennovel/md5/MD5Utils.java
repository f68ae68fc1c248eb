package com.fennovel.md5;

import com.fennovel.httpcrypt.utils.HttpCrypto;

import java.io.IOException;
import java.util.Locale;

/**
 * 密码摘要：MD5 后转小写十六进制（32位）
 */
public class MD5Utils {

    /**
     * MD5 of the UTF-8 text as lower-case hex; the digest itself is HttpCrypto's.
     */
    public static String encryption(String text) {
        try {
            return HttpCrypto.byte2hex(HttpCrypto.encryptMD5(text)).toLowerCase(Locale.US);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
