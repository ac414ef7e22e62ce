/*
 * Requests a verification code for an account through the SDK's request helper, shows a loading
 * dialog while waiting, and reports the outcome through an NPInfoListener callback code.
 * instance() lazily creates one shared object.
 */
package com.netease.npsdk.usercenter.protocol;

import android.app.Activity;

import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.usercenter.widget.LoadingDialog;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

public class VerifyCodeProtocol {

	private static VerifyCodeProtocol instance;

	public static VerifyCodeProtocol instance() {
		if (instance == null) {
			instance = new VerifyCodeProtocol();
		}
		return instance;
	}

	/**
	 * 获取验证码
	 */
	public void getVerifyCode(final Activity activity, int type, String account, final NPInfoListener infoListener) {
		// The dialog is dismissed first thing in the response callback, so it closes on every
		// outcome.
		final LoadingDialog loadingDialog = new LoadingDialog(activity);
		loadingDialog.show();

		// Request body: the type as one unsigned byte, then the account as UTF-8 with a ULEB128
		// length prefix.
		IPW w = new IPW();
		w.writeU8(type);
		w.writeUTF8WithULEB128Length(account);

		new ComReq().request(activity, 1, false, w, NPSdkProtocol.GET_VERIFY_CODE_REQ, NPSdkProtocol.GET_VERIFY_CODE_RESP, new IHttpListener() {
			@Override
			public void response(boolean result, IPR r, String rsp) {
				loadingDialog.dismiss();
				LogHelper.log("getVerifyCode: result=" + result);
				String errMsg = ResourceUtils.getString(activity, "toastmsg_getcaptcha_error");
				if (result) {
					// Response fields are read in wire order: check result, message, interval,
					// then the pass flag, which is stored into LoginInfo.mHavePass as a side
					// effect.
					int checkResult = r.readU8();
					String msg = r.readUTF8AsStringWithULEB128Length();
					int intervalTime = r.readU8();
					// 是否安全验证过
					LoginInfo.mHavePass = r.readU8();
					LogHelper.log("getVerifyCode response: #checkResult=" + checkResult + " #msg="
						      + msg + " #intervalTime=" + intervalTime + " #mHavePass=" + LoginInfo.mHavePass);
					if (checkResult == 0) {
						// Success passes code 0 with the interval as text; for example, an
						// interval byte of 60 becomes "60". Returning here skips the error
						// branches below.
						infoListener.onCallBack(0, "" + intervalTime);
						return;
					}
					else
					{
						infoListener.onCallBack(13, msg);
					}
				}

				// A failed request gets the network text for "networkerror", else the captcha error.
				if (rsp != null && rsp.equals("networkerror")) {
					//网络异常
					infoListener.onCallBack(10, ResourceUtils.getString(activity, "toastmsg_network_error"));
				} else if (!result) {
					infoListener.onCallBack(13, errMsg);
				}
			}
		});
	}
}
