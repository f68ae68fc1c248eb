/*
 * Lists four vibration sensor options for a device and lets the user pick one. onCreate registers
 * with EventBus and then asks mSProxy for "GetSensorInstructionInfo". The reply comes back in
 * onEventMainThread, which fills the four labels from the first four list entries, keeps the list,
 * and marks any entry whose VehicleSensorFlag is non-empty. Tapping one of the four views marks it
 * and sends "UpdateSensorFroVehicle" with that entry's sensor value. That reply also comes through
 * onEventMainThread and is shown as a toast. The EventBus registration is undone in onDestroy.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.VibrateSetting;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.vibrate_setting_layout) @SuppressWarnings("all") public class VibrateSettingActivity
    extends BaseActivity
{


    @ViewInject(R.id.tv1) TextView tv1;
    @ViewInject(R.id.tv2) TextView tv2;
    @ViewInject(R.id.tv3) TextView tv3;
    @ViewInject(R.id.tv4) TextView tv4;
    @ViewInject(R.id.iv1) ImageView iv1;
    @ViewInject(R.id.iv2) ImageView iv2;
    @ViewInject(R.id.iv3) ImageView iv3;
    @ViewInject(R.id.iv4) ImageView iv4;

    private String mImei;
    /**
     * Stays null until the first successful reply arrives; setImage will not send an update while
     * it is null or shorter than the tapped index.
     */
    private List<VibrateSetting> mVibrateSettings;

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration happens before getNetData issues the request, so the handler is in place by
        // the time a reply can be posted.
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        initview();
    }

    private void initview()
    {
        // The dialog is closed by either the success branch or the failure branch of
        // onEventMainThread.
        showProgressDialog("请稍后");
        getNetData();
    }

    private void getNetData()
    {

        // The result comes back as an EventBusModel whose flag is built from this same method
        // name.
        mSProxy.Method("GetSensorInstructionInfo", mImei);
    }



    @Override public void initNavigationBar()
    {
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().getLeftView().setText(getString(R.string.common_cancel_text));
        getNavigation().setNavTitle("震动设置");
    }

    @Override protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Maps view1 to view4 onto indexes 0 to 3. Passing isNet as true makes setImage send the
     * update request as well as moving the check mark.
     */
    @OnClick( { R.id.view1, R.id.view2, R.id.view3, R.id.view4 })
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.view1:
                setImage(0, true);
                break;
            case R.id.view2:
                setImage(1, true);
                break;
            case R.id.view3:
                setImage(2, true);
                break;
            case R.id.view4:
                setImage(3, true);
                break;
            default:
                break;
        }

    }

    public void onEventMainThread(EventBusModel m)
    {
        // Flags are matched against C.message's success and failure flags for each request name.
        // An event that matches none of them passes through both if-chains with no effect.
        if(m.flag.equals(C.message.getSuccessFlag("GetSensorInstructionInfo")))
        {
            closeProgressDialog();
            PackageModel data = m.getData();
            // A code of 0 means the request succeeded; any other code shows the server's msg
            // instead.
            if(m.getCode() == 0)
            {

                // The list is kept so that later taps can look up the sensor value by the same
                // index that labels tv1 to tv4 use.
                mVibrateSettings = (List) data.getData();
                tv1.setText(((VibrateSetting) ((List) data.getData()).get(0)).getSensorName());
                tv2.setText(((VibrateSetting) ((List) data.getData()).get(1)).getSensorName());
                tv3.setText(((VibrateSetting) ((List) data.getData()).get(2)).getSensorName());
                tv4.setText(((VibrateSetting) ((List) data.getData()).get(3)).getSensorName());
                // Each setImage call clears all four marks first, so when several entries have a
                // non-empty flag only the last one stays marked. For example, flags "", "1", "",
                // "1" leave only index 3 marked. A non-empty entry at index 4 or beyond clears
                // every mark.
                for(int i = 0; i < ((List) data.getData()).size(); i++)
                {
                    if(!"".equals(((VibrateSetting) ((List) data.getData()).get(i)).getVehicleSensorFlag()))
                    {
                        setImage(i, false);
                    }
                }
            }
            else
            {
                showToast(m.getData().msg);
            }
        }
        else if(m.flag.equals(C.message.getFailureFlag("GetSensorInstructionInfo")))
        {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, m.getCode()));
        }

        // This is a separate if, not an else-if, so each event is also checked against the update
        // request's flags.
        if(m.flag.equals(C.message.getSuccessFlag("UpdateSensorFroVehicle")))
        {
            closeProgressDialog();
            m.getData();
            // Success and failure both show the server's msg; the code only decides which branch
            // runs.
            if(m.getCode() == 0)
            {
                showToast(m.getData().msg);
            }
            else
            {
                showToast(m.getData().msg);
            }
        }
        else if(m.flag.equals(C.message.getFailureFlag("UpdateSensorFroVehicle")))
        {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, m.getCode()));
        }

    }


    /**
     * @param isNet 是否是发送网络请求
     */
    private void setImage(int i, boolean isNet)
    {
        // Clears all four icons before setting one, so exactly one check mark shows for i between
        // 0 and 3, and none for any other i.
        iv1.setImageDrawable(null);
        iv2.setImageDrawable(null);
        iv3.setImageDrawable(null);
        iv4.setImageDrawable(null);
        if(i == 0)
        {
            iv1.setImageResource(R.drawable.password_choose_icon);
            iv2.setImageDrawable(null);
            iv3.setImageDrawable(null);
            iv4.setImageDrawable(null);
        }
        else if(i == 1)
        {
            iv1.setImageDrawable(null);
            iv2.setImageResource(R.drawable.password_choose_icon);
            iv3.setImageDrawable(null);
            iv4.setImageDrawable(null);
        }
        else if(i == 2)
        {
            iv1.setImageDrawable(null);
            iv2.setImageDrawable(null);
            iv3.setImageResource(R.drawable.password_choose_icon);
            iv4.setImageDrawable(null);
        }
        else if(i == 3)
        {
            iv1.setImageDrawable(null);
            iv2.setImageDrawable(null);
            iv3.setImageDrawable(null);
            iv4.setImageResource(R.drawable.password_choose_icon);
        }
        if(isNet)
        {
            // With no list loaded yet, or an index past its end, the user gets a busy toast and no
            // request is sent. The check mark set above stays in place.
            if(mVibrateSettings == null || mVibrateSettings.size() <= 0 || i >= mVibrateSettings.size())
            {
                showToast("网络繁忙，请稍后再试");
            }
            else
            {
                showProgressDialog(getString(R.string.send_command));
                // Sends the sensor value of entry i, so the list order must match the order of the
                // four views.
                mSProxy.Method("UpdateSensorFroVehicle", mImei, mVibrateSettings.get(i).getSensorValue());
            }
        }
    }

}
