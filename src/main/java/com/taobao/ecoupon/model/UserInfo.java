/*
 * Process-wide static user state. Every accessor synchronizes on the class, so readers see either
 * all four values of one resetUserInfo call or none of them.
 */
package com.taobao.ecoupon.model;

import android.text.TextUtils;

/** The signed-in user as the screens see it: nick, user id, ecode and session id. */
public class UserInfo {

	private static String sNick;
	private static String sUserId;
	private static String sEcode;
	private static String sSid;

	public static synchronized void resetUserInfo(String nick, String userId, String ecode, String sid) {
		sNick = nick;
		sUserId = userId;
		sEcode = ecode;
		sSid = sid;
	}

	public static synchronized String getSid() {
		return sSid;
	}

	public static synchronized String getUserName() {
		return sNick;
	}

	public static synchronized String getUserId() {
		return sUserId;
	}

	public static synchronized String getEcode() {
		return sEcode;
	}

	public static synchronized boolean isLogin() {
		// True only when the sid is neither null nor empty.
		return !TextUtils.isEmpty(sSid);
	}
}
