package android.taobao.windvane.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The in-memory layer of the web cache: recently downloaded files by name (the MD5 hex of their
 * URL), within a byte budget, least recently used first out. get gives a fresh copy with its own
 * stream each time; setting the expiry time on that copy also sets it on the kept entry.
 */
public class WVMemoryCache {
	private static WVMemoryCache instance;

	private final long maxBytes;
	private long bytes = 0;
	/**
	 * Access order: get moves an entry to the end, so iteration from the start meets the least
	 * recently used entry first, which put's eviction loop relies on.
	 */
	private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(16, 0.75f, true);

	private static class Entry {
		final WrapFileInfo info;
		final byte[] data;

		Entry(WrapFileInfo info, byte[] data) {
			this.info = info;
			this.data = data;
		}
	}

	/** A copy handed out by get; its expiry time writes through to the kept entry. */
	private static class CachedCopy extends WrapFileInfo {
		private final WrapFileInfo origin;

		CachedCopy(WrapFileInfo origin) {
			this.origin = origin;
		}

		@Override
		public void setExpireTime(long expireTime) {
			super.setExpireTime(expireTime);
			if (origin != null) {
				// Takes the cache's own lock, the one put, get and remove hold, before changing
				// the shared kept entry.
				synchronized (WVMemoryCache.getInstance()) {
					origin.setExpireTime(expireTime);
				}
			}
		}
	}

	public static synchronized WVMemoryCache getInstance() {
		if (instance == null) {
			instance = new WVMemoryCache();
		}
		return instance;
	}

	private WVMemoryCache() {
		// A sixteenth of the heap, capped at 4 MiB; e.g. a 32 MiB heap gives 2 MiB, so files over
		// 512 KiB are not kept.
		maxBytes = Math.min(Runtime.getRuntime().maxMemory() / 16, 4L * 1024 * 1024);
	}

	public boolean isEnabled() {
		return maxBytes > 0;
	}

	/**
	 * Keeps the file; its content is read from info.inputStream, which is then given back reset (or
	 * replaced by a stream over the same bytes). Files over a quarter of the budget are not kept.
	 */
	public synchronized void put(String key, WrapFileInfo info) {
		if (key == null || info == null || info.inputStream == null) {
			return;
		}
		byte[] data;
		try {
			data = readKeeping(info);
		} catch (IOException e) {
			return;
		}
		// Removed before the size check, so a new version too big to keep still drops the old
		// content.
		remove(key);
		if (data.length > maxBytes / 4) {
			return;
		}
		WrapFileInfo kept = new WrapFileInfo();
		info.copyTo(kept);
		kept.size = data.length;
		entries.put(key, new Entry(kept, data));
		bytes += data.length;
		Iterator<Map.Entry<String, Entry>> it = entries.entrySet().iterator();
		// Evicts from the least recently used end; the new entry is last and at most a quarter of
		// the budget, so it stays.
		while (bytes > maxBytes && it.hasNext()) {
			bytes -= it.next().getValue().data.length;
			it.remove();
		}
	}

	/** A copy of the kept file with a new stream over its content, or null. */
	public synchronized WrapFileInfo get(String key) {
		Entry entry = key == null ? null : entries.get(key);
		if (entry == null) {
			return null;
		}
		CachedCopy copy = new CachedCopy(entry.info);
		entry.info.copyTo(copy);
		copy.size = entry.data.length;
		// Each copy reads the shared bytes through its own stream, so readers never move each
		// other's position.
		copy.inputStream = new ByteArrayInputStream(entry.data);
		return copy;
	}

	public synchronized void remove(String key) {
		Entry entry = key == null ? null : entries.remove(key);
		if (entry != null) {
			bytes -= entry.data.length;
		}
	}

	public synchronized void evictAll() {
		entries.clear();
		bytes = 0;
	}

	private static byte[] readKeeping(WrapFileInfo info) throws IOException {
		InputStream in = info.inputStream;
		if (in.markSupported()) {
			// No read limit, so reset can return to the start after the whole stream has been
			// read.
			in.mark(Integer.MAX_VALUE);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		byte[] data = out.toByteArray();
		if (in.markSupported()) {
			in.reset();
		} else {
			info.inputStream = new ByteArrayInputStream(data);
		}
		return data;
	}
}
