/*
 * Plain holder for a snapshot of the logged-in user's data, with one getter and one setter per
 * field and no logic. UserInfo.saveUserArchive fills a new instance from its static fields, and
 * recoverArchive copies the values back.
 */
package com.netease.npsdk.usercenter.info;

public class UserEntity {
	/**
	 * String fields start as empty strings, so their getters return non-null until a setter stores
	 * null. Country and maskAccount have no initializer and start as null.
	 */
	private String SessionId = "";
	private long UserId = 0;
	private String UserName = "";
	/**
	 * Extend and PassWord are not copied by UserInfo.saveUserArchive or recoverArchive, so they
	 * keep a value only if it is set directly on this object.
	 */
	private String Extend = "";
	private String PassWord = "";
	private long ExpireAt = 0;
	private int Verified = 0;
	private long LoginTime = 0;
	/**
	 * Login type is stored as a raw int; 0 is the default here and is also the value
	 * UserInfo.reset restores.
	 */
	private int loginType = 0;
	private String Ticket = "";
	private String Account = "";
	private String AvatarUrl = "";

	// 0:未成年 1:成年
	private int Adult;
	private String UserTag = "";
	/**
	 * HasPswd starts at 0 here, unlike the -1 default in LoginRespChunk; UserInfo.HAS_PASSWORD is
	 * 1.
	 */
	private int HasPswd;
	private String Country;
	private String maskAccount;

	public String getSessionId() {
		return SessionId;
	}

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}
	
	public long getUserId() {
		return UserId;
	}

	public void setUserId(long userId) {
		UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getExtend() {
		return Extend;
	}

	public void setExtend(String extend) {
		Extend = extend;
	}

	public String getPassWord() {
		return PassWord;
	}

	public void setPassWord(String passWord) {
		PassWord = passWord;
	}

	public long getExpireAt() {
		return ExpireAt;
	}

	public void setExpireAt(long expireAt) {
		ExpireAt = expireAt;
	}

	public int getVerified() {
		return Verified;
	}

	public void setVerified(int verified) {
		Verified = verified;
	}

	public long getLoginTime() {
		return LoginTime;
	}

	public void setLoginTime(long loginTime) {
		LoginTime = loginTime;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public String getTicket() {
		return Ticket;
	}

	public void setTicket(String ticket) {
		Ticket = ticket;
	}

	public String getAccount() {
		return Account;
	}

	public void setAccount(String account) {
		Account = account;
	}

	public String getAvatarUrl() {
		return AvatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		AvatarUrl = avatarUrl;
	}

	public int getAdult() {
		return Adult;
	}

	public void setAdult(int adult) {
		Adult = adult;
	}

	public String getUserTag() {
		return UserTag;
	}

	public void setUserTag(String userTag) {
		UserTag = userTag;
	}

	public int getHasPswd() {
		return HasPswd;
	}

	public void setHasPswd(int hasPswd) {
		HasPswd = hasPswd;
	}

	public String getCountry() {
		return Country;
	}

	public void setCountry(String country) {
		Country = country;
	}

	public String getMaskAccount() {
		return maskAccount;
	}

	public void setMaskAccount(String maskAccount) {
		this.maskAccount = maskAccount;
	}
}
