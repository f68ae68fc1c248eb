/*
 * Lets the user send remote commands to one device. On create it registers on the event bus and
 * requests the device detail, whose reply picks the command set by model type and records the
 * online status. A tap sends the command through the endpoint mapped from its name; the reply,
 * matched by flag and caller in onEventMainThread, shows a toast and prepends a record to mLogs.
 * Cancels made on the log screen come back as bus events that mark the record at its shared static
 * index.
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
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.CmdUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * 指令：按设备型号（GetCarDetail 的 mcType）列出可发的指令，点一条经网络发给设备。
 * 本次发过的指令记在列表里，导航栏右边"指令记录"打开 CommandSearchResultActivity 查看。
 * extras："imei"、"icon"（车辆图标，没有时为 "mtc"）。
 */
@ContentView(R.layout.activity_command)
public class CommandActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /** 指令名称 → 接口名 */
    private static final String[][] APIS = {
            {"解锁", "send_Custom_Instruct_New_UnLock"},
            {"上锁", "send_Custom_Instruct_New_Lock"},
            {"启动", "send_Custom_Instruct_New_StarACC"},
            {"寻车", "send_Custom_Instruct_New_FindCar"},
            {"静音", "send_Custom_Instruct_New_Mute"},
            {"座桶", "Send_Custom_Instruct_New_Seat"},
    };

    @ViewInject(R.id.tv_command_imei)
    TextView tvImei;
    @ViewInject(R.id.lv_command)
    ListView lvCommand;

    private String mImei;
    /**
     * Stays "" until a detail reply fills it; only "0" counts as offline in addLog, so commands
     * sent after a failed detail request are logged as online.
     */
    private String mDeviceStatus = "";
    /**
     * mNames and mCmds are parallel lists, index i of each being one command, and mNames also
     * backs the adapter, so both change only through addCommand and clear.
     */
    private List<String> mNames = new ArrayList<>();
    private List<String> mCmds = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    /** 正在等回复的指令名称 */
    private String mSendingName;
    /**
     * Holds only commands sent from this screen since it opened; nothing is loaded from the
     * server.
     */
    private ArrayList<QueryInstructionLogResult> mLogs = new ArrayList<>();

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_commond"));
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(getString(R.string.screens_device_command_log));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommandActivity.this, CommandSearchResultActivity.class);
                intent.putExtra("list", mLogs);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the detail request means its reply cannot arrive unheard; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        tvImei.setText("IMEI:" + mImei);
        mAdapter = new ArrayAdapter<>(this, R.layout.item_command, R.id.tv_command_item, mNames);
        lvCommand.setAdapter(mAdapter);
        lvCommand.setOnItemClickListener(this);
        getDeviceDetail();
    }

    private void getDeviceDetail() {
        showProgressDialog("");
        mSProxy.Method("GetCarDetail", mImei);
    }

    /**
     * 指令内容取自 CmdUtils：ET500、TL310 各有一套，其他型号只有解锁和上锁。
     */
    private void setCommands(String mcType) {
        mNames.clear();
        mCmds.clear();
        if ("ET500".equals(mcType)) {
            addCommand("解锁", CmdUtils.ET500_UN_LOCK);
            addCommand("上锁", CmdUtils.ET500_LOCK);
            addCommand("启动", CmdUtils.ET500_START);
            addCommand("寻车", CmdUtils.ET500_FIND);
            addCommand("静音", CmdUtils.ET500_LING);
        } else if ("TL310".equals(mcType)) {
            addCommand("解锁", CmdUtils.TL310_UN_LOCK);
            addCommand("上锁", CmdUtils.TL310_LOCK);
            addCommand("启动", CmdUtils.TL310_START);
            addCommand("寻车", CmdUtils.TL310_FIND);
            addCommand("座桶", CmdUtils.TL310_SEAT);
        } else {
            addCommand("解锁", CmdUtils.ET25_EV25_ET200_UN_LOCK);
            addCommand("上锁", CmdUtils.ET25_EV25_ET200_LOCK);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void addCommand(String name, String cmd) {
        mNames.add(name);
        mCmds.add(cmd);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        sendCommand(mNames.get(position), mCmds.get(position));
    }

    private void sendCommand(String name, String cmd) {
        // Read by addLog as the record's name when the reply comes; it holds one command at a
        // time.
        mSendingName = name;
        showProgressDialog(R.string.send_command);
        // Every name setCommands can add has an entry in APIS, so getApi finds an endpoint for
        // each tap.
        mSProxy.Method(getApi(name), mImei, cmd);
    }

    private static String getApi(String name) {
        for (String[] api : APIS) {
            if (api[0].equals(name)) {
                return api[1];
            }
        }
        return null;
    }

    public void onEventMainThread(EventBusModel em) {
        // Every event on the bus reaches this method, so each branch below matches the flag and,
        // for this screen's own requests, the caller.
        if (em.flag == null) {
            return;
        }
        if (em.flag.equals(C.message.getSuccessFlag("GetCarDetail")) && "CommandActivity.getDeviceDetail".equals(em.caller)) {
            closeProgressDialog();
            String mcType = "";
            // A non-zero code or an empty record leaves mcType "" and mDeviceStatus unchanged, so
            // the fallback set is shown.
            if (em.getCode() == 0) {
                PackageModel pm = em.getData();
                if (pm != null && !pm.isNullRecord) {
                    DeviceDetail detail = (DeviceDetail) pm.getData();
                    mcType = detail.mcType;
                    mDeviceStatus = detail.status;
                }
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), em.getCode()));
            }
            // Commands are set even after an error, so the list is never left empty.
            setCommands(mcType);
            return;
        }
        if (em.flag.equals(C.message.getFailureFlag("GetCarDetail")) && "CommandActivity.getDeviceDetail".equals(em.caller)) {
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
            setCommands("");
            return;
        }
        // The log screen shows a copy of mLogs, so a cancel it made is kept here too.
        if (em.flag.equals(C.message.getSuccessFlag("CancelInstruction")) && em.getCode() == 0
                && CommandSearchResultActivity.itemPosition < mLogs.size()) {
            // Marks the record cancelled ("4"); the size check skips an index past the end, e.g.
            // itemPosition 3 with two records.
            mLogs.get(CommandSearchResultActivity.itemPosition).isExecute = "4";
            return;
        }
        // Only this screen's own sends are handled below; the loop then finds which endpoint
        // replied.
        if (!"CommandActivity.sendCommand".equals(em.caller)) {
            return;
        }
        for (String[] api : APIS) {
            if (em.flag.equals(C.message.getSuccessFlag(api[1]))) {
                closeProgressDialog();
                boolean success = em.getCode() == 0;
                PackageModel pm = em.getData();
                String msg = pm == null ? null : pm.msg;
                // The server's msg is preferred; when it is null or empty the toast falls back to
                // a localized success or fail word.
                if (msg == null || msg.isEmpty()) {
                    msg = mLanguageUtil.getString(success ? "common_success" : "common_fail");
                }
                showToast(msg);
                // The id is read from the raw JSON so an offline command logged here can be
                // cancelled later.
                addLog(success, instructionId(em.json));
                return;
            } else if (em.flag.equals(C.message.getFailureFlag(api[1]))) {
                closeProgressDialog();
                showToast(getString(R.string.protocol_send_failure_and_error_code));
                // A failed request is logged as a failure with no id.
                addLog(false, null);
                return;
            }
        }
    }

    /**
     * 记下刚发的指令，最新的在最前面。设备状态 "0"（离线）时记为离线发送，发送成功的离线指令
     * 等设备上线后执行（"3"，可在指令记录里撤销，撤销用回复里的指令 id）。
     */
    private void addLog(boolean success, String id) {
        QueryInstructionLogResult log = new QueryInstructionLogResult();
        log.id = id;
        log.codeName = mSendingName;
        log.receiveDevice = mImei;
        // Uses the phone's clock at the moment the reply arrives, not a time from the server.
        log.sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        log.isOffLine = "0".equals(mDeviceStatus) ? "1" : "0";
        // For example: success while status is "0" gives isOffLine "1" and isExecute "3"; success
        // online gives "1"; any failure gives "0", offline or not.
        log.isExecute = !success ? "0" : "1".equals(log.isOffLine) ? "3" : "1";
        mLogs.add(0, log);
    }

    /** 指令回复 data 里的指令 id，没有时为 null */
    private static String instructionId(String json) {
        try {
            JSONObject data = new JSONObject(json).optJSONObject("data");
            // A missing data object or id gives null, and malformed JSON is caught, so the log
            // still gets a record.
            return data == null ? null : data.optString("id", null);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
