/*
 * Caches web resources in two disk pools, one for images and one for everything else, with
 * WVMemoryCache consulted before either. A caller asks isCacheEnabled, which uses the current mode
 * or the online rule set, and reads through getFromCache. On a miss or a stale entry it starts a
 * ResDownloader, whose response comes back through callback. A 304 there refreshes the expiry; a
 * 200 stores the body in memory and on disk. Every store is keyed by the MD5 hex of the URL, and
 * init must run first, since many methods return defaults or do nothing while fileCache is null.
 */
package android.taobao.windvane.cache;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.taobao.windvane.cache.config.CacheRule;
import android.taobao.windvane.cache.config.CacheRuleParser;
import android.taobao.windvane.connect.ConnResult;
import android.taobao.windvane.connect.ConnectManager;
import android.taobao.windvane.connect.HttpConnectListener;
import android.taobao.windvane.connect.ResDownloader;
import android.taobao.windvane.connect.WebListenerEx;
import android.taobao.windvane.connect.mtop.ApiUrlManager;
import android.taobao.windvane.file.FileManager;
import android.taobao.windvane.thread.WVThreadPool;
import android.taobao.windvane.util.CommonUtils;
import android.taobao.windvane.util.DigestUtils;
import android.taobao.windvane.util.TaoLog;
import android.taobao.windvane.util.WVUrlUtil;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web资源缓存管理类
 * 
 */
public class CacheManager implements WebListenerEx{
	
	/**
	 * Capacity passed to FileCacheFactory for the non-image pool; FileCache decides what the
	 * number limits.
	 */
	private final static int DEFAULT_CACHE_CAPACITY = 150;
	
	private final static int DEFAULT_IMAGE_CACHE_CAPACITY = 200;
	
	private final static String WEBCACHE_FOLDER = "wvcache";
	
	private final static String IMAGE_CACHE_FOLDER = "wvimage";
	
	/**
	 * Name of the JSON index entry inside the packaged zip; unPackRes reads it to map each URL to
	 * an entry name and encoding.
	 */
	private final static String RESOURCE_INFO = "yyz.config";
	/**
	 * 本地sdk包资源缓存能力tag
	 */
	public static final String LOCAL_CACHE_TAG = "_wvcrc=";
	
	/**
	 * Values 1, 2 and 4 are bit flags that isCacheEnabled accepts in any OR combination (1 to 7);
	 * 10 is handled as its own case that selects the rule-driven path.
	 */
	public class Mode{
		/**
		 * 不启用
		 */
		public static final int MODE_NONE = 0;
		/**
		 * 缓存js和css等资源
		 */
		public static final int MODE_JS_AND_CSS = 1;
		/**
		 * 缓存图片资源
		 */
		public static final int MODE_IMG = 2;
		/**
		 * 缓存html页面
		 */
		public static final int MODE_HTML = 4;		
		/**
		 * 线上模式，此配置下，缓存模式具体请看{@link CacheRuleParser}
		 */
		public static final int MODE_ONLINE = 10;
	}
	
	private static final String TAG = "CacheManager";
	
	private static CacheManager cacheManager;
	
	/**
	 * Either a Mode value or an OR of the flags; any other value makes isCacheEnabled return false
	 * unless the URL carries LOCAL_CACHE_TAG.
	 */
	private int mode;
	
	/**
	 * Both pools are created together in init, so a null fileCache doubles as the not-initialized
	 * signal checked throughout.
	 */
	private FileCache fileCache;
	
	private FileCache imagePool;
	
	/**
	 * Set before the config request is sent and cleared by its response handler, so updateConfig
	 * starts at most one download at a time.
	 */
	private boolean isDownRunning = false;
	
	private CacheRuleParser cacheRuleParser;
	
	/**
	 * Lazily created singleton; synchronized so concurrent first callers share one instance.
	 */
	public static synchronized CacheManager getInstance() {
		if (cacheManager == null) {
			cacheManager = new CacheManager();
		}
		return cacheManager;
	}
	
	private CacheManager() {}
	
