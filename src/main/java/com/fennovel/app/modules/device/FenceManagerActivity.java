/*
 * Lists the user's fences as plain text rows and sends both adding and editing to
 * FenceEditActivity. onCreate sets up the adapter and row clicks, then getFenceList shows a
 * progress dialog and asks mSProxy for GetFenceList. The reply arrives in onEventMainThread, which
 * closes the dialog, refills mFences and the adapter rows in the same order, and shows or hides
 * the empty text. When FenceEditActivity comes back with RESULT_OK for either request code, the
 * list is fetched again. The screen is registered with the default EventBus from onCreate until
 * onDestroy.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.Fence;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 电子围栏：列出用户的围栏（GetFenceList）。导航栏右边"添加围栏"、点一行编辑，都进 FenceEditActivity；
 * 从车辆菜单进来时带的 "imei"、"latlng" 交给添加围栏（该车预先勾选，以该位置为中心）。
 */
@ContentView(R.layout.activity_fence_manager)
public class FenceManagerActivity extends BaseActivity {

    @ViewInject(R.id.lv_fence)
    ListView lvFence;
    @ViewInject(R.id.tv_fence_empty)
    TextView tvEmpty;

    /**
     * Kept parallel to the adapter's rows: row p shows mFences.get(p), and the row click hands
     * that same Fence to the editor, so both lists must be cleared and filled together.
     */
    private List<Fence> mFences = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_fence"));
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(getString(R.string.screens_device_fence_add));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FenceManagerActivity.this, FenceEditActivity.class);
                // Every extra this screen was opened with, such as imei and latlng from the
                // vehicle menu, is passed on as is; with no extras the editor gets none.
                if (getIntent().getExtras() != null) {
                    intent.putExtras(getIntent().getExtras());
                }
                startActivityForResult(intent, C.key.TYPE_ADD_FENCE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The adapter starts with an empty list of its own; rows are added only when a
        // GetFenceList reply arrives.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        lvFence.setAdapter(mAdapter);
        lvFence.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FenceManagerActivity.this, FenceEditActivity.class);
                intent.putExtra(C.key.FROM_FENCE_EDIT, mFences.get(position));
                startActivityForResult(intent, C.key.TYPE_EDIT_FENCE);
            }
        });
        // Hidden until the first reply so the empty hint does not show while the list is loading.
        tvEmpty.setVisibility(View.GONE);
        getFenceList();
    }

    private void getFenceList() {
        showProgressDialog("");
        mSProxy.Method("GetFenceList");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled edit, leaves the shown list untouched.
        if (resultCode == RESULT_OK && (requestCode == C.key.TYPE_ADD_FENCE || requestCode == C.key.TYPE_EDIT_FENCE)) {
            getFenceList();
        }
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventBusModel em) {
        // Only replies tagged with this screen's caller are handled; events for other screens, or
        // with no flag, are ignored.
        if (em.flag == null || !"FenceManagerActivity.getFenceList".equals(em.caller)) {
            return;
        }
        if (em.flag.equals(C.message.getSuccessFlag("GetFenceList"))) {
            closeProgressDialog();
            // Both lists are emptied before the code is checked, so an error reply leaves the list
            // empty and the empty hint visible.
            mFences.clear();
            mAdapter.clear();
            if (em.getCode() == 0) {
                PackageModel pm = em.getData();
                if (pm != null && pm.getData() != null) {
                    mFences.addAll((List<Fence>) pm.getData());
                }
                for (Fence fence : mFences) {
                    // Example: a fence named Home with radius 500 and three imeis is formatted
                    // through screens_device_fence_row with the arguments Home, 500 and 3.
                    mAdapter.add(getString(R.string.screens_device_fence_row, fence.name, fence.radius, fence.imeis.size()));
                }
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), em.getCode()));
            }
            tvEmpty.setVisibility(mFences.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (em.flag.equals(C.message.getFailureFlag("GetFenceList"))) {
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
