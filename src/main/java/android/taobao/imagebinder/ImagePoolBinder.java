/*
 * Connects the shared ImagePool to ImageViews through an inner ImageGroupImp, which the pool asks
 * for work and reports results to. downloadImg appends URLs to mUrlsToLoad, with an optional
 * BitmapCreator kept in mMapUrlToCreator. scheduleNext hands queued URLs out one at a time by
 * advancing mDownloadIndex. feedImage drops URLs that succeeded and re-queues most failures at the
 * tail. Pausing drops the group to priority 2 and sets mIsPaused, which stops scheduleNext and
 * makes setImageDrawableDelay park view/url pairs until resumeDownload replays them. mUrlsToLoad
 * and mDownloadIndex are only changed while holding the mUrlsToLoad lock.
 */
package android.taobao.imagebinder;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.taobao.util.TaoLog;
import android.widget.ImageView;

import com.taobao.tao.imagepool.BitmapConvertor;
import com.taobao.tao.imagepool.BitmapCreator;
import com.taobao.tao.imagepool.ImageGroupBase;
import com.taobao.tao.imagepool.ImageHandler;
import com.taobao.tao.imagepool.ImagePool;
import com.taobao.tao.imagepool.ImagePoolPrinter;
import com.taobao.tao.imagepool.ScheduleInfo;
import com.taobao.tao.imagepool.utility.TBDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImagePoolBinder extends ImageBinder {
	/**
	 * Created in every constructor; the ImageGroupImp constructor calls start(), so the group is
	 * live as soon as the binder exists.
	 */
	private ImageGroupImp mImageGroup;
	
	/**
	 * Used for the pool lookup in getDrawable; the group keeps its own copy from the same
	 * constructor argument.
	 */
	private int mCachePolicy;
	
	/**
	 * 和url相关的BitmapCreator
	 * ImagePool 只帮忙保存， 具体的操作需要自己定义
	 */
	private Map<String, BitmapCreator> mMapUrlToCreator = new HashMap<String, BitmapCreator>();
	
	/**
	 * 当前图片下载位置
	 */
	private int mDownloadIndex = 0;
	
	/**
	 * 图片下载管理是否处于暂停状态
	 */
	private boolean mIsPaused = false;
	
	/**
	 * Pending bindings while paused, keyed by view, so a later URL for the same view replaces the
	 * earlier one and only the newest is applied on resume.
	 */
	private ConcurrentHashMap<ImageView, String> mUrlContainer = new ConcurrentHashMap<ImageView, String>(16);
	
	/**
	 * URLs whose host differs from one fixed host, collected only while the pool has a debug
	 * printer; destroy prints them and empties the list.
	 */
	private ArrayList<String> mGwAlicdnCom = new ArrayList<String>();
	
	/**
	 * 要下载的图片的URL
	 */
	private ArrayList<String> mUrlsToLoad = new ArrayList<String>();
	
	public ImagePoolBinder(int channel, String sGroupName, 
			Application application, int priority, int cache_type) {
		super(channel, application);
		
		mCachePolicy = cache_type;
		
		mImageGroup = new ImageGroupImp(sGroupName, application, priority, cache_type);
	}
	
	public ImagePoolBinder(int channel, String sGroupName, 
			Application application, int priority, int cache_type,
			BitmapConvertor cvt) {
		super(channel, application, cvt);
		
		mCachePolicy = cache_type;
		
		mImageGroup = new ImageGroupImp(sGroupName, application, priority, cache_type);
	}
	
	public ImagePoolBinder(String sGroupName, 
			Application application, int priority, int cache_type,
			BitmapConvertor cvt) {
		super(0, application, cvt);
		
		mCachePolicy = cache_type;
		
		mImageGroup = new ImageGroupImp(sGroupName, application, priority, cache_type);
	}
	
	public ImagePoolBinder(String sGroupName, 
			Application application, int priority, int cache_type) {
		// Delegates with a null convertor, which in turn uses channel 0.
		this (sGroupName, application, priority, cache_type, null);
	}
	
	
	
	@Override
	protected Drawable getDrawableInMem(String url) {
		Drawable d = null;
		
		// Memory-only lookup: null means the image is not cached, and nothing is downloaded here.
		ImageHandler ih = ImagePool.instance().getImageHandlerInMemory(url);
		if (ih != null){
			d = (BitmapDrawable)ih.getDrawable();
		}
		
		return d;
	}
	
	@Override
	protected void releaseDrawable(Drawable d) {
		if (d != null) {
			// The cast expects drawables handed out by the pool; the handler is given back to the
			// pool through releaseImageHandler.
			TBDrawable bmpd = (TBDrawable) d;
			
			ImageHandler ih = bmpd.getImageHandler();
			if (ih != null) {
				ImagePool.instance().releaseImageHandler(ih);
			}else {
				TaoLog.Loge("TaoSdk.ImgPool", "releaseDrawable not released");
			}
			
		}
	}

	@Override
	protected BitmapDrawable getDrawable(String url) {
		BitmapDrawable bitmapdrawable = null;
		
		// The creator is null for URLs queued without one, and the pool is then called with a null
		// creator.
		ImageHandler ih = ImagePool.instance().getImageHandler(url, 
																mCachePolicy, 
																mMapUrlToCreator.get(url));
		
		if (ih != null){
			if (mConvertor != null) {
				bitmapdrawable = (BitmapDrawable) ih.getDrawable(mConvertor);
			}else {
				bitmapdrawable = (BitmapDrawable) ih.getDrawable();
			}
		}
		
		//防止获取到回收的bitmap
		if (bitmapdrawable == null 
				|| (bitmapdrawable.getBitmap() == null) 
				|| (bitmapdrawable != null && bitmapdrawable.getBitmap().isRecycled())) {
			
			// A missing or recycled bitmap is reported as no drawable, so callers never draw a
			// recycled bitmap.
			TaoLog.Logw("TaoSdk.ImgPool", "getImageHandler return a recycled drawable! ");
			bitmapdrawable = null;
		}
		
		return bitmapdrawable;
	}

	@Override
	public boolean setImageDrawableDelay(String url, ImageView view) {
		boolean ret = false;
		
		if (mIsPaused == false) {
			// A parked URL for this view is dropped first, so a later resume cannot overwrite this
			// newer binding with a stale one.
			mUrlContainer.remove(view);
			ret = setImageDrawable(url, view);
		}else {
			mUrlContainer.put(view, url);
			// The view is blanked while it waits, and false tells the caller nothing was bound
			// yet.
			view.setImageDrawable(null);
			ret = false;
		}
		
		return ret;
	}
	/**
	 * 暂停加载
	 */
	@Override
	public void pauseDownload() {
		mImageGroup.pause();
	}
	
	/**
	 * 恢复加载
	 */
	@Override
	public void resumeDownload() {
		// mImageGroup.resume() clears mIsPaused, so the parked pairs below are replayed straight
		// away.
		mImageGroup.resume();
		
		if (mIsPaused == false) {
			for (Map.Entry<ImageView, String> entry : mUrlContainer.entrySet()) {
				ImageView v = entry.getKey();
				String url = entry.getValue();
				setImageDrawable(url, v);
			}
			// Emptied after the replay so the same pairs are not bound again on the next resume.
			mUrlContainer.clear();
		}
	}

	@Override
	protected void downloadImg(String url) {
		downloadImg(url, null);
	}
	
	@Override
	protected void downloadImg(String url, BitmapCreator bc) {
		synchronized (mUrlsToLoad) {
			// Duplicates are not checked, so the same URL can be queued twice; a creator is stored
			// only when given, which leaves an earlier creator for that URL in place.
			mUrlsToLoad.add(url);
			if (bc != null) {
				mMapUrlToCreator.put(url, bc);
			}
			
		}
		
		if (mIsPaused == false) {
			// Restores the group's priority and replays parked views whenever a URL is queued
			// while running.
			resumeDownload();
		}
		
		//只有不是gw.alicdn.com的域名才加入统计队列
		ImagePoolPrinter printer = ImagePool.instance().getDebugPrinter();
		if (printer != null) {
			Uri u = Uri.parse(url);
			String host = u.getHost();
			// getHost() is null for URLs without a host, and null never equals the string, so such
			// URLs are collected too.
			if (!"gw.alicdn.com".equals(host))
				mGwAlicdnCom.add(url);
		}
		
	}
	
	@Override
	public void destroy() {
		mImageGroup.destroy();
		mUrlContainer.clear();
		
		recycle();
		
		ImagePoolPrinter printer = ImagePool.instance().getDebugPrinter();
		if (printer != null && mGwAlicdnCom.size() > 0) {		
			// Two header entries, a label and the group name, are put in front before the list
			// goes to printExt; this happens only when the list is non-empty.
			mGwAlicdnCom.add(0, "Image_Host");//头部注明用户数据类型
			mGwAlicdnCom.add(1, mImageGroup.getGroupName());
			
			printer.printExt(mGwAlicdnCom.toArray(new String[mGwAlicdnCom.size()]));
			mGwAlicdnCom.clear();
		}
	}

	public class ImageGroupImp extends ImageGroupBase {
		public ImageGroupImp(String sGroupName, 
				Application application, int priority, int cache_type){
			super(sGroupName, application, priority, cache_type);
			
			// The group is its own listener, so the pool's result and progress callbacks arrive in
			// feedImage and onProgress below.
			setImageListener(this); 
			start();
		}

		@Override
		public void pause() {
			// Priority 2 stands in while paused; resume swaps back to m_priority.
			ImagePool.instance().groupPriorityChanged(this, m_priority, 2);
			mIsPaused = true;
		}

		@Override
		public void resume() {
			ImagePool.instance().groupPriorityChanged(this, 2, m_priority);
			mIsPaused = false;
		}

		@Override
		public void destroy() {
			// Setting mIsPaused first makes scheduleNext return null while the group is being torn
			// down.
			mIsPaused = true;
			clear();
			setImageListener(null);
			ImagePool.instance().removeGroup(this);
		}

		@Override
		public void deleteImage(String URI) {
		}

		@Override
		public void clear() {
			// The pool cache is cleared only for cache policy 0; other policies keep their cache.
			if (mImageGroup.getCachePolicy() == 0) {
				ImagePool.instance().clearCache(0);
			}
		}

		@Override
		public void setURIList(ArrayList list) {
		}

		@Override
		public void appendList(ArrayList list) {
		}

		@Override
		public void appendURIList(ArrayList list) {
		}
		
		@Override
		public ScheduleInfo scheduleNext() {
			// Returns null while paused or once every queued URL has been handed out.
			if (mIsPaused == false) {
				
				synchronized (mUrlsToLoad) {
					int size = mUrlsToLoad.size();
					// Example: queue [a,b,c] with index 1 returns b and leaves the index at 2;
					// null entries are skipped and the loop continues.
					while(mDownloadIndex < size){
						try {
							String url = mUrlsToLoad.get(mDownloadIndex);
							
							mDownloadIndex++;
							
							TaoLog.Logd("ImagePoolBinder", "get url to download:"+this.toString()+url);
							if (url != null) {
								ScheduleInfo info = new ScheduleInfo();
								// Holds the position after the increment, so the first URL gets
								// index 1.
								info.index = mDownloadIndex;
								
								//测试Url 是否在需要特殊处理的BitmapCreator URL map中
								//如果在，就使用对应的BitmapCreator
								if (url != null && mMapUrlToCreator != null && 
										mMapUrlToCreator.get(url) != null) 
								{
									info.ih = ImagePool.instance()._createImageHandler(url, 
											m_cachePolicy, mMapUrlToCreator.get(url));
									if (info.ih != null) {
										info.ih.setViewTag(getGroupName());
									}
								}else {
									info.ih = ImagePool.instance()._createImageHandler(url, m_cachePolicy);
									if (info.ih != null) {
										info.ih.setViewTag(getGroupName());
									}
								}
								
								return info;
							}
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
							return null;
						}	
					}
				}
			} 

			return null;
		}

		@Override
		public void feedImage(int res, String URI, int index) {
			// On success the URL leaves the queue before listeners hear of it.
			if (res == RES_OK) {
				TaoLog.Logd("ImagePoolBinder", "downloadSuccess:"+URI);
				
				synchronized (mUrlsToLoad) {
					removeDownloadUrl(URI);
				}
				
				ImagePoolBinder.this.onImageDownloaded(URI, index);
			}else {
				TaoLog.Logd("ImagePoolBinder", "downloadFailed:"+URI);
				
				synchronized (mUrlsToLoad) {
					// Example: queue [a,b,c] with index 2, b fails at location 1, so the index
					// drops to 1; removing b gives [a,c], re-adding gives [a,c,b], and c is
					// scheduled next, then b.
					int location = mUrlsToLoad.indexOf(URI);
					if (location < mDownloadIndex && location != -1) {
						mDownloadIndex--;
					}

					try {
						// For a URI no longer queued, location is -1 and remove throws; the
						// exception is caught, so the URI is neither retried nor reported as
						// failed.
						mUrlsToLoad.remove(location);
						// RES_FAIL_NO_REPEAT drops the URL and reports the failure; any other
						// failure code retries it at the tail.
						if (res != RES_FAIL_NO_REPEAT) {
							mUrlsToLoad.add(URI);
						}
						else
						{
							TaoLog.Logd("ImagePoolBinder", "FAIL_NO_REPEAT:"+URI);
							ImagePoolBinder.this.onImageDownloadedFailed(URI, index);
						}
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				
				}
				
				// Restores the group priority after a failure, unless the binder is paused.
				if (mIsPaused == false) {
					resume();
				}
			}
		}
		
		@Override
		public void setHandlerList(ArrayList list) {			
		}
		
		@Override
		public boolean setActiveWindow(int first, int count) {
			// Always accepts the window; it has no effect here.
			return true;
		}
		
		@Override
		public void onProgress(String sGroup, int loaded, int total, String URI, int index) {		
			// The group name is not passed on, only the URL and the byte counts.
			onImageProgress(URI, loaded, total);
		}

	}
	
	@Override
	protected void cancelDownload(String url) {
	    TaoLog.Logd("ImagePoolBinder", "cancelDownload:" + url);
		// The pool load is cancelled before the URL leaves the local queue.
		ImagePool.instance().cancelLoad(url);
		synchronized (mUrlsToLoad) {
			removeDownloadUrl(url);
		}
		
	}

	/**
	 * mDownloadIndex有可能被ImageGroup多个线程操作所以
	 */
	private void removeDownloadUrl(String url) {
		// Callers must hold the mUrlsToLoad lock. The index drops only when the removed entry was
		// already handed out, so the next waiting URL keeps its turn: [a,b,c] with index 2,
		// removing a gives [b,c] with index 1, so c is still next. Only the first copy of a
		// duplicate is removed.
		int location = mUrlsToLoad.indexOf(url);
		if (location < mDownloadIndex && location != -1) {
			mDownloadIndex--;
		}

		if (location != -1) {
			try {
				mUrlsToLoad.remove(location);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void clearCache() {
		// Same rule as ImageGroupImp.clear: only cache policy 0 clears the pool cache.
		if (mImageGroup.getCachePolicy() == 0) {
			ImagePool.instance().clearCache(0);
		}
	}


	@Override
	public void stop() {
		// Downloads are paused before the images are flushed to the cache.
		pauseDownload();
		flushImg2Cache(true);
	}

	@Override
	public void resume() {
		resumeDownload();
		// Downloads resume before the cache is flushed back to the images.
		flushCache2Img();
	}
}
