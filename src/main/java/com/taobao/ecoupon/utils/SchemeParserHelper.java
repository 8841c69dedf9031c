package com.taobao.ecoupon.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the handler of an app link: the link's host picks the handler, which gets the link's query
 * parameters (the first value of each) and the whole link under "_source_uri".
 */
public class SchemeParserHelper {
	public static final String SOURCE_URI = "_source_uri";

	public interface Method {
		void process(Context context, Map<String, String> params);
	}

	/**
	 * A link with no host or an unknown host is left alone.
	 */
	public static void dispatch(Activity activity, Uri uri, Map<String, Method> methods) {
		if (uri == null || uri.getHost() == null) {
			return;
		}
		Method method = methods.get(uri.getHost());
		if (method == null) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// getQueryParameterNames throws for a non-hierarchical URI, so only hierarchical links
		// contribute parameters.
		if (uri.isHierarchical()) {
			for (String name : uri.getQueryParameterNames()) {
				// getQueryParameter returns the first decoded value of a repeated name.
				params.put(name, uri.getQueryParameter(name));
			}
		}
		// Put last, so a query parameter with the same name is overwritten by the whole link.
		params.put(SOURCE_URI, uri.toString());
		method.process(activity, params);
	}
}
