package android.taobao.windvane.cache;

import android.taobao.windvane.util.TaoLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A folder of cached files with at most capacity entries; the least recently used entry goes
 * first. The infos of the entries are kept in the index file ".wvindex" of the folder, so the cache
 * lasts over restarts. Made by FileCacheFactory.
 */
public class FileCache {
	private static final String TAG = "FileCache";
	private static final String INDEX_FILE = ".wvindex";

	private final File dir;
	private final int capacity;
	private final boolean sdcard;
	/** access order: the first entry is the least recently used */
	private final LinkedHashMap<String, FileInfo> index = new LinkedHashMap<String, FileInfo>(16, 0.75f, true);

	/**
	 * capacity counts entries, not bytes.
	 */
	FileCache(File dir, int capacity, boolean sdcard) {
		this.dir = dir;
		this.capacity = capacity;
		this.sdcard = sdcard;
		// The index is read here, so a new cache starts with the entries already in its folder.
		loadIndex();
	}

	public String getDirPath() {
		return dir.getAbsolutePath();
	}

	/** Whether the folder is on external storage (the SD card). */
	public boolean isSdcard() {
		return sdcard;
	}

	/** A copy of the info of the named entry, or null. */
	public synchronized FileInfo getFileInfo(String fileName) {
		// get counts as a use in access order, so asking for an info makes its entry the most
		// recent.
		FileInfo info = fileName == null ? null : index.get(fileName);
		return info == null ? null : info.copyInfo();
	}

	/** The content of the named entry, or null when there is none or it cannot be read. */
	public synchronized byte[] read(String fileName) {
		// containsKey is not a use, so reading content alone does not change which entry goes
		// first.
		if (fileName == null || !index.containsKey(fileName)) {
			return null;
		}
		try (InputStream in = new FileInputStream(new File(dir, fileName))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			TaoLog.w(TAG, "read " + fileName + " failed: " + e);
			return null;
		}
	}

	/** Stores the data under info's file name; true when written. */
	public synchronized boolean write(FileInfo info, ByteBuffer data) {
		if (info == null || info.getFileName() == null || data == null) {
			return false;
		}
		File file = new File(dir, info.getFileName());
		try (OutputStream out = new FileOutputStream(file)) {
			// A duplicate is read, so the caller's buffer keeps its position.
			ByteBuffer content = data.duplicate();
			byte[] bytes = new byte[content.remaining()];
			content.get(bytes);
			out.write(bytes);
		} catch (IOException e) {
			TaoLog.w(TAG, "write " + info.getFileName() + " failed: " + e);
			// Opening the stream cut any old file of that name, so its entry goes too.
			file.delete();
			index.remove(info.getFileName());
			saveIndex();
			return false;
		}
		// put counts as a use, so the new entry is the most recent and trim takes others first.
		index.put(info.getFileName(), info.copyInfo());
		// With capacity 3, writing a fourth entry evicts the least recently used one and deletes
		// its file.
		trim();
		saveIndex();
		return true;
	}

	/** Replaces the info of a stored entry (e.g. a new expiry time); false when there is no entry. */
	public synchronized boolean updateFileInfo(FileInfo info) {
		if (info == null || !index.containsKey(info.getFileName())) {
			return false;
		}
		// put makes the updated entry the most recent.
		index.put(info.getFileName(), info.copyInfo());
		saveIndex();
		return true;
	}

	public synchronized boolean delete(String fileName) {
		if (fileName == null) {
			return false;
		}
		boolean had = index.remove(fileName) != null;
		// The file is deleted even without an entry; true when either was there.
		boolean deleted = new File(dir, fileName).delete();
		if (had) {
			saveIndex();
		}
		return had || deleted;
	}

	/** Removes every entry. */
	public synchronized void clear() {
		// Only indexed files are deleted; other files in the folder stay.
		for (String name : new ArrayList<String>(index.keySet())) {
			new File(dir, name).delete();
		}
		index.clear();
		saveIndex();
	}

	private void trim() {
		Iterator<Map.Entry<String, FileInfo>> it = index.entrySet().iterator();
		// Walks from the least recently used end; it.remove keeps the iterator valid.
		while (index.size() > capacity && it.hasNext()) {
			String name = it.next().getKey();
			it.remove();
			new File(dir, name).delete();
			if (TaoLog.getLogStatus()) {
				TaoLog.d(TAG, "evicted " + name + " from " + dir.getName());
			}
		}
	}

	private void loadIndex() {
		File file = new File(dir, INDEX_FILE);
		if (!file.isFile()) {
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// One JSON object per file name, holding its info and its place in use order.
			JSONObject all = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
			List<JSONObject> entries = new ArrayList<JSONObject>();
			for (Iterator<String> keys = all.keys(); keys.hasNext();) {
				entries.add(all.getJSONObject(keys.next()));
			}
			// saved in use order, least recently used first
			Collections.sort(entries, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					// optInt gives 0 when order is missing.
					return Integer.compare(a.optInt("order"), b.optInt("order"));
				}
			});
			for (JSONObject entry : entries) {
				FileInfo info = new FileInfo();
				info.setFileName(entry.getString("name"));
				info.setMimeType(entry.optString("mime", null));
				info.setETag(entry.optString("etag", null));
				info.setEncoding(entry.optString("encoding", null));
				info.setLastModified(entry.optLong("lastModified"));
				info.setExpireTime(entry.optLong("expire"));
				info.setSha256ToHex(entry.optString("sha256", null));
				// Entries whose file is gone are left out; files with no entry are not picked up.
				if (new File(dir, info.getFileName()).isFile()) {
					index.put(info.getFileName(), info);
				}
			}
		} catch (IOException | JSONException e) {
			TaoLog.w(TAG, "index of " + dir + " unreadable, starting empty: " + e);
			// Any bad part empties the whole index; the files stay on disk but are no longer
			// found.
			index.clear();
		}
	}

	private void saveIndex() {
		JSONObject all = new JSONObject();
		try {
			// order follows the map's iteration, least recently used first, and loadIndex sorts
			// back by it.
			int order = 0;
			for (FileInfo info : index.values()) {
				JSONObject entry = new JSONObject();
				entry.put("name", info.getFileName());
				entry.put("order", order++);
				entry.putOpt("mime", info.getMimeType());
				entry.putOpt("etag", info.getETag());
				entry.putOpt("encoding", info.getEncoding());
				entry.put("lastModified", info.getLastModified());
				entry.put("expire", info.getExpireTime());
				entry.putOpt("sha256", info.getSha256ToHex());
				all.put(info.getFileName(), entry);
			}
		} catch (JSONException e) {
			TaoLog.e(TAG, "saveIndex: " + e);
			return;
		}
		// Written to a temporary file and then renamed to the index, so a half-written file never
		// takes the index's name.
		File tmp = new File(dir, INDEX_FILE + ".tmp");
		try (OutputStream out = new FileOutputStream(tmp)) {
			out.write(all.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			TaoLog.w(TAG, "saveIndex of " + dir + " failed: " + e);
			tmp.delete();
			return;
		}
		if (!tmp.renameTo(new File(dir, INDEX_FILE))) {
			TaoLog.w(TAG, "saveIndex: cannot replace the index of " + dir);
			tmp.delete();
		}
	}
}
