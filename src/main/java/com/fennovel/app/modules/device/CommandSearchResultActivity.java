/*
 * Shows a passed-in list of instruction log entries and applies cancellation replies that arrive
 * on the default EventBus. The activity registers in onCreate and unregisters in onDestroy, so
 * replies are handled only while it exists. The row to update is read from the static
 * itemPosition, which must hold the right index before the cancel reply comes back.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.SearchCommandAllAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 指令记录：用 SearchCommandAllAdapter 列出 extra "list"（ArrayList&lt;QueryInstructionLogResult&gt;）。
 * 行上确认撤销后发出 "CancelInstruction"，并把该行位置记在 itemPosition，回复成功时该行改为已撤销。
 */
@ContentView(R.layout.activity_command_search_result)
public class CommandSearchResultActivity extends BaseActivity {

    /** 等待撤销回复的行 */
    public static int itemPosition;

    @ViewInject(R.id.lv_command_log)
    ListView lvCommandLog;
    @ViewInject(R.id.tv_command_log_empty)
    TextView tvEmpty;

    private SearchCommandAllAdapter mAdapter;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.screens_device_command_log));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // A null extra is replaced by an empty list, so the adapter always gets data and the empty
        // view can show.
        List<QueryInstructionLogResult> list = (List<QueryInstructionLogResult>) getIntent().getSerializableExtra("list");
        if (list == null) {
            list = new ArrayList<>();
        }
        mAdapter = new SearchCommandAllAdapter(this);
        lvCommandLog.setEmptyView(tvEmpty);
        lvCommandLog.setAdapter(mAdapter);
        mAdapter.setData(list);
    }

    /**
     * A success reply with code 0 marks the pending row isExecute "4". A nonzero code shows the
     * message RetCode maps it to, and a send failure shows the generic failure text.
     */
    public void onEventMainThread(EventBusModel em) {
        if (em.flag == null) {
            return;
        }
        if (em.flag.equals(C.message.getSuccessFlag("CancelInstruction"))) {
            if (em.getCode() == 0) {
                List<QueryInstructionLogResult> list = mAdapter.getList();
                // The bounds check covers an unset or stale itemPosition, e.g. -1, or 5 when the
                // list holds 3 rows; in that case nothing changes.
                if (list != null && itemPosition >= 0 && itemPosition < list.size()) {
                    list.get(itemPosition).isExecute = "4";
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), em.getCode()));
            }
        } else if (em.flag.equals(C.message.getFailureFlag("CancelInstruction"))) {
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
