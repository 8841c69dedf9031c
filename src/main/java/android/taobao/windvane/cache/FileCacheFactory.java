package android.taobao.windvane.cache;

import android.app.Application;
import android.os.Environment;
import android.taobao.windvane.config.GlobalConfig;
import android.taobao.windvane.util.StorageMgr;
import android.taobao.windvane.util.TaoLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the FileCache of a folder; one FileCache per folder.
 */
public class FileCacheFactory {
	private static final String TAG = "FileCacheFactory";
	private static FileCacheFactory instance;

	private final Map<String, FileCache> caches = new HashMap<String, FileCache>();

	public static synchronized FileCacheFactory getInstance() {
		if (instance == null) {
			instance = new FileCacheFactory();
		}
		return instance;
	}

	private FileCacheFactory() {
	}

	/**
	 * The cache in rootDir/folder. Without rootDir (or when it cannot be made) the folder is put in
	 * the cache folder of the context GlobalConfig holds: the external one when sdcardFirst and the
	 * SD card is mounted, else the internal one.
	 *
	 * @param capacity the most entries the cache keeps
	 */
	public synchronized FileCache createFileCache(String rootDir, String folder, int capacity, boolean sdcardFirst) {
		File dir = null;
		if (rootDir != null) {
			dir = new File(rootDir, folder);
			// An existing folder is used as it is; one that cannot be made falls back to the app's
			// cache folder.
			if (!dir.isDirectory() && !dir.mkdirs()) {
				TaoLog.w(TAG, "cannot make " + dir + ", using the app's cache folder");
				dir = null;
			}
		}
		if (dir == null) {
			Application context = GlobalConfig.getInstance().getContext();
			File base = null;
			if (sdcardFirst && StorageMgr.checkSDCard()) {
				// getExternalCacheDir may return null, and then the internal folder is used.
				base = context.getExternalCacheDir();
			}
			if (base == null) {
				base = context.getCacheDir();
			}
			dir = new File(base, folder);
			dir.mkdirs();
		}
		// Keyed by absolute path, so the same folder gives the same cache; the capacity of a later
		// call is ignored for it.
		String key = dir.getAbsolutePath();
		FileCache cache = caches.get(key);
		if (cache == null) {
			File external = Environment.getExternalStorageDirectory();
			// The separator keeps a path like /sdcard2 from counting as under /sdcard.
			boolean onSdcard = external != null && key.startsWith(external.getAbsolutePath() + File.separator);
			cache = new FileCache(dir, capacity, onSdcard);
			caches.put(key, cache);
		}
		return cache;
	}
}