	/**
	 * Uses the factory's default root directory (null) and the rule-driven online mode.
	 */
	public void init(Context context){
		init(context, null, Mode.MODE_ONLINE);
	}
	
	
	/**
	 * 初始化
	 * @param context
	 */
	public synchronized void init(Context context, String remoteRootDir, int cacheMode){
		if(context == null){
			throw new NullPointerException("CacheManager init error, context is null");
		}
		
		TaoLog.d(TAG, "start init.");
		long beginTime = System.currentTimeMillis();
		
		// Only the first call sets the mode and builds the parser and both pools; later calls just
		// log, so a different cacheMode or remoteRootDir is ignored afterwards and setMode must be
		// used to change the mode.
		if(fileCache == null){
			setMode(cacheMode);
			
			//初始化缓存规则解析模块
			cacheRuleParser = new CacheRuleParser((Application) context.getApplicationContext());
			//静态资源缓存池
			fileCache = FileCacheFactory.getInstance().createFileCache(remoteRootDir, WEBCACHE_FOLDER, DEFAULT_CACHE_CAPACITY, true);
			//图片缓存池
			imagePool = FileCacheFactory.getInstance().createFileCache(remoteRootDir, IMAGE_CACHE_FOLDER, DEFAULT_IMAGE_CACHE_CAPACITY, true);
		}
		
		if(TaoLog.getLogStatus()){
			long costTime = System.currentTimeMillis() - beginTime;
			TaoLog.d(TAG, "init finish. "+" cost time: " + costTime);
		}
	}
	
	/**
	 * Takes effect on the next isCacheEnabled call and also gates updateConfig and isLogEnabled.
	 */
	public void setMode(int mode){
		this.mode = mode;
	}

	/**
	 * 检查该url是否启用缓存
	 */
	public boolean isCacheEnabled(String url){
		// Checks run in order: null and data: URLs are never cached, a URL containing
		// LOCAL_CACHE_TAG is always cached whatever the mode, and only then does the mode decide.
		boolean isEnabled = false;
		
		if(url == null || url.startsWith("data:")){
			isEnabled = false;
			
		}  else if(url.contains(LOCAL_CACHE_TAG)) {
			//sdk自带本地缓存功能，不需要关注缓存模式
			isEnabled = true;
			
		}  else {
			// Example: mode 3 (JS_AND_CSS | IMG) accepts resource or image URLs, while mode 8, not
			// listed, falls to default and returns false.
			switch (mode) {
			case Mode.MODE_NONE:
				isEnabled = false;
				break;
			case Mode.MODE_JS_AND_CSS:
				isEnabled = WVUrlUtil.isRes(url);
				break;
			case Mode.MODE_IMG:
				isEnabled = WVUrlUtil.isImg(url);
				break;
			case Mode.MODE_HTML:
				isEnabled = WVUrlUtil.isHtml(url);
				break;
			case Mode.MODE_JS_AND_CSS | Mode.MODE_IMG:
				isEnabled = WVUrlUtil.isRes(url) || WVUrlUtil.isImg(url);
				break;
			case Mode.MODE_JS_AND_CSS | Mode.MODE_HTML:
				isEnabled = WVUrlUtil.isRes(url) || WVUrlUtil.isHtml(url);
				break;
			case Mode.MODE_IMG | Mode.MODE_HTML:
				isEnabled = WVUrlUtil.isImg(url) || WVUrlUtil.isHtml(url);
				break;
			case Mode.MODE_JS_AND_CSS | Mode.MODE_IMG | Mode.MODE_HTML:
				isEnabled = WVUrlUtil.isRes(url) || WVUrlUtil.isImg(url) || WVUrlUtil.isHtml(url);
				break;
			case Mode.MODE_ONLINE:
				// Enabled only when the parser exists, a rule set is loaded and not locked, and
				// some rule matches the URL.
				if(cacheRuleParser != null){
					CacheRule ruleConfig = cacheRuleParser.getCacheRule();
					if(ruleConfig != null && !ruleConfig.isLock()){
						CacheRule.RuleData data = cacheRuleParser.isMatched(url);
						isEnabled = data != null;
					}
				}
				break;
			default:
				break;
			}
		}
		
		return isEnabled;
	}
	
