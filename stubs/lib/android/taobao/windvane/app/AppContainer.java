// Stand-in for the WindVane SDK's AppContainer: one web app as the container knows it, with the
// setters the update check fills and, once installed, the folder its files are in.
package android.taobao.windvane.app;

import android.app.Application;

import java.io.File;

public class AppContainer extends WebAppInfo {
	private final Application context;
	private String time;
	private File rootDir;

	public AppContainer(Application context) {
		this.context = context;
	}

	public void setSeqId(int seqId) {
		this.seqId = seqId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setOsv(String osv) {
		this.osv = osv;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	void setRootDir(File rootDir) {
		this.rootDir = rootDir;
	}
}
