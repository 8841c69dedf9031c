// Stand-in for fastjson's JSONException: thrown for text that does not parse and values that do not convert.
package com.alibaba.fastjson;

/**
 * fastjson also has a no-argument constructor; this stub does not.
 */
public class JSONException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
