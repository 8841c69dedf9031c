/*
 * Compares the system DNS answer for a fixed set of content hosts with the HTTP DNS resolver's
 * answer, and measures both IPs when they differ. The static initialiser registers the hosts and a
 * listener that forwards resolver events to statistics; if it throws, mInitSuc ends false and the
 * entry points return early. onGotAndroidDNS records the system IP and starts a background lookup.
 * checkDiffIP decides whether the two IPs differ, and measureSpdu then starts one
 * SpduIPMeasureTask per host, whose figures are formatted by report.
 */
package android.taobao.apirequest;

import android.taobao.threadpool2.SingleTask;
import android.taobao.util.TaoLog;

import com.spdu.httpdns.DnsEvent;
import com.spdu.httpdns.HttpDnsEventListener;
import com.taobao.statistic.TBS;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.HttpDnsResolver;

public class SpdnDnsMgr {
	
	
	final static String TAG = "spdu-sdk";
	/**
	 * Only hosts present here are tracked and measured, so four of the hosts later passed to
	 * addHosts are resolved but never compared. Each DnsResult is shared with the tasks started
	 * for its host.
	 */
	private static final ConcurrentHashMap<String, DnsResult> hostMap = new ConcurrentHashMap<String, DnsResult>(
			4);

	/**
	 * Set true before setup runs and reset by each catch, so it stays true only when the whole
	 * static block completed.
	 */
	static boolean mInitSuc = false;

