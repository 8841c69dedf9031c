// Stand-in for the WindVane SDK's WebAppInfo: what identifies a web app (a zip of pages the
// container installs): name, sequence id, version, host it serves, OS version and download URL.
package android.taobao.windvane.app;

public class WebAppInfo {
	protected String name;
	protected int seqId;
	protected String version;
	protected String osv;
	protected String host;
	protected String downloadUrl;

	public String getName() {
		return name;
	}

	public int getSeqId() {
		return seqId;
	}

	public String getVersion() {
		return version;
	}

	public String getOsv() {
		return osv;
	}

	public String getHost() {
		return host;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	@Override
	public String toString() {
		return "WebAppInfo{" + name + " " + version + " host=" + host + "}";
	}
}
