/*
 * Inserts a blank before every fourth character after the first.
 */
package com.fennovel.app.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * A blank between every group of 4 characters: "123456789" gives "1234 5678 9".
     */
    public static String addBlankInto4str(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            // The i > 0 test keeps a blank off the front, and an empty string returns empty.
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(str.charAt(i));
        }
        return sb.toString();
    }
}
