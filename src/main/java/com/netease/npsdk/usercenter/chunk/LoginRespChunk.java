/*
 * Holds the fields of one login response as public fields. LoginRespChunkParser creates it with
 * the LOGIN_RESP type and fills every field in wire order, and toString renders the fields as text
 * for logging.
 */
package com.netease.npsdk.usercenter.chunk;

import com.netease.npsdk.protocol.Chunk;

public class LoginRespChunk extends Chunk {

	public LoginRespChunk(int type) {
		super(type);
	}

	public int result;
	public String msg;
	public String userName;
	public long userId;// 网易uid
	public String sessionId;
	public long expireAt;
	public int verified;

	public String ticket;
	public String account;
	public String avatar;

	// 0:未成年 1:成年
	public int adult;
	public String userTag;
	/**
	 * -1 means the value has not been read yet; the parser always overwrites it with the U16 from
	 * the packet.
	 */
	public int hasPswd = -1;
	public String country;
    public String maskAccount;

	@Override
	public String toString() {
		return "LoginRespChunk{" +
				"result=" + result +
				", msg='" + msg + '\'' +
				", userName='" + userName + '\'' +
				", userId=" + userId +
				", sessionId='" + sessionId + '\'' +
				", expireAt=" + expireAt +
				", verified=" + verified +
				", ticket='" + ticket + '\'' +
				", account='" + account + '\'' +
				", avatar='" + avatar + '\'' +
				", adult=" + adult +
				", userTag='" + userTag + '\'' +
				", hasPswd=" + hasPswd +
				'}';
	}
}
