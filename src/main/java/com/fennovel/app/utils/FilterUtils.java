/*
 * Builds InputFilters that drop each typed or pasted character not matching a one-character regex,
 * keeping the rest in order.
 */
package com.fennovel.app.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * 输入框字符过滤：不允许的字符被去掉
 */
public class FilterUtils {

    /** 字母、数字、汉字 */
    public static final InputFilter alpNumWordFilter = filter("[a-zA-Z0-9\\u4E00-\\u9FA5]");
    /** 字母、汉字 */
    public static final InputFilter alpWordFilter = filter("[a-zA-Z\\u4E00-\\u9FA5]");
    /** 数字、字母 */
    public static final InputFilter numAlpFilter = filter("[a-zA-Z0-9]");
    /** 数字 */
    public static final InputFilter numFilter = filter("[0-9]");

    /**
     * The pattern is compiled once per filter, and each filter call then tests characters one at a
     * time against it.
     */
    private static InputFilter filter(String allowed) {
        final Pattern pattern = Pattern.compile(allowed);
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                // Only the inserted range start..end is checked, and dest is never examined, so
                // text already in the box stays. Example with numFilter: pasting "a1!" keeps "1",
                // which becomes the replacement.
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (pattern.matcher(String.valueOf(c)).matches()) {
                        kept.append(c);
                    }
                }
                // null 表示原样接受
                return kept.length() == end - start ? null : kept.toString();
            }
        };
    }
}
