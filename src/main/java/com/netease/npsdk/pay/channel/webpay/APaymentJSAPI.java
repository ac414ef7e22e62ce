/*
 * Bridges a web payment page to the Webpay service, whose script calls these methods to retry,
 * report an outcome or read configuration. Each outcome method closes the shared
 * svc.wappayUIWindow and sets it to null, then passes an integer to svc.invokeCallback, where 0
 * means success and 3 failure.
 */
package com.netease.npsdk.pay.channel.webpay;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.netease.npsdk.common.NPJSAPIManager;
import com.netease.npsdk.pay.channel.Webpay;
import com.netease.npsdk.utils.LogHelper;

public class APaymentJSAPI {

	private Webpay svc = null;

	public APaymentJSAPI(Webpay svc) {
		this.svc = svc;
	}

	public void settings() {

	}

	/**
	 * Starts the web payment again from a posted task instead of inside the script call itself.
	 */
	@JavascriptInterface
	public void retry() {

		new Handler().post(new Runnable() {

			@Override
			public void run() {

				svc.startWebPay(1000);
			}
		});
	}

	/**
	 * The key must be non-empty and pass svc.verifyWebPayKey before status is read; otherwise the
	 * result is 3. Page statuses are renumbered: with a verified key, status 1 reports 2, status 3
	 * reports 1, and anything but 0 to 3 reports 3.
	 */
	@JavascriptInterface
	public void finish(final String encodedKey, int status) {
		LogHelper.log("APaymentJSAPI finish: #encodedKey="+encodedKey+" #status="+status);
		final int WEBPAY_FAILURE = 3;
		final int WEBPAY_SUCCESS = 0;
		final int WEBPAY_CANCEL = 2;
		final int WEBPAY_INDEFINITE = 1;
		int retWebPayResult = WEBPAY_FAILURE;
		
		// Closing the window first means it disappears even when verification fails.
		if (svc.wappayUIWindow != null) {
			svc.wappayUIWindow.dismiss();
			svc.wappayUIWindow = null;
		}

		if (encodedKey==null || encodedKey.isEmpty()) {
			retWebPayResult = WEBPAY_FAILURE;
		} else if (!svc.verifyWebPayKey(encodedKey)) {
			retWebPayResult = WEBPAY_FAILURE;
		} else {
			switch(status) {
			case 0:
				retWebPayResult = WEBPAY_SUCCESS;
				break;
			case 1:
				retWebPayResult = WEBPAY_CANCEL;
				break;
			case 2:
				retWebPayResult = WEBPAY_FAILURE;
				break;
			case 3:
				retWebPayResult = WEBPAY_INDEFINITE;
				break;
			default:
				retWebPayResult = WEBPAY_FAILURE;
				break;
			}
		}
		svc.invokeCallback(retWebPayResult);
	}

	@JavascriptInterface
	public void finishGashView(int status){
		LogHelper.log("finishGashView,status :"+status);
		if(svc.wappayUIWindow != null){
			svc.wappayUIWindow.dismiss();
			svc.wappayUIWindow = null ;
		}
		int result_status = 3 ;
		switch (status) {
		case 0:
			result_status = 0 ;
			break;
		case 1:
			result_status = 1 ;
			break;
		case 2:
			result_status = 2 ;
			break;
		case 3:
			result_status = 3 ;
			break;
		default:
			break;

		}
		//将一个任务加入当前线程的消息队列，用于通知游戏支付结果
		final int finalResult = result_status;
		new Handler().post(new Runnable() {

			@Override
			public void run() {

				svc.invokeCallback(finalResult);
			}
		});
	}


	@JavascriptInterface
	public void notify(final String encodedKey, int status) {
		LogHelper.log("APaymentJSAPI notify: #encodedKey="+encodedKey);

		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (encodedKey != null && svc.verifyWebPayKey(encodedKey)) {
					if (svc.wappayUIWindow != null) {
						svc.wappayUIWindow.dismiss();
						svc.wappayUIWindow = null;
					}
					svc.invokeCallback(0);
				} else {
					if (svc.wappayUIWindow != null) {
						svc.wappayUIWindow.dismiss();
						svc.wappayUIWindow = null;
					}					
					svc.invokeCallback(3);
					
				}					
			}
		});		
	}
	
	
	@JavascriptInterface
	public String getConfig(String configs) {
		return NPJSAPIManager.getInstance().getConifg((Activity) svc.context, configs);
	}
}
