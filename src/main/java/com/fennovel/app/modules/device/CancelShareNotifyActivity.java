/*
 * Shows the text passed in the "content" intent extra and closes when the button is tapped.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_unshare_notify)
public class CancelShareNotifyActivity extends Activity {

    @ViewInject(R.id.btn_share)
    Button btnShare;

    @ViewInject(R.id.tv_content)
    TextView tvContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is a plain Activity, so the annotated views are injected here explicitly; tvContent
        // and btnShare are null before this call.
        ViewUtils.inject(this);
        String content = getIntent().getStringExtra("content");
        tvContent.setText(content);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
