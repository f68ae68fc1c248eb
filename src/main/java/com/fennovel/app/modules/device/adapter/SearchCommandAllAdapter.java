/*
 * Binds one command-log entry per row of the command search results, showing its name, IMEI, send
 * time and whether it was sent online or offline, and styles the status button by the entry's
 * execution code. Tapping a row opens CommandDetailActivity with the entry. The status button
 * opens a confirm dialog only for code "3". Confirming sends a CancelInstruction request through
 * the ServiceProcessProxy obtained in the constructor and stores the row position in
 * CommandSearchResultActivity.itemPosition. The inherited result field carries the label chosen in
 * the switch into the entry's status.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.device.CommandDetailActivity;
import com.fennovel.app.modules.device.CommandSearchResultActivity;
import com.fennovel.app.service.ServiceProcessProxy;

public class SearchCommandAllAdapter extends CommandAllAdapter {
	/**
	 * Holds the last confirm dialog shown. Both dialog buttons dismiss it through this field,
	 * which has been set by the time show() returns and a button can be pressed.
	 */
	private AlertDialog mDialog;
	private ServiceProcessProxy mSProxy;
	public SearchCommandAllAdapter(Context context) {
		super(context, null);
		// If getInstance throws, the exception is only printed and mSProxy stays null.
		try {
			mSProxy = ServiceProcessProxy.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void bindDataToView(CommandAllAdapter.ViewHolder holder,
			final QueryInstructionLogResult pQueryInstructionLogResult, final int position) {
		holder.name.setText(pQueryInstructionLogResult.codeName);
		holder.imei.setText("IMEI:"+pQueryInstructionLogResult.receiveDevice);
		holder.time.setText(pQueryInstructionLogResult.sendTime);
    	// An isOffLine value of "1" selects the offline-send label and any other value selects the
    	// online one; a null value throws.
    	holder.status.setText(pQueryInstructionLogResult.isOffLine.equals("1")?mLanguageUtil.getString("common_offline_send"):mLanguageUtil.getString("common_online_send"));
		// White is reset on every bind because case "3" turns the text blue and rows are recycled.
		holder.cancle .setTextColor(mCtx.getResources().getColor(R.color.common_white));
    	// The codes are 0 for fail, 1 for success, 3 for waiting and 4 for cancelled; case 3 also
    	// overwrites the status text and shows the cancel label. Any other code, or a null code,
    	// assigns nothing here, so result keeps whatever value it last held.
    	switch (pQueryInstructionLogResult.isExecute) {
    	case "0":
    		result = this.mLanguageUtil .getString("common_fail");
    		holder.cancle  .setText(this.mLanguageUtil .getString("common_fail"));
    		holder.cancle .setBackgroundResource(R.drawable.common_item_state_static_shape);
    		break;

    	case "1":
    		result = this.mLanguageUtil .getString("common_success");
    		holder.cancle  .setText(this.mLanguageUtil .getString("common_success"));
    		holder.cancle .setBackgroundResource(R.drawable.common_item_state_running_shape);
    		break;

    	case "3":
    		result = this.mLanguageUtil .getString("command_wait_send");
    		holder.status .setText(this.mLanguageUtil .getString("command_wait_send"));
    		holder.cancle .setText(this.mLanguageUtil .getString("cancle_command"));
    		holder. cancle .setBackgroundResource(R.drawable.common_layout_border_blue_white_shape);
    		holder.cancle .setTextColor(mCtx.getResources().getColor(R.color.common_blue));
    		break;
    	case "4":
    		result = this.mLanguageUtil .getString("command_wait_cancled");
    		holder.cancle  .setText(this.mLanguageUtil .getString("command_wait_cancled"));
    		holder.cancle .setBackgroundResource(R.drawable.common_item_state_offline_shape);
    		break;

    	default:
    		break;
    	}

    	pQueryInstructionLogResult.status = result;
    	holder.cancle.setVisibility(View.VISIBLE);
    	holder.view.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent intent=new Intent(mCtx, CommandDetailActivity.class);
    			// The entry is passed whole as an extra, so its type must be Serializable or
    			// Parcelable for this putExtra call.
    			intent.putExtra("QueryInstructionLogResult", pQueryInstructionLogResult);
    			mCtx.startActivity(intent);

    		}
    	});
    	holder.cancle.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Only waiting commands can be cancelled; for any other code the tap does nothing.
    			if ("3".equals(pQueryInstructionLogResult.isExecute))
    			{

    				AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
    				mDialog = builder .setMessage(mLanguageUtil.getString("sure_to_cancle_command"))
    						.setPositiveButton( mLanguageUtil.getString("common_text_OK"),
    								new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int which) {
    								mDialog.dismiss();

    								mSProxy.Method("CancelInstruction", pQueryInstructionLogResult.id);
    								
    								CommandSearchResultActivity.itemPosition = position;

    							}
    						}).setNegativeButton(mLanguageUtil.getString("common_cancel_text"),
    								new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog, int which) {
    								mDialog.dismiss();

    							}
    						}).show();
    			}
    		}
    	});
	}
}
