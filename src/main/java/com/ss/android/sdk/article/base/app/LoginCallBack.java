/*
 * Contract for a login integration that starts a login from a Handler and an origin code, and
 * exposes the user name and avatar URL.
 */
package com.ss.android.sdk.article.base.app;

import android.os.Handler;

public interface LoginCallBack{
	public static final String KEY_TOKEN = "access_token";
	public static final String KEY_EXPIRES = "expires_in";
  public static final String KEY_UID = "uid";
	
	public void doLogin(Handler h, int from);
	public String getUserName();
	public String getAvatarUrl();
}