	/**
	 * 从缓存池获取缓存数据
	 */
	public WrapFileInfo getFromCache(String url){
		WrapFileInfo wrapInfo = null;
		
		// Lookup order is memory first, then the resource pool, then the image pool; before init
		// the result is always null.
		if(fileCache != null){
			// The same MD5 key is used by callback, writeToFile callers and removeCache, so all
			// stores agree on one URL.
			String fileName = DigestUtils.md5ToHex(url);
			wrapInfo = WVMemoryCache.getInstance().get(fileName);
			if(wrapInfo != null){
				if(TaoLog.getLogStatus()){
					TaoLog.d(TAG, "get cache from memory, url: "+url);
				}
				
			} else {
				// isImgCache and folderPath record which pool answered, so the stream is opened
				// from the right directory.
				FileInfo fileInfo = fileCache.getFileInfo(fileName);
				String folderPath = fileCache.getDirPath();
				boolean isImgCache = false;//是否为图片资源
				if (fileInfo == null) {
					fileInfo = imagePool.getFileInfo(fileName);
					folderPath = imagePool.getDirPath();
					isImgCache = true;
				}
				if (fileInfo != null) {
					wrapInfo = WrapFileInfo.wrap(fileInfo);
					wrapInfo.setMimeType(fileInfo.getMimeType());
					String sha256ToHex = fileInfo.getSha256ToHex();
					// Non-image entries with a stored SHA-256 are read wholly into memory and
					// re-hashed; an unreadable or mismatching file is deleted and null is
					// returned, so the caller sees a plain miss.
					if(!isImgCache && !TextUtils.isEmpty(sha256ToHex)){
						//非图片资源，安全校验，防止SDK本地文件篡改
						byte[] byteData = fileCache.read(fileName);
						if(byteData != null && sha256ToHex.equals(DigestUtils.sha256ToHex(byteData))){
							wrapInfo.inputStream = new ByteArrayInputStream(byteData);
							
						} else {
							fileCache.delete(fileName);//文件安全校验失败，删除该文件
							wrapInfo = null;
						}
						
					} else {
						try {
							// If the file is gone, the wrapper is still returned, but no stream is
							// set on it here; the failure is only logged.
							wrapInfo.inputStream = new CacheFileInputStream(folderPath + File.separator + fileName);
							
						} catch (FileNotFoundException e) {
							TaoLog.e(TAG, "getWrapFileInfo file not exist, file: "+fileName);
						}
					}
				}
			}
		}
		return wrapInfo;
	}
	
