/*
 * Turns a message into a BToast.showText call on the application instance. Known network-failure
 * and unknown-error texts are replaced with fixed wording. Other texts choose the final showText
 * argument by whether they contain the success or failure word. The two-argument overloads
 * delegate with a duration of 1000.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.widget.Toast;

import com.fennovel.app.MainApplication;

public class ToastUtil {

	private static Toast toast;

	public static void showToast(Context context, String message, int duration) {
			// Null or empty messages fall through to the fixed busy-system text shown with final
			// argument 3.
			if (message != null&&!"".equals(message)) {
				// The network check runs first, so a message containing both the network-failure
				// phrase and the failure word shows the replacement text.
				if(message.contains("网络连接失败")){
					BToast.showText(MainApplication.getInstance(),"网络不给力",1, 3);
				}else if(message.contains("未知错误")){
					BToast.showText(MainApplication.getInstance(),"系统繁忙",1, 3);
				}else{
					// Success text goes with final argument 0, failure text with 1, and any other
					// text with 4.
					if (message.contains("成功")) {
						BToast.showText(MainApplication.getInstance(), message, 1,0);
					} else if (message.contains("失败")) {
						BToast.showText(MainApplication.getInstance(), message, 1,1);
					} else {
						BToast.showText(MainApplication.getInstance(), message, 1, 4);
					}

				}
			} else {
				BToast.showText(MainApplication.getInstance(), "系统繁忙", 1, 3);
			}
	}

	public static void showToast(Context context, int message, int duration) {
		// The int becomes its decimal string, e.g. 42 becomes "42", which matches no phrase check
		// and is shown with final argument 4.
		String result = ""+message;
		if (result != null&&!"".equals(result)) {
			if(result.contains("网络连接失败")){
				BToast.showText(MainApplication.getInstance(),"网络不给力", 1, 3);
			}else if(result.contains("未知错误")){
				BToast.showText(MainApplication.getInstance(),"系统繁忙",1, 3);
			}else{
				if (result.contains("成功")) {
					BToast.showText(MainApplication.getInstance(), result, 1,3);
				} else if (result.contains("失败")) {
					BToast.showText(MainApplication.getInstance(), result, 1,3);
				} else {
					BToast.showText(MainApplication.getInstance(), result, 1, 4);
				}
			}
		} else {
			BToast.showText(MainApplication.getInstance(), "系统繁忙", 1, 3);
		}
	}

	public static void showToast(Context context, String message) {
		// Delegates with a duration of 1000.
		showToast(context, message, 1000);
	}

	public static void showToast(Context context, int message) {
		showToast(context, message, 1000);
	}

}
