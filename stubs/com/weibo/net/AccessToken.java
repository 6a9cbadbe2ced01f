// Stand-in for the microblog SDK's com.weibo.net.AccessToken: the token of a signed-in user,
// with its secret, expiry time (ms since 1970) and the user's uid.
package com.weibo.net;

public class AccessToken {
	private String token;
	private String secret;
	private long expiresTime;
	private String uid;

	public AccessToken(String token, String secret, long expiresTime, String uid) {
		this.token = token;
		this.secret = secret;
		this.expiresTime = expiresTime;
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public String getSecret() {
		return secret;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public String getUid() {
		return uid;
	}
}
