/*
 * Runs an Alipay payment for a prepared order string in a background task, then posts the SDK's
 * result string to the caller's handler; a null handler drops the result.
 */
package com.taltevo.android.pay.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;

public class AliPayUtils {

	public static void pay(Activity context, String orderInfo, Handler handler) {
		ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(context) {

			@Override
			protected Object doInBackground(Object handle, Object... params) {
				PayTask alipay = new PayTask(context);
				String result = alipay.pay(orderInfo, true);
				return result;
			}

			@Override
			protected void onPostExecute(Object handle, Object result) {
				super.onPostExecute(handle, result);
				if (handler != null) {
					Message msg = new Message();
					// Receivers should match what == 1 and read obj as the string returned by
					// PayTask.pay.
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}
		});

	}
}
