// Stand-in for the security library's DataContext: the key material and slot a security call works with.
package com.taobao.securityjni.tools;

import java.nio.charset.StandardCharsets;

/**
 * extData is the key the call uses (the app key's bytes); when it is empty the calls fall back to
 * the app key the StaticDataStore holds. index, category and type pick the slot and kind of the
 * operation; this stand-in keeps a single key, so they only travel with the call.
 */
public class DataContext {

	public int index;
	public int category;
	public int type;
	public byte[] extData;

	public DataContext() {
	}

	/** data may be the key as bytes or as a String, or null. */
	public DataContext(int index, Object data) {
		this.index = index;
		if (data instanceof byte[]) {
			extData = (byte[]) data;
		} else if (data != null) {
			extData = data.toString().getBytes(StandardCharsets.UTF_8);
		}
	}
}
