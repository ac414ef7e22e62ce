/*
 * Keeps the current user's login state in static fields shared across the process, with static
 * getters and setters. saveUserArchive snapshots those fields into a new UserEntity held in
 * archive. recoverArchive writes the snapshot back and clears it, so save must come first, and a
 * later recover without a new save does nothing. reset blanks the core login fields,
 * loadLastLoginInfo fills a few of them from AccountUtil's stored values, and toJson renders the
 * state as one line of text.
 */
package com.netease.npsdk.usercenter.info;

import android.app.Activity;
import android.content.Context;

import com.netease.npsdk.sh.tool.AccountUtil;

public class UserInfo {
	
	/**
	 * 实名认证标志，1-已认证，0-未认证
	 */
	public static final int REAL_NAME_SUCCESS = 1;
	public static final int REAL_NAME_FAIL = 0;

	public static final int HAS_PASSWORD = 1;
	/**
	 * The snapshot slot. Volatile makes a newly assigned reference visible to other threads, but
	 * each field copy in save and recover is done without locking.
	 */
	public volatile static UserEntity archive = null;

	//网络登陆后和上次登陆的属性设置
	private static String mSessionId = "";
	private static long mUserId = 0;
	private static String mUserName = "";
	private static String mExtend = "";
	private static String mPassWord = "";
	private static long mExpireAt = 0;
	private static int mVerified = 0;
	private static long mLoginTime = 0;
	private static int loginType = 0;
	private static String mTicket = "";
	private static String mAccount = "";
	private static String mAvatarUrl = "";
	private static int mAdult;
	private static String mUserTag = "";
	/**
	 * Starts at 0, so before any setter runs it differs from HAS_PASSWORD; LoginRespChunk uses -1
	 * as its unread default instead.
	 */
	private static int mHasPswd;
	private static String mCountry;
	private static String maskAccount;



	/**
	 * 从保存的下来的用户信息中恢复userinfo
	 */
	public static void recoverArchive(Context context) {
		// Archive is null when nothing was saved or the snapshot was already recovered; setting it
		// to null afterwards makes recovery one-shot.
		if (null != archive) {
			setLoginType(archive.getLoginType());
			setUserName(archive.getUserName());
			setUserId(archive.getUserId());
			setSessionId(archive.getSessionId());
			setExpireAt(archive.getExpireAt());
			setVerified(archive.getVerified());
			setLoginTime(archive.getLoginTime());
			setTicket(archive.getTicket());
			setAccount(archive.getAccount());
			setAvatarUrl(archive.getAvatarUrl());
			setAdult(archive.getAdult());
			setUserTag(archive.getUserTag());
			setHasPswd(archive.getHasPswd());
			setCountry(archive.getCountry());
            setMaskAccount(archive.getMaskAccount());
			archive = null;
		}
	}
	
	/**
	 * 保存用户信息到userentity类中
	 */
	public static void saveUserArchive(Context context) {
		// Each call replaces any earlier snapshot. Password and extend values are not copied, so
		// after recoverArchive they keep whatever value they already had.
		archive = new UserEntity();
		if (null != archive) {
			archive.setLoginType(getLoginType());
			archive.setUserName(getUserName());
			archive.setUserId(getUserId());
			archive.setSessionId(getSessionId());
			archive.setExpireAt(getExpireAt());
			archive.setVerified(getVerified());
			archive.setLoginTime(getLoginTime());
			archive.setTicket(getTicket());
			archive.setAccount(getAccount());
			archive.setAvatarUrl(getAvatarUrl());
			archive.setAdult(getAdult());
			archive.setUserTag(getUserTag());
			archive.setHasPswd(getHasPswd());
			archive.setCountry(getCountry());
            archive.setMaskAccount(getMaskAccount());
		}
	}

	/**
	 * 重置登录信息
	 */
	public static void reset(){
		// Only the fields below are cleared; adult, user tag, password flag, country and masked
		// account keep their values.
		mSessionId = "";
		mUserId = 0;
		mUserName = "";
		mExtend = "";
		mPassWord = "";
		mExpireAt = 0;
		mVerified = 0;
		mLoginTime = 0;
		loginType = 0;
		mTicket = "";
		mAccount = "";
		mAvatarUrl = "";
	}

