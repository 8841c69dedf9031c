// Stand-in for the Taobao SDK's Cache: "tmp" objects live in memory for the process; "persisted"
// objects are Java-serialized to files under the app's cache dir (taosdk_cache/), named by the MD5
// of their key.
package android.taobao.cache;

import android.content.Context;
import android.taobao.util.StringHelper;
import android.taobao.util.TaoLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public class Cache {
	private static final String TAG = "Cache";
	private static final String DIR = "taosdk_cache";

	private static final ConcurrentHashMap<String, Object> sTmp = new ConcurrentHashMap<String, Object>();
	private static volatile File sDir;

	public static void init(Context context) {
		if (sDir == null && context != null) {
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			File dir = new File(app.getCacheDir(), DIR);
			dir.mkdirs();
			sDir = dir;
		}
	}

	public static boolean putTmpCache(String key, Object obj, Class<?> cls) {
		if (key == null || obj == null || (cls != null && !cls.isInstance(obj))) {
			return false;
		}
		sTmp.put(key, obj);
		return true;
	}

	/** The in-memory object under key, or null when there is none or it is not a cls. */
	public static <T> T getTmpObj(String key, Class<T> cls) {
		Object obj = key == null ? null : sTmp.get(key);
		return cls != null && cls.isInstance(obj) ? cls.cast(obj) : null;
	}

	public static void deleteTmpCache(String key) {
		if (key != null) {
			sTmp.remove(key);
		}
	}

	public static boolean putPersistedCache(String key, Object obj) {
		return putPersistedCache(key, obj, null);
	}

	/** Writes obj to disk; it must be Serializable (and a cls when cls is given). */
	public static boolean putPersistedCache(String key, Object obj, Class<?> cls) {
		File file = fileFor(key);
		if (file == null || !(obj instanceof Serializable) || (cls != null && !cls.isInstance(obj))) {
			return false;
		}
		File tmp = new File(file.getPath() + ".tmp");
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp));
			try {
				out.writeObject(obj);
			} finally {
				out.close();
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			TaoLog.Logw(TAG, "persist failed for " + key + ": " + e);
			tmp.delete();
			return false;
		}
	}

	/** The persisted object under key, or null; IllegalAccessException when init was never called. */
	public static Object getPersistedCache(String key) throws IllegalAccessException {
		if (sDir == null) {
			throw new IllegalAccessException("Cache.init was not called");
		}
		File file = fileFor(key);
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Unreadable or from an older class version: drop it.
			TaoLog.Logw(TAG, "read failed for " + key + ": " + e);
			file.delete();
			return null;
		}
	}

	public static <T> T getPersistedObj(String key, Class<T> cls) {
		try {
			Object obj = getPersistedCache(key);
			return cls != null && cls.isInstance(obj) ? cls.cast(obj) : null;
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	private static File fileFor(String key) {
		File dir = sDir;
		return dir == null || key == null ? null : new File(dir, StringHelper.signutf8(key));
	}
}
