/*
 * Shows a confirmation dialog with one text field and one confirm button. createDialog inflates
 * the layout, sets it as the content and keeps references to the field, the button and the title
 * and body text views. It must run before any setter or getCommandPassword, since those use the
 * references it fills. The button label comes from LanguageUtil under common_ok until
 * setBtnSureText replaces it.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;

public class CommonSureDialog extends AlertDialog {
    private Activity mContext;
    private TextView btnSure;
    private EditText etCommand;
    private TextView textTitle;
    private TextView textContent;
    private String commandPassword;

    public CommonSureDialog(Activity context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * Both constructors store the activity in mContext, which createDialog needs to get the
     * inflater.
     */
    public CommonSureDialog(Activity context) {
        this(context, R.style.force_views_alert_dialog);
        mContext = context;
    }

    @Override
    public AlertDialog createDialog() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(
                R.layout.common_sure_dialog_layout, null);
        setContentView(layout);
        getWindow().getAttributes();
        etCommand = (EditText) layout.findViewById(R.id.et_content);
        btnSure = (TextView) layout.findViewById(R.id.btn_sure);
        btnSure.setText(LanguageUtil.getInstance().getString("common_ok"));
        textTitle = (TextView) layout.findViewById(R.id.dialog_title);
        textContent = (TextView) layout.findViewById(R.id.dialog_content);
        return this;
    }

    /**
     * Despite its name, this puts the listener on the confirm button. A null listener leaves any
     * listener already on the button in place.
     */
    public void setButtonNegativeClickListener(View.OnClickListener listener) {
        if (listener != null)
            btnSure.setOnClickListener(listener);
    }

    /**
     * Reads the field again on every call and stores the trimmed result in commandPassword, so "
     * ab " returns "ab".
     */
    public String getCommandPassword() {
        commandPassword = etCommand.getText().toString().trim();
        return commandPassword;
    }

    public void setTitleText(String titleText) {
        textTitle.setText(titleText);
    }

    public void setContentText(String contentText) {
        textContent.setText(contentText);
    }

    public void setBtnSureText(String text) {
        btnSure.setText(text);
    }

}
