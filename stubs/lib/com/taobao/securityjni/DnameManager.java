// Stand-in for the security library's DnameManager: the host names whose DNS answers the app accepts.
package com.taobao.securityjni;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Names are kept lower-case; AppStateManager.ParserDomainIP passes on only registered names once
 * any are registered.
 */
public class DnameManager {

	private static final Set<String> names = new HashSet<String>();

	public static synchronized void RegisterName(String[] hostNames) {
		if (hostNames == null) {
			return;
		}
		for (String name : hostNames) {
			if (name != null && name.trim().length() > 0) {
				names.add(name.trim().toLowerCase(Locale.US));
			}
		}
	}

	public static synchronized boolean accepts(String hostName) {
		return names.isEmpty() || (hostName != null && names.contains(hostName.toLowerCase(Locale.US)));
	}
}