	/**
	 * 从本地保存的账号信息中取得上次登录数据
	 */
	public static void loadLastLoginInfo(Activity activity){
		// Five fields come from stored account data. The stored account is used for both user name
		// and account, and every other field keeps its value.
		setLoginType(AccountUtil.getLoginType(activity));
		// Long.parseLong throws NumberFormatException if the stored uid is null, empty or not a
		// decimal number; for example, "12345" becomes 12345.
		setUserId(Long.parseLong(AccountUtil.getLoginUid(activity)));
		setUserName(AccountUtil.getAccount(activity));
		setSessionId(AccountUtil.getLoginToken(activity));
		setAccount(AccountUtil.getAccount(activity));
	}

	public static void setLoginType(int type){
		loginType = type;
	}

	public static int getLoginType(){
		   return loginType;
	}

	public static void setSessionId(String sessionId) {
		UserInfo.mSessionId = sessionId;
	}
	public static String getSessionId() {
		return mSessionId;
	}

	public static void setUserId(long userId) {
		UserInfo.mUserId = userId;
	}

	public static long getUserId() {
		return mUserId;
	}

	public static void setUserName(String userName) {
		UserInfo.mUserName = userName;
	}

	public static String getUserName() {
		return mUserName;
	}

	public static void setPassWord(String passwd) {
		UserInfo.mPassWord = passwd;
	}

	public static String getPassWord() {
		return mPassWord;
	}

	public static void setExtend(String ext) {
		mExtend = ext;
	}

	public static String getExtend() {
		return mExtend;
	}

	public static void setVerified(int verify) {
		UserInfo.mVerified = verify;
	}

	public static int getVerified() {
		return mVerified;
	}

	public static void setExpireAt(long expireAt) {
		UserInfo.mExpireAt = expireAt;
	}

	public static long getExpireAt() {
		return mExpireAt;
	}

	public static void setLoginTime(long loginTime) {
		UserInfo.mLoginTime = loginTime;
	}

	public static long getLoginTime() {
		return mLoginTime;
	}
	
	public static void setTicket(String ticket) {
		UserInfo.mTicket = ticket;
	}
	
	public static String getTicket() {
		return mTicket;
	}
	
	public static void setAccount(String account) {
		UserInfo.mAccount = account;
	}
	
	public static String getAccount() {
		return mAccount;
	}
	
	public static void setAvatarUrl(String url) {
		UserInfo.mAvatarUrl = url;
	}
	
	public static String getAvatarUrl() {
		return mAvatarUrl;
	}

	public static int getAdult() {
		return mAdult;
	}

	public static void setAdult(int Adult) {
		mAdult = Adult;
	}

	public static void setUserTag(String mUserTag) {
		UserInfo.mUserTag = mUserTag;
	}

	public static String getUserTag() {
		return mUserTag;
	}

	public static void setHasPswd(int hasPswd) {
		mHasPswd = hasPswd;
	}

	public static int getHasPswd() {
		return mHasPswd;
	}

	public static String getCountry() {
		return mCountry;
	}

	public static void setCountry(String mCountry) {
		UserInfo.mCountry = mCountry;
	}

	public static String getMaskAccount() {
		return maskAccount;
	}

	public static void setMaskAccount(String maskAccount) {
		UserInfo.maskAccount = maskAccount;
	}

	public static String toJson() {
		StringBuilder sb = new StringBuilder();
		// Produces space-separated "key = value" pairs, not JSON, for example "hasPswd = 1
		// realAuth = 0 ...". Verified is labelled realAuth, userName is labelled nickName and
		// adult is labelled isAdult. Country, masked account, password, extend and login time are
		// left out.
		sb.append("hasPswd = ").append(getHasPswd())
				.append(" realAuth = ").append(getVerified())
				.append(" ticket = ").append(getTicket())
				.append(" avatarUrl = ").append(getAvatarUrl())
				.append(" userTag = ").append(getUserTag())
				.append(" nickName = ").append(getUserName())
				.append(" sessionId = ").append(getSessionId())
				.append(" expireAt = ").append(getExpireAt())
				.append(" userId = ").append(getUserId())
				.append(" account = ").append(getAccount())
				.append(" isAdult = ").append(getAdult())
				.append(" loginType = ").append(getLoginType());
		return sb.toString();
	}

}
