/*
 * Handles a broadcast carrying domain-to-IP data: entries parsed by AppStateManager.ParserDomainIP
 * have their raw address bytes converted to text, and each non-empty list goes to
 * DnsChecker.setIps and is committed as a statistics event.
 */
package android.taobao.apirequest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.taobao.util.TaoLog;

import com.taobao.securityjni.bcast.AppStateManager;
import com.taobao.statistic.TBS;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class DnsReceiver extends BroadcastReceiver {
	private final static String TAG = "DnsReceiver";
	@Override
	public void onReceive(Context context, final Intent intent) {
		final String action = intent.getAction();
		// Only this exact action string is handled; any other is ignored.
		if (action != null && action.equals("setaobao.bbox.DNS")) {
			ArrayList<?> ret = AppStateManager.ParserDomainIP(intent);
			if (ret != null) {
				TaoLog.Logi(TAG, "ret :" + ret.toString());
				for (int i = 0; i < ret.size(); i++) {
					Object doaminIP = ret.get(i);
					if (doaminIP != null && doaminIP instanceof AppStateManager.DoaminIP) {
						AppStateManager.DoaminIP entry = (AppStateManager.DoaminIP) doaminIP;
						String name = entry.name;
						byte[][] ipBytes = entry.ip;
						ArrayList<String> ips = null;
						// Entries missing a name or addresses are skipped, as are null byte
						// arrays; an array that is not 4 or 16 bytes long gives null, and that
						// null is still added.
						if(name != null && ipBytes != null) {
							int lenght = ipBytes.length;
							ips = new ArrayList<String>();
							for (int j = 0; j < lenght; j++) {
								byte[] ipByte = ipBytes[j];
								if(ipByte != null) {
									String ipStr = ipToStr(ipByte,name);
									ips.add(ipStr);
									TaoLog.Logi("TAG", "ip str:" + ipStr);
								}
							}
						}
					    if (name != null && ips != null && ips.size() > 0) {
					    	DnsChecker.setIps(name, ips);
					    	TBS.Ext.commitEvent(29011, "tag2,DNS Receiver:" + name + "," + ips.toString());
					    }
					}
				}
			}
		}
	}
	/**
	 * Returns null when either argument is null or the byte length is rejected by
	 * InetAddress.getByAddress.
	 */
	private String ipToStr(byte[] ipByte ,String name) {
		String ipStr = null;
		try {
			if (ipByte != null && name != null ) {
				InetAddress a = InetAddress.getByAddress(ipByte);
				ipStr = a.getHostAddress();
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ipStr;
	}
}
