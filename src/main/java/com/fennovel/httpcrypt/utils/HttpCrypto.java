/*
 * Builds request signatures over a map of parameters. Keys are sorted and each non-blank key/value
 * pair is joined as key then value. The result is then either wrapped in a secret supplied by
 * native code and hashed in Java to uppercase hex MD5, or passed with a code and a device code to
 * a native method. The native library is loaded once when the class initialises. One shared
 * instance holds the Context that its native calls receive, and the MD5, HMAC-MD5 and hex helpers
 * are static, so they need no instance.
 */
package com.fennovel.httpcrypt.utils;

import android.content.Context;

import com.fennovel.app.common.LogUtil;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HttpCrypto {
    private static HttpCrypto mInstance;
    private Context mContext;

    static {
        try {
            // A load failure is only printed, so the class still initialises, and the native
            // methods then throw UnsatisfiedLinkError when they are called.
            System.loadLibrary("jimihttpcrypto");
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private HttpCrypto(Context context) {
        mContext = context;
    }

    /**
     * The Context from the first call is kept for every later call, and contexts passed afterwards
     * are ignored.
     */
    public static HttpCrypto getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new HttpCrypto(context);
        }
        return mInstance;
    }

    /**
     * The sorted concatenation is wrapped in the secret on both sides and hashed, so {b:"2",
     * a:"1", c:" "} gives hex of MD5(secret + "a1b2" + secret), because the blank value of c is
     * dropped. Any Exception gives an empty string instead of a signature.
     */
    public String signTopRequest2(Map<String, String> params) {
        try {
            String secret = getSecret(mContext);
            // 第一步：检查参数是否已经排序
            String[] keys = params.keySet().toArray(new String[0]);
            // String natural order is case-sensitive, so a key "Z" sorts before a key "a".
            Arrays.sort(keys);
            // 第二步：把所有参数名和参数值串在一起
            StringBuilder query = new StringBuilder();
            query.append(secret);
            for (String key : keys) {
                String value = params.get(key);
                // A pair whose key or value is null, empty or only whitespace is left out
                // entirely; the key is not appended on its own.
                if (areNotEmpty(key, value)) {
                    query.append(key).append(value);
                }
            }
            // 第三步：使用MD5加密
            byte[] bytes = encryptMD5(query.append(secret).toString());
            // 第四步：把二进制转化为大写的十六进制
            return byte2hex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 使用 HMAC-MD5 签名方法对对encryptText进行签名
     * @param encryptText 被签名的字符串
     * @param encryptKey  密钥
     */
    public static byte[] encryptHMAC(String encryptText, String encryptKey) throws IOException {
        String algorithm = "HmacMD5";
        try {
            // Both the key and the text are encoded as UTF-8, and any security-provider failure is
            // rethrown as an IOException.
            SecretKey secretKey = new SecretKeySpec(encryptKey.getBytes("UTF-8"), algorithm);
            Mac mac = Mac.getInstance(secretKey.getAlgorithm());
            mac.init(secretKey);
            byte[] text = encryptText.getBytes("UTF-8");
            return mac.doFinal(text);
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString());
        }
    }


    /**
     * 将字符串MD5加密
     */
    public static byte[] encryptMD5(String text) throws IOException {
        // A failed UTF-8 encoding surfaces as UnsupportedEncodingException, which is itself an
        // IOException.
        return encryptMD5(text.getBytes("UTF-8"));

    }

    /**
     * 计算二进制数据的MD5摘要
     */
    private static byte[] encryptMD5(byte[] data) throws IOException {
        byte[] bytes = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            bytes = md.digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e.toString());
        }
        return bytes;
    }

    /**
     * 将二进制转化为16进制字符串
     */
    public static String byte2hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        String tmp = "";
        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF maps a negative byte into 0..255, so -1 gives "ff", which is
            // uppercased to "FF". A one-digit result such as 10 → "a" gets a leading zero to
            // become "0A", so every byte takes exactly two characters.
            tmp = (java.lang.Integer.toHexString(b[n] & 0XFF));
            if (tmp.length() == 1) {
                sb.append("0");
            }
            sb.append(tmp.toUpperCase());
        }
        return sb.toString();
    }




    /*服务器签名*/
    public String signRequest(Map<String, String> params, String code, String deviceCode) {

        // 第一步：检查参数是否已经排序
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        // 第二步：把所有参数名和参数值串在一起
        StringBuilder query = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if (areNotEmpty(key, value)) {
                query.append(key).append(value);
            }
        }
        // The unsigned concatenation is written to the error log before native signing.
        LogUtil.e("[signRequest]:" + query.toString());
        // 第三步：由本地方法签名
        return signTopRequest(mContext,query.toString(), code, deviceCode);
    }

    public native String signTopRequest(Context context, String query, String code, String deviceCode);

    public native String getSecret(Context context);

    /**
     * Returns false for a null or zero-length argument list. Otherwise it returns true only when
     * isEmpty is false for every value, so ("a", " ") gives false.
     */
    public boolean areNotEmpty(String... values) {
        boolean result = false;
        if ((values != null) && (values.length != 0)) {
            result = true;
            String[] array = values;
            int length = array.length;
            for (int i = 0; i < length; i++) {
                String value = array[i];
                result &= !isEmpty(value);
            }
        }
        return result;
    }

    /**
     * A string of whitespace only counts as empty, so " \t" returns true and " x " returns false.
     */
    public boolean isEmpty(String value) {
        if ((value == null) || (value.length() == 0)) {
            return true;
        }
        int sz  = value.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
