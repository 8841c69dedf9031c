package com.taobao.tao.util;

import android.content.Context;
import android.taobao.common.i.IEcodeProvider;

import com.taobao.tao.login.Login;

/**
 * Gives the SDK the signed-in user's ecode, kept by Login.
 */
public class EcodeProvider implements IEcodeProvider {
	private final Context context;

	public EcodeProvider(Context context) {
		this.context = context;
	}

	@Override
	public String getEcode() {
		// Looked up on every call; nothing is cached here.
		return Login.getInstance(context).getEcode();
	}
}
