package android.taobao.apirequest;

import unnamed.HttpDnsResolver;

/** Looks a host up through HTTP-DNS and records the IP in its DnsResult. */
class SpduDnsResovleTask implements Runnable {

	private final String host;
	private final DnsResult result;

	SpduDnsResovleTask(String host, DnsResult result) {
		this.host = host;
		this.result = result;
	}

	@Override
	public void run() {
		String ip = HttpDnsResolver.getInstance().getIpByHost(host);
		// No answer is stored as empty, matching DnsResult's initial value.
		result.spduIP = ip == null ? "" : ip;
	}
}
