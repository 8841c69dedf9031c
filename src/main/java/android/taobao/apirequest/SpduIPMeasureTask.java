/*
 * Times one request to the HTTP DNS IP and then one to the system DNS IP for the same path on the
 * task's thread. It writes the result codes and millisecond durations into the shared DnsResult
 * and sends SpdnDnsMgr.report of it as a statistics event.
 */
package android.taobao.apirequest;

import android.taobao.common.SDKConstants;

import com.taobao.statistic.TBS;

class SpduIPMeasureTask implements Runnable {
	String mHost;
	String mIPUrl;
	String mAndroidIPUrl;
	DnsResult mRes;

	SpduIPMeasureTask(String host, String ipUrl, String ipAndroidUrl,
			DnsResult res) {
		this.mHost = host;
		this.mRes = res;
		this.mIPUrl = ipUrl;
		this.mAndroidIPUrl = ipAndroidUrl;
	}

	@Override
	public void run() {
		try {
			// 网络框架的请求
			ApiProperty prop = new ApiProperty();// 创建请求对象ApiProperty
			prop.setPriority(1);// 设置请求对象的优先级
			prop.m_downMaxSize = 1024 * 1024; // 能容许的下载最大数据量设置
			prop.m_ProgressStep = 10;
			// Both URLs use a bare IP, so the original host name travels in prop; the same prop
			// serves both requests.
			prop.host = mHost;
			// 创建好prop后,就可以发起请求了
			// 同步请求
			long connTime = System.nanoTime();
			ApiResult ret = ApiRequestMgr.getInstance().syncConnect(this.mIPUrl,
					prop);
			mRes.spduResult = ret.getResultCode();
			// nanoTime difference over 1,000,000 gives milliseconds, e.g. 250,000,000 ns becomes
			// 250.
			mRes.spduTime = (System.nanoTime() - connTime) / 1000000;

			connTime = System.nanoTime();
			ret = ApiRequestMgr.getInstance().syncConnect(this.mAndroidIPUrl,
					prop);
			mRes.androidResult = ret.getResultCode();
			mRes.androidConnTime = (System.nanoTime() - connTime) / 1000000;
			TBS
					.Ext
					.commitEvent("Page_Sp度Stat", SDKConstants.ID_PAGE_SPDU_REPORT,
							SpdnDnsMgr.report(mRes));
		} catch (Exception e) {
			TBS.Adv.onCaughException(e);
			e.printStackTrace();
		} catch (UnsatisfiedLinkError e) {
			TBS.Adv.onCaughException(e);
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

}
