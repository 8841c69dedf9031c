package android.taobao.windvane.cache;

import android.os.Handler;
import android.taobao.windvane.util.DigestUtils;
import android.taobao.windvane.util.TaoLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The body of a resource that is being downloaded for the cache (CacheManager.syncGetFromCache).
 * Its first read waits on the lock until the download was handed to CacheManager.callback, then
 * streams the cached copy; a failed download, or one that left nothing in the cache, reads as
 * empty.
 */
public class CacheWrapperStream extends InputStream {
	private static final String TAG = "CacheWrapperStream";

	private final String url;
	private final LockObject lock;
	private final String pageUrl;
	private InputStream delegate;

	/**
	 * @param pageUrl the page the resource belongs to (for the log)
	 * @param handler the web view's handler (not needed by this stream)
	 */
	public CacheWrapperStream(String url, LockObject lock, String pageUrl, Handler handler) {
		this.url = url;
		this.lock = lock;
		this.pageUrl = pageUrl;
	}

	/**
	 * Synchronized, so only one thread waits on the lock and picks the delegate.
	 */
	private synchronized InputStream delegate() {
		if (delegate == null) {
			// Blocks the reading thread until the download is handed over; result -1 skips the
			// lookups.
			lock.lwait();
			WrapFileInfo info = null;
			if (lock.result != -1) {
				// The memory cache is tried first, keyed by the MD5 hex of the URL, then the file
				// cache.
				info = WVMemoryCache.getInstance().get(DigestUtils.md5ToHex(url));
				if (info == null) {
					info = CacheManager.getInstance().getFromCache(url);
				}
			}
			if (info != null && info.inputStream != null) {
				delegate = info.inputStream;
			} else {
				TaoLog.w(TAG, "no content for " + url + " of page " + pageUrl);
				// An empty stream, so readers get end of data rather than null.
				delegate = new ByteArrayInputStream(new byte[0]);
			}
		}
		return delegate;
	}

	@Override
	public int read() throws IOException {
		return delegate().read();
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		return delegate().read(buffer, offset, count);
	}

	@Override
	public int available() throws IOException {
		return delegate().available();
	}

	@Override
	public void close() throws IOException {
		InputStream in;
		synchronized (this) {
			in = delegate;
		}
		// Before the first read nothing is open, so close does nothing.
		if (in != null) {
			in.close();
		}
	}
}
