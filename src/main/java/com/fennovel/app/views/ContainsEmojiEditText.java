/*
 * Stops emoji, and optionally Chinese characters, from being typed by undoing the edit that added
 * them. A TextWatcher saves the text and caret before each change and checks insertions after it.
 * On a hit it restores the saved text through replaceChineseOrEmojiByNull. The resetText flag lets
 * the watcher skip the change event that the restore itself raises. onSelectionChanged keeps a
 * collapsed caret at the end of the text, so the saved caret normally marks where the inserted
 * text begins.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.Toast;

import com.fennovel.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContainsEmojiEditText extends EditText {
    private boolean flag = false;
    private boolean resetText;
    private int cursorPos;
    private Context mContext;
    private String inputAfterText;
    /**
     * Matches one character from U+4E00 to U+9FA5, so a single such character anywhere in the text
     * makes isContainChinese return true.
     */
    private final String CHINESEREGULAR = "[\\u4e00-\\u9fa5]";

    public ContainsEmojiEditText(Context context) {
        super(context);
        mContext = context;
        initEditText();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initEditText();
    }

    public ContainsEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initEditText();
    }

    private void initEditText() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if (!resetText) {
                    cursorPos = getSelectionEnd();
                    // 保存输入前文本的副本，用于还原
                    inputAfterText = charSequence.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!resetText) {
                    // Only pure insertions are checked. Deletions and replacements, where before
                    // is nonzero, pass through unchanged.
                    if (before != 0) {
                        return;
                    }
                    String input = s.toString();
                    // With Chinese filtering on, this branch takes priority, so for text that
                    // contains Chinese the emoji checks below are never reached.
                    if (flag && isContainChinese(input)) {
                        replaceChineseOrEmojiByNull();
                    } else {
                        // An emoji outside the Basic Multilingual Plane arrives as two chars, so a
                        // count of 2 or more triggers the check. The three named symbols are
                        // single chars, so they are searched for in the whole text instead.
                        if (count >= 2 || input.contains("☺") || input.contains("✌") || input.contains("✊")) {
                            // Takes the inserted chars, assuming they start at the caret saved
                            // before the change. For example, a caret at 3 with a count of 2 gives
                            // subSequence(3, 5).
                            CharSequence emoji = s.subSequence(cursorPos, cursorPos + count);
                            if (containsEmoji(emoji.toString()) || input.contains("☺") || input.contains("✌") || input.contains("✊")) {
                                // Set before the restore, so the onTextChanged raised by setText
                                // lands in the else branch, which clears the flag instead of
                                // checking again.
                                resetText = true;
                                Toast.makeText(mContext,mContext.getResources().getString(R.string.common_emoil),Toast.LENGTH_SHORT).show();
                                //是表情符号就将文本还原为输入表情符号之前的内容
                                replaceChineseOrEmojiByNull();
                            }
                        }
                    }
                } else {
                    resetText = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * 将文本还原为输入前的内容，过滤emoji及中文
     */
    private void replaceChineseOrEmojiByNull() {
        // Restores the text saved in beforeTextChanged, then moves the caret to the end of the
        // restored text.
        setText(inputAfterText);
        CharSequence text = getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * 检测是否有emoji 字符
     *
     * @param source  传入的字符串
     * @return 一旦含有就返回true
     */
    public static boolean containsEmoji(String source) {

        int len = source.length();

        for (int i = 0; i < len; i++) {

            char codePoint = source.charAt(i);

            // Surrogate chars, 0xD800 to 0xDFFF, fall outside every accepted range, so any
            // character beyond the Basic Multilingual Plane returns true here. So do 0xFFFE,
            // 0xFFFF and control chars other than tab, line feed and carriage return.
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }

        return false;
    }
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Only a collapsed caret is moved to the end. A real range selection is left where it is.
        if (selStart == selEnd){
            setSelection(getText().length());
        }
    }
    /**
     * Applies from the next insertion on, and that insertion tests the whole text, including
     * characters typed earlier.
     */
    public void setFilteringChinese(boolean flag){
        this.flag=flag;
    }
    /**
     * 判断是否含有中文
     */
    private boolean isContainChinese(String str) {

        Pattern p = Pattern.compile(CHINESEREGULAR);
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }
    /**
     * 判断是否是非Emoji的普通字符
     *
     * @param codePoint 比较的单个字符
     */
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