	static {
		try {
			mInitSuc = true;
			TaoLog.Logd(TAG, "init libray sucess");
			hostMap.put("img1.imagecdn.example", new DnsResult());
			hostMap.put("img2.imagecdn.example", new DnsResult());
			hostMap.put("img3.imagecdn.example", new DnsResult());
			hostMap.put("img4.imagecdn.example", new DnsResult());
			hostMap.put("q1.pics.example", new DnsResult());
			hostMap.put("q2.pics.example", new DnsResult());
			hostMap.put("q3.pics.example", new DnsResult());
			hostMap.put("q4.pics.example", new DnsResult());
			hostMap.put("gw.staticcdn.example", new DnsResult());
			hostMap.put("gw1.staticcdn.example", new DnsResult());
			hostMap.put("gw2.staticcdn.example", new DnsResult());
			hostMap.put("gw3.staticcdn.example", new DnsResult());
			hostMap.put("gw4.staticcdn.example", new DnsResult());
			HttpDnsResolver sp = HttpDnsResolver.getInstance();
			sp
					.addHosts("gw.staticcdn.example,gw1.staticcdn.example,gw2.staticcdn.example"
							+ ",gw3.staticcdn.example,gw4.staticcdn.example,img1.imagecdn.example"
							+ ",img2.imagecdn.example,img3.imagecdn.example,img4.imagecdn.example"
							+ ",q1.pics.example,q2.pics.example,q3.pics.example"
							+ ",q4.pics.example,media.assets.example,tms.staticcdn.example"
							+ ",chat.imagecdn.example,a.scripts.example");

			// Forwards each non-null resolver event to the statistics API; a failure there is
			// printed and swallowed inside the listener.
			HttpDnsResolver.getInstance().addListener(
					new HttpDnsEventListener() {
					
						@Override
						public void getMessageFromHttpDns(DnsEvent event) {
							if (event != null) {
								try {
									TBS.Ext.commitEvent(29998, Integer.valueOf(5), event.report());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
		} catch (Exception e) {
			mInitSuc = false;
			TaoLog.Loge("TaoSdk.ImgPool", "init spdu failed:" + e.getMessage());
			TBS.Adv.onCaughException(e);
			e.printStackTrace();
		} catch (UnsatisfiedLinkError e) {
			mInitSuc = false;
			TaoLog.Loge("TaoSdk.ImgPool", "init spdu failed(UnsatisfiedLinkError):"
					+ e.getMessage());
			TBS.Adv.onCaughException(e);
			e.printStackTrace();
		} catch (Error e) {
			mInitSuc = false;
			TBS.Adv.onCaughException(e);
			e.printStackTrace();
		}
	}

	static boolean isSupportSpdn() {
		return mInitSuc;
	}

	/**
	 * Returns an empty string when init failed and the fixed marker "FAIL" otherwise; the
	 * looked-up IP is only passed to isSpdyIp, not returned.
	 */
	static String dnsResolve(String l_host) {
		TaoLog.Logv(TAG, "dnsResolve host:" + l_host);
		String ips = "";
		if (isSupportSpdn()) {
			HttpDnsResolver sp = HttpDnsResolver.getInstance();
			String IP = null;
			try {
				IP = sp.getIpByHost(l_host);
				sp.isSpdyIp(IP);
			} catch (Exception e) {
				e.printStackTrace();
			}
			TaoLog.Logv("spdu", "begin resolve");
			ips = "FAIL";
		}
		return ips;
	}

	/**
	 * 从系统获取ip后调用该接口
	 */
	static void onGotAndroidDNS(String l_host, String ip,
			long resoDns) {
		if (!mInitSuc) {
			return;
		}
		// Values of two characters or fewer are ignored, so an empty IP never reaches the tracked
		// state.
		if (l_host == null || ip == null || ip.length() <= 2) {
			return;
		}
		TaoLog.Logv(TAG, "onGotAndroidDNS host:" + l_host);
		DnsResult res = hostMap.get(l_host);
		if (res != null) {
			// Only the first system IP is kept; later answers for the same host leave it
			// unchanged.
			if (res.androidIP.length() < 2) {
				res.androidIP = ip;
			} 
			// The four-character marker "reso" is written before the task starts, so a second call
			// during the lookup sees length 4 > 2 and does not start another task.
			if (res.spduIP.length() > 2) {
				TaoLog.Logv(TAG, "already resolve host:" + l_host + ",spduIP"
						+ res.spduIP);
			} else {
				res.spduIP = "reso";
				new SingleTask(new SpduDnsResovleTask(
						l_host, res), 3).start();
			}
		}
	}


	static boolean checkDiffIP(String l_host) {
		TaoLog.Logd(TAG, "checkDiffIP hos:" + l_host);

		if (!mInitSuc) {
			return false;
		}
		if (l_host == null) {
			return false;
		}
		DnsResult res = hostMap.get(l_host);
		if (res != null) {
			if (res.diffIP) {
				return res.diffIP;
			} else if (res.androidIP.length() >= 5
					&& res.spduIP.length() >= 5
					&& res.androidIP.compareToIgnoreCase(res.spduIP) != 0) {
				return true;
			}
		}
		return false;
	}

	static void measureSpdu(String l_url, String l_host, boolean resoConn,
			long resoDns, long reoTime) {
		if (isSupportSpdn()) {
			TaoLog.Logv(TAG, "measureSpdu host :" + l_host);
			DnsResult res = hostMap.get(l_host);
			if (res != null && SpdnDnsMgr.checkDiffIP(l_host)) {

				// compared is set before the task starts, so once it is set later calls return
				// here.
				if (res.compared) {
					return;
				}
				// 监测

				res.compared = true;
				// Caller-supplied system timings; the measure task later overwrites
				// androidConnTime with its own figure.
				res.androidConnTime = reoTime;
				res.androidDnsTime = resoDns;
				res.androidTimeout = resoConn;
				URL nurl;
				String host;
				String url, androidUrl;
				try {
					URL requestUrl = new URL(l_url);
					host = requestUrl.getHost();
					nurl = new URL(requestUrl.getProtocol(), res.spduIP,
							requestUrl.getPort(), requestUrl.getFile());
					url = nurl.toString();

					nurl = new URL(requestUrl.getProtocol(), res.androidIP,
							requestUrl.getPort(), requestUrl.getFile());
					androidUrl = nurl.toString();
					new SingleTask(new SpduIPMeasureTask(
							host, url, androidUrl, res),
							3).start();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

			}
		}

	}

	static String report(DnsResult l_res) {
		TaoLog.Logd(TAG, "spdu diff android time:" + l_res.androidConnTime
				+ ",spdu " + l_res.spduResult + ", spdu time:"
				+ l_res.spduTime);

		// Field order is fixed: androidIP, spduIP, androidConnTime, androidDnsTime,
		// androidTimeout, spduTime, spduResult, androidResult; position gives each value its
		// meaning.
		return l_res.androidIP + "," + l_res.spduIP + "," + l_res.androidConnTime
				+ "," + l_res.androidDnsTime + ","
				+ l_res.androidTimeout + "," + l_res.spduTime + ","
				+ l_res.spduResult + "," + l_res.androidResult;
	}
	
	//连接失败的情况下报错
	static void onConnError(String host)
	{
		TaoLog.Logw("TaoSdk.ApiRequest", "spdy httpdns onConnError for host:"+host);
		HttpDnsResolver.getInstance().reportIpError(host);
	}
	
	/**
	 * Returns null when the resolver gives no IP or throws; otherwise the IP with port fixed at 80
	 * and the resolver's SPDY flag for it.
	 */
	static HttpDnsResult getHttpDnsResult(String host)
	{
		try {
			String ip = HttpDnsResolver.getInstance().getIpByHost(host);
			if (ip == null || ip.length() < 1)
			{				
				TaoLog.Logw("TaoSdk.ApiRequest", "spdy httpdns return ip null for host:"+host);
				return null;
			}
			HttpDnsResult res = new HttpDnsResult();
			res.ip = ip;
			res.port = 80;
			res.supportSpdy = HttpDnsResolver.getInstance().isSpdyIp(res.ip);
			res.host = host;
			return res;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
