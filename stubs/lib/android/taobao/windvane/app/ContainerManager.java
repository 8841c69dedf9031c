// Stand-in for the WindVane SDK's ContainerManager: installs web apps and lists the installed ones.
// A web app is a zip whose top holds "app.config", a JSON object {name, seqId, version, host, osv,
// time}; it is unpacked into <files>/wvapps/<host>/ of the context GlobalConfig holds, and the
// installed apps are keyed by host.
package android.taobao.windvane.app;

import android.app.Application;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.file.FileManager;
import android.taobao.windvane.util.TaoLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerManager {
	private static final String TAG = "ContainerManager";
	/** The file in a web-app zip (and in its installed folder) that describes the app. */
	public static final String APP_CONFIG = "app.config";
	/** install mode: replace an installed copy of the same host. */
	public static final int INSTALL_REPLACE = 1;

	private static final ContainerManager sInstance = new ContainerManager();

	private Map<String, AppContainer> apps;

	private ContainerManager() {
	}

	public static ContainerManager getInstance() {
		return sInstance;
	}

	/** The installed apps by host, read from the install folder the first time. */
	public synchronized Map<String, AppContainer> getApps() {
		if (apps == null) {
			apps = new LinkedHashMap<String, AppContainer>();
			File[] dirs = installRoot().listFiles();
			if (dirs != null) {
				for (File dir : dirs) {
					File config = new File(dir, APP_CONFIG);
					if (config.isFile()) {
						try (InputStream in = new FileInputStream(config)) {
							AppContainer app = parseConfig(readAll(in));
							app.setRootDir(dir);
							apps.put(app.getHost(), app);
						} catch (IOException | JSONException e) {
							TaoLog.e(TAG, "unreadable " + config + ": " + e);
						}
					}
				}
			}
		}
		return apps;
	}

	/**
	 * Installs a web-app zip. With INSTALL_REPLACE an installed copy of the same host is replaced;
	 * with any other mode an installed host is left as it is. True when the app was installed.
	 */
	public synchronized boolean install(File zip, int mode) {
		Map<String, AppContainer> installed = getApps();
		try (ZipFile zf = new ZipFile(zip)) {
			ZipEntry configEntry = zf.getEntry(APP_CONFIG);
			if (configEntry == null) {
				TaoLog.e(TAG, "install: no " + APP_CONFIG + " in " + zip);
				return false;
			}
			AppContainer app;
			try (InputStream in = zf.getInputStream(configEntry)) {
				app = parseConfig(readAll(in));
			}
			if (app.getHost() == null || app.getHost().isEmpty() || app.getHost().contains("/")
					|| app.getHost().startsWith(".")) {
				TaoLog.e(TAG, "install: bad host " + app.getHost());
				return false;
			}
			if (installed.containsKey(app.getHost()) && mode != INSTALL_REPLACE) {
				TaoLog.i(TAG, "install: " + app.getHost() + " already installed");
				return false;
			}
			File dir = new File(installRoot(), app.getHost());
			File tmp = new File(installRoot(), app.getHost() + ".tmp");
			deleteTree(tmp);
			String tmpPath = tmp.getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File out = new File(tmp, entry.getName());
				if (!out.getCanonicalPath().startsWith(tmpPath)) {
					TaoLog.e(TAG, "install: entry outside the app folder: " + entry.getName());
					deleteTree(tmp);
					return false;
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					try (InputStream in = zf.getInputStream(entry)) {
						if (!FileManager.copyFile(in, out)) {
							deleteTree(tmp);
							return false;
						}
					}
				}
			}
			deleteTree(dir);
			if (!tmp.renameTo(dir)) {
				TaoLog.e(TAG, "install: cannot move " + tmp + " to " + dir);
				deleteTree(tmp);
				return false;
			}
			app.setRootDir(dir);
			installed.put(app.getHost(), app);
			TaoLog.i(TAG, "installed " + app + " in " + dir);
			return true;
		} catch (IOException | JSONException e) {
			TaoLog.e(TAG, "install " + zip + " failed: " + e);
			return false;
		}
	}

	private File installRoot() {
		Application context = GlobalConfig.getInstance().getContext();
		File root = new File(context.getFilesDir(), "wvapps");
		root.mkdirs();
		return root;
	}

	private static AppContainer parseConfig(String text) throws JSONException {
		JSONObject obj = new JSONObject(text);
		AppContainer app = new AppContainer(GlobalConfig.getInstance().getContext());
		app.setName(obj.getString("name"));
		app.setSeqId(obj.optInt("seqId"));
		app.setVersion(obj.getString("version"));
		app.setHost(obj.getString("host"));
		app.setOsv(obj.optString("osv"));
		app.setTime(obj.optString("time"));
		return app;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
