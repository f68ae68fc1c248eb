/*
 * Edits the do-not-disturb setting carried in the string array passed under "arg": index 2 is the
 * on/off flag, and indexes 3 and 4 are the start and end times. The start and end hours are picked
 * from a 24-hour list that showPopup opens over the window. Each pick writes both the shown hour
 * and the submitted "HH:00" value. Confirm sends the whole array as SetConfigure. On success
 * onEventMainThread returns the updated array under "arg" with RESULT_OK and closes; on failure it
 * shows a toast and stays open.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 设置勿扰时间
 */
@ContentView(R.layout.disturb_window)
public class DisturbWindow extends BaseActivity {

	@ViewInject(R.id.common_msg_time_tv2)
	private TextView mEndTime;
	@ViewInject(R.id.common_msg_time_tv1)
	private TextView mStartTime;
	@ViewInject(R.id.common_msg_notice1_cb)
	private CheckBox mCheckBox;
	@ViewInject(R.id.time_listview)
	private ListView mListview;
	@ViewInject(R.id.disturb_window_bottom_pop)
	private View mPopView;

	/**
	 * Hours as shown, 0 to 23 without padding, kept in step by position with mCommitTimeList.
	 */
	private ArrayList<String> mShowTimeList;
	/**
	 * The same 24 hours in the submitted form, so position 7 gives "07:00" while the display shows
	 * "7".
	 */
	private ArrayList<String> mCommitTimeList;
	private ArrayAdapter<String> mAdapter;
	private String[] mArgs;

	@ViewInject(R.id.confirm)
	Button btConfirm;
	@ViewInject(R.id.common_msg_start_tv)
	TextView tvStartTime;
	@ViewInject(R.id.common_msg_end_tv)
	TextView tvEndTime;
	@ViewInject(R.id.common_msg_notice1_tv)
	TextView tvNoDistub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);

		mArgs = getIntent().getStringArrayExtra("arg");

		initview();

	}

	private void initview() {
		
		btConfirm.setText(getString(R.string.common_ok));
		tvEndTime.setText(mLanguageUtil.getString("common_ends_time_text"));
		tvStartTime.setText(mLanguageUtil.getString("common_start_time_text"));
		tvNoDistub.setText(mLanguageUtil.getString("common_distub_text"));

		mShowTimeList = new ArrayList<String>();
		mCommitTimeList = new ArrayList<String>();
		for (int i = 0; i < 24; i++)
			mShowTimeList.add(i + "");
		for (int i = 0; i < 24; i++) {
			if (i < 10)
				mCommitTimeList.add("0" + i + ":" + "00");
			else
				mCommitTimeList.add(i + ":" + "00");
		}
		// The flag is inverted relative to the check box: "0" means checked, and any other value
		// means unchecked.
		if (mArgs[2].equals("0")) {
			mCheckBox.setChecked(true);
		} else {
			mCheckBox.setChecked(false);
		}
		// Only the hour before the colon is shown, with one leading zero removed from a two-digit
		// hour: "07:30" shows as "7", "00:00" as "0", and "10:00" stays "10".
		String start = mArgs[3].split(":")[0];
		String end = mArgs[4].split(":")[0];
		if (start.startsWith("0") && start.length() == 2)
			start = start.substring(1, 2);
		if (end.startsWith("0") && end.length() == 2) {
			end = end.substring(1, 2);
		}

		mStartTime.setText(start);
		mEndTime.setText(end);

		// 拦截弹出区域的点击，避免触发外部区域关闭
		mPopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

	}

	@OnClick({ 2131297466, R.id.other_layout, R.id.common_msg_time_tv1,
			R.id.common_msg_time_tv2, R.id.confirm })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other_layout:
			// A tap outside first closes an open hour list, and closes the window only when no
			// list is showing.
			if (mListview.getVisibility() == View.GONE) {
				finish();
			} else {
				mListview.setVisibility(View.GONE);
			}
			break;
		case R.id.common_msg_time_tv1:
			mAdapter = new ArrayAdapter<String>(this, R.layout.spiner_style,
					mShowTimeList);
			showPopup(mStartTime, null);
			break;
		case R.id.common_msg_time_tv2:
			mAdapter = new ArrayAdapter<String>(this, R.layout.spiner_style,
					mShowTimeList);
			showPopup(null, mEndTime);
			break;
		case R.id.confirm:

			// The check box state is written back into the array just before sending, in the same
			// inverted form read in initview.
			mArgs[2] = mCheckBox.isChecked() ? "0" : "1";
			mSProxy.Method("SetConfigure", mArgs);
			break;

		default:
			break;
		}

	}

	/**
	 * onClick passes exactly one of the two views as non-null, which decides whether a pick
	 * updates the start (index 3) or the end (index 4).
	 */
	public void showPopup(final TextView tvStart, final TextView tvEnd) {
		mListview.setVisibility(View.VISIBLE);
		mListview.setAdapter(mAdapter);
		// The listener is replaced on each call, so only the most recent popup's target receives
		// the pick.
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (tvStart != null) {
					mArgs[3] = mCommitTimeList.get(position);
					tvStart.setText(mShowTimeList.get(position));
					mListview.setVisibility(View.GONE);
				}

				if (tvEnd != null) {
					mArgs[4] = mCommitTimeList.get(position);
					tvEnd.setText(mShowTimeList.get(position));
					mListview.setVisibility(View.GONE);
				}
			}
		});
	}

	public void onEventMainThread(EventBusModel model) {
		if (model.flag.equals(C.message.getSuccessFlag("SetConfigure"))) {
			Intent intent = new Intent();
			intent.putExtra("arg", mArgs);
			setResult(RESULT_OK, intent);
			finish();
		} else if (model.flag.equals(C.message.getFailureFlag("SetConfigure"))) {
			showToast(mLanguageUtil.getString("set_fail"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void initNavigationBar() {
		
	}

}