	/**
	 * 移除缓存
	 * @param url
	 */
	public void removeCache(final String url){
		// Returns at once; deletion runs on the thread pool and clears memory and both pools,
		// since the entry's pool is not known here.
		if(fileCache == null || url == null){
			return;
		}
		
		WVThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				String fileName = DigestUtils.md5ToHex(url);
				WVMemoryCache.getInstance().remove(fileName);
				fileCache.delete(fileName);
				imagePool.delete(fileName);
			}
		});
	}
	
	/**
	 * 下载资源
	 * @param url
	 * @param cacheWrapInfo 本地缓存信息，用于生成条件请求头
	 * @param pageUrl
	 */
	public void downloadResource(String url, WrapFileInfo cacheWrapInfo, final String pageUrl){
		// No lock object is passed, so callback stores the result without waking any reader.
		ResDownloader resDownloader = new ResDownloader(
				url, getRequestHeaders(cacheWrapInfo), CacheManager.this, null, pageUrl);
		
		WVThreadPool.getInstance().execute(resDownloader);
	}
	
	/**
	 * Returns at once with a wrapper whose stream is a CacheWrapperStream bound to lockObject; the
	 * download runs on the thread pool and callback calls lnotify on that same lock when it
	 * finishes. Needs init, because cacheRuleParser is dereferenced when the URL gives no MIME
	 * type.
	 */
	public WrapFileInfo syncGetFromCache(String url, WrapFileInfo cacheWrapInfo,
			String pageUrl, Handler cacheHandler){
		LockObject lockObject = new LockObject();
		String mime = WVUrlUtil.getMimeType(url);//url无法确定mime时，页面规则匹配的资源按html处理
		// A URL with no recognizable MIME type that matches a page rule (ispagerule 1) is served
		// as text/html.
		if(TextUtils.isEmpty(mime)){
			CacheRule.RuleData data = cacheRuleParser.isMatched(url);
			if(data != null && data.ispagerule==1){
				mime = "text/html";
			}
		}
		CacheWrapperStream cacheStream = new CacheWrapperStream(url, lockObject, pageUrl, cacheHandler);
		WrapFileInfo contentInfo = new WrapFileInfo();
		contentInfo.setMimeType(mime);
		contentInfo.setEncoding("utf-8");
		contentInfo.inputStream = cacheStream;
		
		WVThreadPool.getInstance().execute(new ResDownloader(
				url, getRequestHeaders(cacheWrapInfo), CacheManager.this, lockObject, pageUrl));
		return contentInfo;
	}
	
	/**
	 * 生成请求Header
	 * @param cacheWrapInfo
	 * @return
	 */
	private Map<String, String> getRequestHeaders(WrapFileInfo cacheWrapInfo){
		// Returns null when there is no cached entry, so the downloader sends a plain request.
		// Example: a cached entry with an ETag and lastModified 0 yields only If-None-Match.
		Map<String, String> requestHeader = null;
		if(cacheWrapInfo != null){
			requestHeader = new HashMap<String, String>();
			if(!TextUtils.isEmpty(cacheWrapInfo.getETag())){
				requestHeader.put("If-None-Match", cacheWrapInfo.getETag());
			}
			if(cacheWrapInfo.getLastModified() > 0){
				requestHeader.put("If-Modified-Since", CommonUtils.formatDate(cacheWrapInfo.getLastModified()));
			}
		}
		return requestHeader;
	}
	
	/**
	 * Images go to the image pool unhashed; other data gets its SHA-256 stored in fileInfo so
	 * getFromCache can verify it later. If hashing returns null, nothing is written and the result
	 * is false, as it is before init.
	 */
	public boolean writeToFile(final FileInfo fileInfo, final byte[] data){
		boolean result = false;
		if(fileCache != null){
			ByteBuffer byteBuffer = ByteBuffer.wrap(data);
			if(CommonUtils.isImage(fileInfo.getMimeType())){//图片资源写入
				result = imagePool.write( fileInfo, byteBuffer);
			} else {
				String sha256 = DigestUtils.sha256ToHex(data);
				if (sha256 != null) {
					fileInfo.setSha256ToHex(sha256);
					result = fileCache.write( fileInfo, byteBuffer);
				}
			}
		}
		return result;
	}
	
	/**
	 * Routes by the entry's MIME type, as writeToFile does, so a refreshed entry is saved to the
	 * pool that holds it.
	 */
	private void updateFileInfo(FileInfo fileInfo){
		if(fileCache != null){
			if(CommonUtils.isImage(fileInfo.getMimeType())){//图片资源
				imagePool.updateFileInfo(fileInfo);
				
			}else{
				fileCache.updateFileInfo(fileInfo);
			}
		}
	}

	@Override
	public void callback(byte[] data, Map<String, String> header, int cacheMiss,
			LockObject lockObject) {
		// Header names the downloader uses as lowercase keys; "url" holds the URL actually
		// fetched.
		final String url = "url";
		final String RESPONSE_CODE = "response-code";
		final String CACHE_CONTROL = "cache-control";
		final String LAST_MODIFIED = "last-modified";
		final String ETAG = "etag";
		final String CONTENT_TYPE = "content-type";
		// Only responses marked as a cache miss with headers are processed; anything else just
		// wakes a waiting reader.
		if(header != null && cacheMiss == 1){
			String accessUrl = header.get(url);
			String responseCode = header.get(RESPONSE_CODE);
			String cacheControl = header.get(CACHE_CONTROL);
			// diff is in milliseconds, as the 600000 fallback (600 s) shows. Example: with no
			// cache-control, expires = now + 600000, i.e. ten minutes.
			long diff = CommonUtils.parseMaxAge(cacheControl);
			if(diff <= 0){
				diff = 600000L;//600s
			}
			long expires = System.currentTimeMillis()+diff;//最大过期时见
			String fileName = DigestUtils.md5ToHex(accessUrl);
			//304资源更新过期时间
			if("304".equals(responseCode)){
				// A 304 carries no body, so only the expiry is extended, in memory and in
				// whichever pool holds the entry; MIME and other fields stay as stored.
				WrapFileInfo wrapFileInfo = WVMemoryCache.getInstance().get(fileName);//不同类型缓存，不能修改mime
				if(wrapFileInfo != null){
					wrapFileInfo.setExpireTime(expires);
				}
				
				FileInfo fileInfo = fileCache.getFileInfo(fileName);
				if (fileInfo == null) {
					fileInfo = imagePool.getFileInfo(fileName);
				}
				if (fileInfo != null) {
					fileInfo.setExpireTime(expires);
					updateFileInfo(fileInfo);
				}
				
			} else if("200".equals(responseCode) && data != null && data.length > 0){
			//更新到缓存池中
				String extHeader = header.get(CONTENT_TYPE);//content-type
				String lastHeader = header.get(LAST_MODIFIED);//last-modified
				String etagHeader = header.get(ETAG);
				
				// MIME type and charset come from content-type, and the charset defaults to utf-8;
				// last-modified is parsed so later requests can send If-Modified-Since.
				String mimeType = CommonUtils.parseMimeType(extHeader);
				String encoding = CommonUtils.parseCharset(extHeader);
				encoding = TextUtils.isEmpty(encoding) ? "utf-8" : encoding;
				long lastModified = CommonUtils.parseDate(lastHeader);

				WrapFileInfo fileInfo = new WrapFileInfo();
				fileInfo.setFileName(fileName);
				fileInfo.setMimeType(mimeType);
				fileInfo.setETag(etagHeader);
				fileInfo.setEncoding(encoding);
				fileInfo.setLastModified(lastModified);
				fileInfo.setExpireTime(expires);
				fileInfo.size = data.length;
				//更新到memory中
				fileInfo.inputStream = new ByteArrayInputStream(data);
				
				// When the memory cache is enabled, the waiter is woken right after the memory
				// put, before the slower disk write.
				if(WVMemoryCache.getInstance().isEnabled()){
					WVMemoryCache.getInstance().put(fileName, fileInfo);
					if(lockObject != null){
						lockObject.lnotify();
					}
				}
				//更新到本地磁盘中
				writeToFile( fileInfo, data);
			}
			
			// Notifies after any response code, so a reader waiting on a 404 or 500 is not left
			// blocked.
			if(lockObject != null){
				lockObject.lnotify();
			}
			
		} else if(lockObject != null){
			lockObject.lnotify();
		}
		
	}
	
	/**
	 * 解压包内的web资源
	 * @param context
	 */
	public void unPackRes(Context context, String resFileName){
		// Runs only after init, on API 11 or later, with a name, and while the marker file is
		// absent. The marker is created only after every index entry is processed without an
		// exception, so a failed run is retried next time.
		if(fileCache != null && Build.VERSION.SDK_INT >= 11 && resFileName != null){
			String rootPath = fileCache.getDirPath();
			File file = new File(rootPath, "webres_exist3.0.1");
			if(!file.exists()){
				InputStream in = null;
				ZipFile zf = null;
				ByteArrayOutputStream outStream = null;
				//临时zip文件，解析完成后删除
				File zipFile = new File(rootPath, resFileName);
				try {
					//将包资源添加到缓存池中，并更新到文件系统中
					int len;
					byte[] buffer = new byte[2048];
					in = context.getAssets().open(resFileName);
					
					if(TaoLog.getLogStatus()){
						TaoLog.d(TAG, "unPackRes tmpZipFile:"+zipFile.getAbsolutePath());
					}
					
					// The asset is copied to a temporary file because ZipFile needs a file path;
					// the copy is deleted in finally once the zip has been opened and closed.
					FileManager.copyFile(in, zipFile);
					if(in != null){
						in.close();
						in = null;
					}
				
					// The index is read fully as UTF-8 JSON; its "urlcache" object maps each URL
					// to an object with "name" (zip entry path) and "encoding".
					zf = new ZipFile(zipFile);
					//解析配置文件，放于内存中，资源最大过期时间为30天
					ZipEntry entry = zf.getEntry(RESOURCE_INFO);
					in = zf.getInputStream(entry);
					outStream = new ByteArrayOutputStream();
					if(in != null){
						while ((len = in.read(buffer, 0, 2048)) != -1) {
							outStream.write(buffer, 0, len);
						}
						in.close();
						in = null;
					}
					String jsonStr = new String(outStream.toByteArray(), "utf-8");
					JSONObject jsonObj = new JSONObject(jsonStr);
					JSONObject allUrlCacheObj = jsonObj.getJSONObject("urlcache");
					Iterator<?> it = allUrlCacheObj.keys();
					while (it.hasNext()) {
						String url = (String) it.next();
						JSONObject item = (JSONObject) allUrlCacheObj.get(url);
						FileInfo fileInfo = new FileInfo();
						fileInfo.setFileName(DigestUtils.md5ToHex(url));
						// 30L * 24 * 3600 * 1000 = 2,592,000,000 ms; the long literal keeps it
						// from overflowing int.
						fileInfo.setExpireTime(System.currentTimeMillis() + 30L*24*3600*1000);//30天
						fileInfo.setEncoding(item.optString("encoding"));
						FileInfo existFileInfo = fileCache.getFileInfo(fileInfo.getFileName());
						// An existing entry that already expires as late or later is kept, and the
						// packaged copy is skipped.
						if(existFileInfo != null && existFileInfo.getExpireTime() >= fileInfo.getExpireTime()){
							continue;
						}
						String path = item.getString("name");
						//写入到文件系统中
						entry = zf.getEntry(path);
						if(entry != null){
							// The buffer is reset so each entry's bytes are written without the
							// index or the previous entry.
							outStream.reset();
							in = zf.getInputStream(entry);
							if(in != null){
								while ((len = in.read(buffer, 0, 2048)) != -1) {
									outStream.write(buffer, 0, len);
								}
								in.close();
								in = null;
							}
							// Stored through writeToFile, so non-image entries get the SHA-256
							// that getFromCache later verifies.
							writeToFile(fileInfo, outStream.toByteArray());
						} else {
							if(TaoLog.getLogStatus()){
								TaoLog.d(TAG, "unPackRes file not exist:"+fileInfo.getFileName());
							}
						}
					}
					file.createNewFile();
					
				} catch (JSONException e) {
					TaoLog.e(TAG, "unPackRes file JSONException:"+e.getMessage());
					
				} catch (IOException e) {
					TaoLog.e(TAG, "unPackRes file IOException:"+e.getMessage());
				
				} finally{
					// Temp zip deletion sits inside this check, so it happens only when the
					// ZipFile was opened.
					if(zf != null){
						try {
							zf.close();
							zipFile.delete();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					if(in != null){
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					if(outStream != null){
						try {
							outStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}//finally
			}//file not exits
		}//fileCache != null && api >= 11
	}

	/**
	 * 下载资源配置文件
	 */
	public void updateConfig(boolean force){
		// Fetches only in online mode, when the parser reports an update is due (force is passed
		// to it), and while no other fetch is pending.
		if(cacheRuleParser != null && mode == Mode.MODE_ONLINE && cacheRuleParser.isNeedUpdate(force) && !isDownRunning){
			if(TaoLog.getLogStatus()){
				TaoLog.d(TAG, "doUpdateConfig");
			}
			isDownRunning = true;
			
			ConnectManager.getInstance().connect(ApiUrlManager.getCacheConfigUrl(), new HttpConnectListener() {
				@Override
				public void onFinish(Object data, int id) {
					handleConfigResponse((ConnResult)data, id);
				}
				
				public void handleConfigResponse(ConnResult connResult, int cacheCode){
					// isDownRunning is cleared on every path, including an empty result, so a
					// later call can fetch again.
					if(connResult != null && connResult.getByteData() != null){
						try {
							String cacheConfig = new String(connResult.getByteData(), "utf-8");
							if(TaoLog.getLogStatus()){
								TaoLog.d(TAG, "callback: Download cache rule. content="+cacheConfig);
							}
							// The parser receives the raw UTF-8 text and owns parsing and storing
							// of the rules.
							cacheRuleParser.setConfigData(cacheConfig);
							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							
						} finally{
							isDownRunning = false;
						}
					} else {
						isDownRunning = false;
					}
				}
			});
		}
	}
	
	/**
	 * 磁盘中清除所有缓存
	 */
	public void clearCache(Context context){
		// Clearing runs asynchronously on the thread pool and touches only the two disk pools;
		// WVMemoryCache entries stay.
		if(fileCache != null){
			try{
				WVThreadPool.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						fileCache.clear();
						imagePool.clear();
					}
				});
			} catch(Exception e){
				TaoLog.e(TAG, "WebView.clearCache :"+e.getMessage());
			}
		}
	}
	
	public boolean isLogEnabled(){
		boolean result = false;
		// Logging is controlled by the downloaded rules, so it is off outside online mode and
		// before init.
		if(fileCache != null && mode == Mode.MODE_ONLINE){
			result = cacheRuleParser.isLogOpen();
		}
		return result;
	}
	
	
	/**
	 * Default host pattern, compiled once on first use and then reused.
	 */
	private Pattern pattern = null;
	/*
	 * 判断url是否为可信域名
	 */
	public boolean isTrustedUrl(String url){
		// The rule config decides first: a non-negative value means trusted only if it is 1. A
		// negative value, or no init, falls through to the default host pattern.
		if (!TextUtils.isEmpty(url)){
			if(fileCache != null){
				// 优先从cache配置判断是否可信，其次使用默认域名正则
				int value = cacheRuleParser.isTrustedUrl(url);
				if(value >= 0){
					return value == 1;
				}
			}
			
			if(pattern == null){
				try {
					pattern = Pattern.compile("(.*\\.)?((taobao|tmall|juhuasuan|hitao|taobaocdn|alipay|etao|alibaba|aliyun|alimama|weibo|tanx|laiwang|alicdn|mmstat)\\.com|(tb|tbcdn|weibo)\\.cn|lwurl\\.to)");
				} catch (PatternSyntaxException e) {
					TaoLog.e(TAG, "compile default pattern error, (.*\\.)?((taobao|tmall|juhuasuan|hitao|taobaocdn|alipay|etao|alibaba|aliyun|alimama|weibo|tanx|laiwang|alicdn|mmstat)\\.com|(tb|tbcdn|weibo)\\.cn|lwurl\\.to)");
				}
			}
			
			Uri uri = Uri.parse(url);
			Matcher m;
			
			String protocol = uri.getScheme();
			// Only http and https URLs are checked, and matches() requires the whole host to fit,
			// allowing any subdomain prefix before a listed domain.
			if (pattern != null && (("http".equals(protocol) || "https".equals(protocol)))) {
				m = pattern.matcher(uri.getHost());
				if (m.matches()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null before init.
	 */
	public String getCacheDir(boolean isImg){
		String dirPath = null;
		if(fileCache != null){
			if(isImg){
				dirPath = imagePool.getDirPath();
			} else {
				dirPath = fileCache.getDirPath();
			}
		}
		return dirPath;
	}
	
	/**
	 * Reports true before init, and afterwards whatever the resource pool reports.
	 */
	public boolean isSDCard(){
		boolean isSd = true;
		if(fileCache != null){
			isSd = fileCache.isSdcard();
		}
		return isSd;
	}
	
}
