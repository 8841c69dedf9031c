// Stand-in for the Taobao image pool (com.taobao.tao.imagepool.ImagePool): loads images over HTTP
// on its own worker threads for the groups that ask for them (ImageGroupBase.scheduleNext, by
// group priority), keeps the downloaded bytes in a file cache and the decoded bitmaps in a memory
// cache by URL, limited to setMaxMemory bytes.
package com.taobao.tao.imagepool;

import android.content.Context;
import android.content.res.Resources;
import android.taobao.util.TaoLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ImagePool {
	private static final String TAG = "TaoSdk.ImgPool";
	private static final int WORKER_COUNT = 3;
	/** A URL that fails this many times in a row is reported as failed for good. */
	private static final int MAX_TRIES = 3;
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	private static ImagePool sInstance;

	private final Object mLock = new Object();
	private Context mContext;
	private File mCacheDir;
	private Pattern mStrategyPattern;
	private IImageQualityStrategy mStrategy;
	private int mMaxMemory = 4 * 1024 * 1024;
	private int mUsedMemory = 0;
	/** Loaded handlers by URL, least recently used first. */
	private final LinkedHashMap<String, ImageHandler> mCache = new LinkedHashMap<String, ImageHandler>(16, 0.75f, true);
	/** The registered groups and their current priorities. */
	private final LinkedHashMap<ImageGroupBase, Integer> mGroups = new LinkedHashMap<ImageGroupBase, Integer>();
	private final HashSet<String> mLoading = new HashSet<String>();
	private final HashSet<String> mCanceled = new HashSet<String>();
	private final HashMap<String, Integer> mFailures = new HashMap<String, Integer>();
	private final ImagePoolPrinter mPrinter = new ImagePoolPrinter();
	/** Counts every change that may give the workers new work. */
	private int mWakeCount = 0;
	private boolean mWorkersStarted = false;

	public static synchronized ImagePool instance() {
		if (sInstance == null) {
			sInstance = new ImagePool();
		}
		return sInstance;
	}

	/**
	 * Sets the context (resources for the drawables, cache folder), the file cache's folder name
	 * under the app's cache dir, and the pattern of the URLs that go through the image quality
	 * strategy. Calling it again only sets them anew.
	 */
	public void Init(Context context, String name, String strategyUrlPattern) {
		synchronized (mLock) {
			mContext = context;
			mCacheDir = new File(context.getCacheDir(), name);
			mCacheDir.mkdirs();
			mStrategyPattern = strategyUrlPattern == null ? null : Pattern.compile(strategyUrlPattern);
		}
	}

	public void setImageQualityStrategy(IImageQualityStrategy strategy) {
		synchronized (mLock) {
			mStrategy = strategy;
		}
	}

	/** The memory cache's limit in bytes; uncounted handlers leave the cache to fit it. */
	public void setMaxMemory(int bytes) {
		synchronized (mLock) {
			mMaxMemory = bytes;
			trim();
		}
	}

	public ImagePoolPrinter getDebugPrinter() {
		return mPrinter;
	}

	/** Recycles every bitmap in the memory cache and empties it, counted handlers included. */
	public void ForceBitmapRecycleAll() {
		synchronized (mLock) {
			for (ImageHandler ih : mCache.values()) {
				ih.recycle();
			}
			mCache.clear();
			mUsedMemory = 0;
		}
	}

	/** Drops the uncounted handlers of that cache policy from the memory cache. */
	public void clearCache(int cachePolicy) {
		synchronized (mLock) {
			Iterator<ImageHandler> it = mCache.values().iterator();
			while (it.hasNext()) {
				ImageHandler ih = it.next();
				if (ih.mRefCount == 0 && ih.getCachePolicy() == cachePolicy) {
					mUsedMemory -= ih.size();
					it.remove();
				}
			}
		}
	}

	/** The loaded handler of the URL from the memory cache, counted until released; else null. */
	public ImageHandler getImageHandlerInMemory(String url) {
		synchronized (mLock) {
			ImageHandler ih = mCache.get(url);
			if (ih != null) {
				ih.mRefCount++;
			}
			return ih;
		}
	}

	/**
	 * The loaded handler of the URL, counted until released: from the memory cache, else decoded
	 * from the file cache (with creator when given). Null when the image was never downloaded.
	 */
	public ImageHandler getImageHandler(String url, int cachePolicy, BitmapCreator creator) {
		ImageHandler ih = getImageHandlerInMemory(url);
		if (ih != null) {
			return ih;
		}
		byte[] data = readFile(cacheFile(fetchUrl(url)));
		if (data == null) {
			return null;
		}
		ih = _createImageHandler(url, cachePolicy, creator);
		if (!ih.decode(data)) {
			return null;
		}
		synchronized (mLock) {
			ih = put(ih);
			ih.mRefCount++;
			return ih;
		}
	}

	/** Gives back a handler from getImageHandler/getImageHandlerInMemory. */
	public void releaseImageHandler(ImageHandler ih) {
		synchronized (mLock) {
			if (ih.mRefCount > 0) {
				ih.mRefCount--;
			}
			trim();
		}
	}

	/** A new, not yet loaded handler for a group to schedule (ScheduleInfo.ih). */
	public ImageHandler _createImageHandler(String url, int cachePolicy) {
		return _createImageHandler(url, cachePolicy, null);
	}

	public ImageHandler _createImageHandler(String url, int cachePolicy, BitmapCreator creator) {
		Resources res;
		synchronized (mLock) {
			res = mContext != null ? mContext.getResources() : null;
		}
		return new ImageHandler(url, cachePolicy, creator, res);
	}

	/** A running download of the URL stops and is not reported. */
	public void cancelLoad(String url) {
		synchronized (mLock) {
			if (mLoading.contains(url)) {
				mCanceled.add(url);
			}
		}
	}

	void addGroup(ImageGroupBase group, int priority) {
		synchronized (mLock) {
			mGroups.put(group, priority);
			startWorkers();
			wake();
		}
	}

	public void removeGroup(ImageGroupBase group) {
		synchronized (mLock) {
			mGroups.remove(group);
		}
	}

	/** The group now loads at newPriority; the workers look for work again. */
	public void groupPriorityChanged(ImageGroupBase group, int oldPriority, int newPriority) {
		synchronized (mLock) {
			if (mGroups.containsKey(group)) {
				mGroups.put(group, newPriority);
			}
			wake();
		}
	}

	private void wake() {
		mWakeCount++;
		mLock.notifyAll();
	}

	private void startWorkers() {
		if (mWorkersStarted) {
			return;
		}
		mWorkersStarted = true;
		for (int i = 0; i < WORKER_COUNT; i++) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					work();
				}
			}, "ImagePool-" + i);
			t.setDaemon(true);
			t.start();
		}
	}

	private void work() {
		while (true) {
			ImageGroupBase group = null;
			ScheduleInfo info = null;
			int seen;
			List<ImageGroupBase> groups;
			synchronized (mLock) {
				seen = mWakeCount;
				groups = groupsByPriority();
			}
			// Groups are asked outside the lock: they take their own locks and call back in.
			for (ImageGroupBase g : groups) {
				info = g.scheduleNext();
				if (info != null && info.ih != null) {
					group = g;
					break;
				}
			}
			if (group != null) {
				load(group, info);
			} else {
				synchronized (mLock) {
					while (mWakeCount == seen) {
						try {
							mLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		}
	}

	private List<ImageGroupBase> groupsByPriority() {
		final HashMap<ImageGroupBase, Integer> priorities = new HashMap<ImageGroupBase, Integer>(mGroups);
		List<ImageGroupBase> groups = new ArrayList<ImageGroupBase>(mGroups.keySet());
		Collections.sort(groups, new Comparator<ImageGroupBase>() {
			@Override
			public int compare(ImageGroupBase a, ImageGroupBase b) {
				return priorities.get(a) - priorities.get(b);
			}
		});
		return groups;
	}

	/** Loads one scheduled image and reports it to the group's listener. */
	private void load(ImageGroupBase group, ScheduleInfo info) {
		ImageHandler ih = info.ih;
		String url = ih.getUrl();
		boolean cached;
		synchronized (mLock) {
			cached = mCache.containsKey(url);
			if (!cached) {
				mLoading.add(url);
			}
		}
		// Listeners are called outside the lock: they take their own locks and call back in.
		if (cached) {
			feed(group, ImageGroupListener.RES_OK, url, info.index);
			return;
		}
		int res;
		try {
			String fetchUrl = fetchUrl(url);
			File file = cacheFile(fetchUrl);
			byte[] data = readFile(file);
			if (data == null) {
				data = download(group, url, fetchUrl, info.index);
				if (data != null) {
					writeFile(file, data);
				}
			}
			if (data == null) {
				res = ImageGroupListener.RES_FAIL_NO_REPEAT;
			} else if (ih.decode(data)) {
				synchronized (mLock) {
					put(ih);
				}
				res = ImageGroupListener.RES_OK;
			} else {
				TaoLog.Logw(TAG, "not an image: " + url);
				if (file != null) {
					file.delete();
				}
				res = ImageGroupListener.RES_FAIL_NO_REPEAT;
			}
		} catch (IOException e) {
			TaoLog.Logw(TAG, "load failed: " + url + " " + e);
			res = ImageGroupListener.RES_FAIL;
		}
		boolean canceled;
		synchronized (mLock) {
			mLoading.remove(url);
			canceled = mCanceled.remove(url);
			if (res == ImageGroupListener.RES_FAIL) {
				Integer tries = mFailures.get(url);
				int n = tries == null ? 1 : tries + 1;
				if (n >= MAX_TRIES) {
					mFailures.remove(url);
					res = ImageGroupListener.RES_FAIL_NO_REPEAT;
				} else {
					mFailures.put(url, n);
				}
			} else {
				mFailures.remove(url);
			}
		}
		if (!canceled) {
			feed(group, res, url, info.index);
		}
	}

	private void feed(ImageGroupBase group, int res, String url, int index) {
		ImageGroupListener listener = group.getImageListener();
		if (listener != null) {
			listener.feedImage(res, url, index);
		}
	}

	/**
	 * GETs the image; null when the server answers other than 200 or the load was canceled. An
	 * IOException means the load may work another time.
	 */
	private byte[] download(ImageGroupBase group, String url, String fetchUrl, int index) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(fetchUrl).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				TaoLog.Logw(TAG, "HTTP " + code + ": " + fetchUrl);
				if (code >= 500) {
					throw new IOException("HTTP " + code);
				}
				return null;
			}
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream(total > 0 ? total : 8192);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					synchronized (mLock) {
						if (mCanceled.contains(url)) {
							return null;
						}
					}
					out.write(buf, 0, n);
					ImageGroupListener listener = group.getImageListener();
					if (listener != null) {
						listener.onProgress(group.getGroupName(), out.size(), total, url, index);
					}
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** The URL to fetch: the strategy decides for the URLs that match the Init pattern. */
	private String fetchUrl(String url) {
		IImageQualityStrategy strategy;
		Pattern pattern;
		synchronized (mLock) {
			strategy = mStrategy;
			pattern = mStrategyPattern;
		}
		if (strategy != null && pattern != null && pattern.matcher(url).matches()) {
			return strategy.decideUrl(url);
		}
		return url;
	}

	/** Adds a loaded handler unless the URL is cached already; returns the cached one. Holds mLock. */
	private ImageHandler put(ImageHandler ih) {
		ImageHandler old = mCache.get(ih.getUrl());
		if (old != null) {
			return old;
		}
		mCache.put(ih.getUrl(), ih);
		mUsedMemory += ih.size();
		trim();
		return ih;
	}

	/** Drops uncounted handlers, least recently used first, until the cache fits. Holds mLock. */
	private void trim() {
		Iterator<Map.Entry<String, ImageHandler>> it = mCache.entrySet().iterator();
		while (mUsedMemory > mMaxMemory && it.hasNext()) {
			ImageHandler ih = it.next().getValue();
			if (ih.mRefCount == 0) {
				mUsedMemory -= ih.size();
				it.remove();
			}
		}
	}

	private File cacheFile(String fetchUrl) {
		File dir;
		synchronized (mLock) {
			dir = mCacheDir;
		}
		if (dir == null) {
			return null;
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(fetchUrl.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return new File(dir, sb.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readFile(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			TaoLog.Logw(TAG, "cache read failed: " + file + " " + e);
			return null;
		}
	}

	/** Writes through a temporary file, so a reader never sees half an image. */
	private static void writeFile(File file, byte[] data) {
		if (file == null) {
			return;
		}
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			TaoLog.Logw(TAG, "cache write failed: " + file + " " + e);
			tmp.delete();
		}
	}
}
