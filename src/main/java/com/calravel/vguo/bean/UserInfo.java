/*
 * Immutable record of a signed-in account, built by LoginActivity and by UserInfoServices when
 * reading rows. Its fields map one to one onto the userinfo table's columns. MainService rebuilds
 * an AccessToken from the token, tokenSecret, expiresTime and userId.
 */
package com.calravel.vguo.bean;

/**
 * 已登录的微博用户
 */
public class UserInfo {
	private String userId;
	private String userName;
	private String type;
	private String token;
	private String tokenSecret;
	private String isDefault;
	private Long expiresTime;

	public UserInfo(String userId, String userName, String type, String token,
			String tokenSecret, String isDefault, Long expiresTime) {
		this.userId = userId;
		this.userName = userName;
		this.type = type;
		this.token = token;
		this.tokenSecret = tokenSecret;
		this.isDefault = isDefault;
		this.expiresTime = expiresTime;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getType() {
		return type;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public Long getExpiresTime() {
		return expiresTime;
	}
}
