/*
 * Builds a white list in code, with no layout file, from the passed labels and returns the tapped
 * index to the caller.
 */
package com.fennovel.app.modules;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 通用的单选列表对话框界面。
 * 读取 String[] extra "items"；点选一项以 RESULT_OK 返回，所选序号放在 int extra "dialogPosition"。
 */
public class CommonListDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setBackgroundColor(Color.WHITE);
        // The "items" array goes straight to the adapter, so callers must always supply it.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getIntent().getStringArrayExtra("items")));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position is an index into the caller's own items array, e.g. 0 for its first
                // label.
                data.putExtra("dialogPosition", position);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(list);
    }
}
