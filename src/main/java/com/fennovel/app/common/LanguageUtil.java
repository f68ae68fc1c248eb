/*
 * One process-wide string table read from an XML language file. initLanguage builds a fresh map
 * and swaps it in only after the whole file has parsed. getString reads whichever map is current
 * at the time of the call.
 */
package com.fennovel.app.common;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 语言包：SplashActivity 把 assets/language/fengkong_zh_ALL_006.xml 拷到缓存目录后调用
 * initLanguage(file) 载入。文件格式：&lt;resources&gt;&lt;string name="key"&gt;文字&lt;/string&gt;…&lt;/resources&gt;。
 * 载入前（例如 C 的静态初始化）或 key 不存在时 getString 返回 key 本身，从不返回 null。
 */
public class LanguageUtil {

    private static final LanguageUtil INSTANCE = new LanguageUtil();

    /** initLanguage 在后台线程里整体替换 */
    private volatile Map<String, String> mStrings = Collections.emptyMap();

    private LanguageUtil() {
    }

    public static LanguageUtil getInstance() {
        return INSTANCE;
    }

    public void initLanguage(File file) {
        Map<String, String> strings = new HashMap<>();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // nextText() moves the parser to the element's end tag, so the loop resumes after
                // it. A string element with child tags makes nextText throw, which abandons the
                // whole load.
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                    String name = parser.getAttributeValue(null, "name");
                    String text = parser.nextText();
                    // Elements without a name attribute are skipped, and a repeated name keeps the
                    // text of its last occurrence.
                    if (name != null) {
                        strings.put(name, text);
                    }
                }
            }
            // Assigned only after a full parse, so a failed or partial read keeps the previous
            // table and readers never see a half-filled map. volatile publishes the new map to
            // other threads.
            mStrings = strings;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public String getString(String key) {
        String text = mStrings.get(key);
        return text != null ? text : key;
    }
}
