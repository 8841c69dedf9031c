// Stand-in for the security library's AppStateManager: reads the host addresses a DNS broadcast carries.
package com.taobao.securityjni.bcast;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.securityjni.DnameManager;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The broadcast's extras map each host name to its addresses: a String[] or an ArrayList of
 * address strings, or one String with addresses separated by commas or spaces. Only numeric IPv4
 * and IPv6 addresses are taken (no name is looked up); a host with none is left out, as are hosts
 * not registered with DnameManager once any are registered.
 */
public class AppStateManager {

	private static final Pattern IPV4 = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");

	public static class DoaminIP {
		public String name;
		public byte[][] ip;

		@Override
		public String toString() {
			StringBuilder s = new StringBuilder(name).append('=');
			for (int i = 0; i < ip.length; i++) {
				try {
					s.append(i == 0 ? "" : ",").append(InetAddress.getByAddress(ip[i]).getHostAddress());
				} catch (UnknownHostException e) {
					s.append("?");
				}
			}
			return s.toString();
		}
	}

	/** null for a null intent or one without extras. */
	public static ArrayList<DoaminIP> ParserDomainIP(Intent intent) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null) {
			return null;
		}
		ArrayList<DoaminIP> result = new ArrayList<DoaminIP>();
		for (String host : extras.keySet()) {
			if (!DnameManager.accepts(host)) {
				continue;
			}
			List<byte[]> addresses = new ArrayList<byte[]>();
			for (String text : addressTexts(extras.get(host))) {
				byte[] address = parseAddress(text.trim());
				if (address != null) {
					addresses.add(address);
				}
			}
			if (!addresses.isEmpty()) {
				DoaminIP entry = new DoaminIP();
				entry.name = host;
				entry.ip = addresses.toArray(new byte[addresses.size()][]);
				result.add(entry);
			}
		}
		return result;
	}

	private static List<String> addressTexts(Object value) {
		List<String> texts = new ArrayList<String>();
		if (value instanceof String[]) {
			for (String s : (String[]) value) {
				if (s != null) {
					texts.add(s);
				}
			}
		} else if (value instanceof List) {
			for (Object o : (List<?>) value) {
				if (o != null) {
					texts.add(o.toString());
				}
			}
		} else if (value instanceof String) {
			for (String s : ((String) value).split("[,\\s]+")) {
				if (s.length() > 0) {
					texts.add(s);
				}
			}
		}
		return texts;
	}

	private static byte[] parseAddress(String text) {
		Matcher m = IPV4.matcher(text);
		if (m.matches()) {
			byte[] address = new byte[4];
			for (int i = 0; i < 4; i++) {
				int part = Integer.parseInt(m.group(i + 1));
				if (part > 255) {
					return null;
				}
				address[i] = (byte) part;
			}
			return address;
		}
		// A text with ':' and only hex digits, ':' and '.' is an IPv6 literal, parsed without a lookup.
		if (text.indexOf(':') >= 0 && text.matches("[0-9A-Fa-f:.]+")) {
			try {
				return InetAddress.getByName(text).getAddress();
			} catch (UnknownHostException e) {
				return null;
			}
		}
		return null;
	}
}
