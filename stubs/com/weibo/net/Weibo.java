// Stand-in for the microblog SDK's sign-in entry point com.weibo.net.Weibo. The sign-in service
// is not rebuilt: authorize() accepts the sign-in and hands back the token and uid of the
// signed-in user of the API stand-in (weibo4j.Store); the session is the token held here.
package com.weibo.net;

import weibo4j.Store;

public class Weibo {
	/** Lifetime of a token handed out by authorize(): 30 days. */
	private static final long EXPIRES_IN = 30L * 24 * 60 * 60 * 1000;

	private static Weibo instance;
	private AccessToken accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	/** Signs in and returns the new token; the session is not set until setAccessToken. */
	public AccessToken authorize() {
		Store store = Store.get();
		return new AccessToken(store.getToken(), "",
				System.currentTimeMillis() + EXPIRES_IN, store.getSignedInUid());
	}

	public synchronized void setAccessToken(AccessToken token) {
		this.accessToken = token;
	}

	public synchronized AccessToken getAccessToken() {
		return accessToken;
	}

	/** True while a token is set and has not expired (an expiry of 0 never expires). */
	public synchronized boolean isSessionValid() {
		return accessToken != null
				&& accessToken.getToken() != null
				&& accessToken.getToken().length() > 0
				&& (accessToken.getExpiresTime() == 0 || accessToken
						.getExpiresTime() > System.currentTimeMillis());
	}
}
