/*
 * Binds images fetched by URL to the foreground of ImageViews or the background of any View,
 * always on the main thread. Each bound view maps to either a URL String (still loading, or
 * flushed away in GPU mode) or a DrawableProxy (image attached). Subclasses supply caching,
 * downloading and cancelling through the abstract hooks, and report results through
 * onImageDownloaded, onImageDownloadedFailed and onImageProgress. Those calls post messages to a
 * main-looper handler, whose handleMessage binds the result to every view still waiting on that
 * URL. setDrawable, recycle and flushImg2Cache throw CalledFromWrongThreadException when called
 * off the main thread.
 */
package android.taobao.imagebinder;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.util.CalledFromWrongThreadException;
import android.taobao.util.SafeHandler;
import android.taobao.util.TaoLog;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.taobao.tao.imagepool.BitmapConvertor;
import com.taobao.tao.imagepool.BitmapCreator;
import com.taobao.tao.imagepool.ImagePool;
import com.taobao.tao.imagepool.utility.TBDrawable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Abstract base whose Handler.Callback side receives the update messages that the download
 * callbacks post to the main looper.
 */
public abstract class ImageBinder implements Handler.Callback{
	/**
	 * System property read through reflection by flushImg2Cache(true) to set mForceGPU.
	 */
	private static final String HARDWARE_UI_PROPERTY = "persist.sys.ui.hw";
	
	/**
	 * Consecutive message codes 1001, 1002 and 1003, dispatched in handleMessage.
	 */
	private static final int UPDATE_IMG = 1001;
	private static final int UPDATE_PROGRESS = UPDATE_IMG + 1;
	private static final int UPDATE_IMG_FAILED = UPDATE_PROGRESS + 1;
	
	/**
	 * Per-index delay in milliseconds for posting finished images. With 100 and index 3 the bind
	 * runs 300 ms later, and 0 posts at once.
	 */
	private long  mDelayTime = 0;
	/**
	 * Animation resource played on a view after bindImg fills it. 0 means no animation.
	 */
	private int mAnimId;
	private boolean mForceGPU = false;//系统强制，认为此机器UI都会加速
	/**
	 * When either flag is set, flushImg2Cache detaches images and stores URLs, and flushCache2Img
	 * rebinds them.
	 */
	private boolean mInGPUMode = false;//规则命中或者降级，在GPU模式
	private boolean mShowProgress = false;
	/**
	 * Scale type applied to an ImageView while it shows a progress drawable. The view's own type
	 * is saved in mScaleTypeMap and restored by bindImg.
	 */
	private ImageView.ScaleType mProgressScaleType = ImageView.ScaleType.CENTER;
	private Application mContext;

	protected BitmapConvertor mConvertor;
	/* 注意所有的view都不能引用，否则由于mSrcMap, mBkgMap整个链上的对象都无法GC, 会造成内存泄露 */
	private Map<ImageView, Object> mSrcMap = new ConcurrentHashMap<ImageView, Object>();
	/**
	 * Background bindings, like mSrcMap for foregrounds. A String value means the view waits for
	 * that URL, and a DrawableProxy value means the image is attached.
	 */
	private Map<View, Object> mBkgMap = new ConcurrentHashMap<View, Object>();
	/**
	 * Progress placeholder per view. Any TBDrawable it holds has its image handler released back
	 * to ImagePool when replaced, bound over or recycled.
	 */
	private Map<View, Drawable> mProgressMap  = new ConcurrentHashMap<View, Drawable>();
	/**
	 * Scale type an ImageView had before a progress placeholder replaced it.
	 */
	private Map<View, ScaleType> mScaleTypeMap = new ConcurrentHashMap<View,ScaleType>();
    private ProgressImageMaker mPercentImageMaker;
    private ImageBinderListener mImageBinderListener;
    private ImageBinderFailedListener mBinderFailedListener;
    
	/**
	 * Bound to the main looper with this as callback, so every bind triggered by a download
	 * callback runs on the UI thread.
	 */
	private SafeHandler mMainHandler = new SafeHandler(Looper.getMainLooper(), this);
	
	public interface ProgressImageMaker {
		public Drawable getProgressImage(int percent, String url);
	}
	
	public interface ImageBinderListener {
		public boolean onProgressBind(String url, Drawable progress,  View view);
		public boolean onImageBind(String url, boolean isBackground, Drawable drawable, View view);
	}
	
	public interface ImageBinderFailedListener {
		public boolean onBindFailed(String url, boolean isBackground, View view);
	}
	
	public ImageBinder(){
	}
	
	public boolean ismInGPUMode() {
		return mInGPUMode;
	}

	public void setmInGPUMode(boolean mInGPUMode) {
		this.mInGPUMode = mInGPUMode;
	}

	/**
	 * The context is used only to load mAnimId in bindImg.
	 */
	public ImageBinder(int animId, Application context) {
		this();
		mAnimId = animId;
		mContext = context;
	}
	
	public ImageBinder(int animId, Application context, BitmapConvertor c) {
		this();
		mAnimId = animId;
		mContext = context;
		mConvertor = c;
	}
	
	public void setDelayTime(long time) {
		mDelayTime = time;
	}
	
	public abstract void stop();
	/**
	 * Activity调用onPause时调用
	 */
	public abstract void pauseDownload();
	/**
	 * Activity调用onResume时调用
	 */
	public abstract void resumeDownload();
	
	public abstract void resume();
	
	public abstract boolean setImageDrawableDelay(String url, ImageView target);
	/**
	 * 将url对应的图片设置为view的背景图片.
	 * <p>只能在UI线程调用此方法,否则会抛出CalledFromWrongThreadException异常
	 * @param url  图片的url地址 
	 * @param view 需要设置背景图的view
	 * @return 设置成功则返回true, 否则返回false
	 */
	public boolean setBackgroundDrawable(String url, View view) {
		// Background variant of setDrawable, keyed in mBkgMap.
		return setDrawable(url, view, mBkgMap, true);
	}
	
	public boolean setBackgroundDrawable(String url, View view, BitmapCreator bc) {
		return setDrawable(url, view, mBkgMap, true, bc);
	}
	
	
	/**
	 * 将url对应的图片设置为target的前景图片.
	 * <p>只能在UI线程调用此方法,否则会抛出CalledFromWrongThreadException异常
	 * @param url  图片的url地址 
	 * @param target 需要设置前景图的view
	 * @return 设置成功则返回true, 否则返回false
	 */
	public boolean setImageDrawable(String url, ImageView target) {
		// Foreground variant of setDrawable, keyed in mSrcMap.
		return setDrawable(url, target, mSrcMap, false);
	}

	public boolean setImageDrawable(String url, ImageView target, BitmapCreator bc) {
		return setDrawable(url, target, mSrcMap, false, bc);
	}

	/**
	 * 释放img对应的图片并回收内存以便重用.
	 * <p>只能在UI线程调用此方法,否则会抛出CalledFromWrongThreadException异常
	 */
	public void recycle() {
		// Compares thread ids so the view calls below run only on the main thread.
		if(Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
			throw new CalledFromWrongThreadException();
		}
		// Works on a snapshot array of entries. Only DrawableProxy values are recycled and
		// detached, while pending URL strings are just dropped by clear().
		Object[] entries = mBkgMap.entrySet().toArray();
		for(int i = 0; i < entries.length; i++) {
			Object bkUrl = ((Entry<View, Object>) entries[i]).getValue();
			if(bkUrl instanceof DrawableProxy) {
				((DrawableProxy) bkUrl).recycle();
				final View view = ((Entry<View, Object>) entries[i]).getKey();
				view.setBackgroundDrawable(null);
			}
		}
		mBkgMap.clear();
		entries = mSrcMap.entrySet().toArray();
		for(int i = 0; i < entries.length; i++) {
			Object bkUrl = ((Entry<ImageView, Object>)entries[i]).getValue();
			if(bkUrl instanceof DrawableProxy) {
				((DrawableProxy)bkUrl).recycle();
				final View view = ((Entry<View, Object>) entries[i]).getKey();
				((ImageView) view).setImageDrawable(null);
			}
		}
		mSrcMap.clear();
		entries = mProgressMap.entrySet().toArray();
		for(int i = 0; i < entries.length; i++) {
			Drawable d  = ((Entry<View, Drawable>)entries[i]).getValue();
			if(d != null) {
				if(d instanceof TBDrawable) {
					// Gives the progress image's handler back to ImagePool before the map is
					// cleared.
					ImagePool.instance().releaseImageHandler(((TBDrawable)d).getImageHandler());
				}
			}
		}
		mProgressMap.clear();
		mScaleTypeMap.clear();
		
		// The subclass cache is cleared last, after every view has let go of its drawable.
		clearCache();
	}
	
	/**
	 * GPU模式下把缓存的url重新绑定为图片
	 */
	public void flushCache2Img() {
		// Without forced or rule-based GPU mode, flushImg2Cache leaves no URLs to restore, so
		// there is nothing to do.
		if(!mForceGPU && !mInGPUMode) {
			return;
		}
		Object[] entries = mBkgMap.entrySet().toArray();
		for(int i = 0; i < entries.length; i++) {
			Object url = ((Entry<View, Object>)entries[i]).getValue();
			final View view = ((Entry<View, Object>) entries[i]).getKey();
			if(url instanceof String) {
				// The entry is removed first. Otherwise setDrawable would find the same URL string
				// and return false without loading anything.
				mBkgMap.remove(view);
				setBackgroundDrawable((String)url, view);
			}
		}
		entries = mSrcMap.entrySet().toArray();
		for(int i = 0; i < entries.length; i++) {
			Object url = ((Entry<ImageView, Object>)entries[i]).getValue();
			final ImageView view = ((Entry<ImageView, Object>) entries[i]).getKey();
			if(url instanceof String) {
				mSrcMap.remove(view);
				setImageDrawable((String)url, view);
			}
		}
	}

	/**
	 * 把所有的drawable换成引用id
	 * <p>只能在UI线程调用此方法,否则会抛出CalledFromWrongThreadException异常
	 */
	public void flushImg2Cache() {
		flushImg2Cache(false);
	}
	
	/**
	 * forceGPU true reads the system property into mForceGPU. false leaves mForceGPU cleared, so
	 * only mInGPUMode decides.
	 */
	public void flushImg2Cache(boolean forceGPU) {
		if(Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
			throw new CalledFromWrongThreadException();
		}
		mForceGPU = false;
		if(forceGPU) {
			try {
				Class<?> mSystemPropertiesClass = Class.forName("android.os.SystemProperties");
				Method mGetBoolean = mSystemPropertiesClass.getMethod("getBoolean",
						String.class, boolean.class);
				// getBoolean is static, so the receiver passed to invoke is ignored. The default
				// is false, and any reflection failure leaves mForceGPU false.
				mForceGPU = (Boolean) mGetBoolean.invoke(mSystemPropertiesClass, HARDWARE_UI_PROPERTY, false);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		//GPU模式下解除view上的图片并改存url,等用到的时候再加载
		Object[] entries = mBkgMap.entrySet().toArray();
		for(int i = 0; i < entries.length; i++) {
			Object bkUrl = ((Entry<View, Object>)entries[i]).getValue();
			// Every proxy is told to flush. In GPU mode the view is also detached and its entry
			// replaced by the proxy's URL, which flushCache2Img later rebinds. A proxy with a null
			// URL stays in the map.
			if(bkUrl != null) {
				if(bkUrl instanceof DrawableProxy) {
					((DrawableProxy)bkUrl).flushImg2Cache();
				}
				if(mForceGPU || mInGPUMode) {
					final View view = ((Entry<View, Object>) entries[i]).getKey();
					view.setBackgroundDrawable(null);
					if(bkUrl instanceof DrawableProxy) {
						String turl = ((DrawableProxy)bkUrl).getUrl();
						if(turl != null) {
							mBkgMap.put(view, turl);
						}
					}
				}
			}
		}
		entries = mSrcMap.entrySet().toArray();
		for(int i = 0; i < entries.length; i++) {
			Object bkUrl = ((Entry<ImageView, Object>)entries[i]).getValue();
			if(bkUrl instanceof DrawableProxy) {
				((DrawableProxy)bkUrl).flushImg2Cache();
			}
			if(mForceGPU || mInGPUMode) {
				final ImageView view = ((Entry<ImageView, Object>) entries[i]).getKey();
				view.setImageDrawable(null);
				if(bkUrl instanceof DrawableProxy) {
					String turl = ((DrawableProxy)bkUrl).getUrl();
					if(turl != null) {
						mSrcMap.put(view, turl);
					}
				}
			}
		}
	}	

	/**
	 * Posts only while some view still maps to this URL as a String. The drawable is fetched here,
	 * on the caller's thread, and a null result is handled in handleMessage as a failure. index
	 * multiplies mDelayTime to stagger binds.
	 */
	protected void onImageDownloaded(String url, int index) {
		TaoLog.Logd("ImageBinder", "image download:" + url);
		if(mBkgMap.containsValue(url) || mSrcMap.containsValue(url)) {
			Message msg = Message.obtain();
			msg.what = UPDATE_IMG;
			msg.obj = getDrawableInner(url);
			msg.getData().putString("url", url);
			if(mDelayTime != 0) {
				mMainHandler.sendMessageDelayed(msg, mDelayTime*index);
			}else {
				mMainHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Failures are posted without delay, carrying only the URL.
	 */
	protected void onImageDownloadedFailed(String url, int index) {
		TaoLog.Logd("ImageBinder", "image download Failed:" + url);
		if(mBkgMap.containsValue(url) || mSrcMap.containsValue(url)) {
			Message msg = Message.obtain();
			msg.what = UPDATE_IMG_FAILED;
			msg.obj = url;
			mMainHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Progress is rounded down to tens. With 37 of 100 units, 37*10/100 = 3, which becomes 30. A
	 * totalUnit of 0 gives 0, and no message is sent when the maker returns null.
	 */
	protected void onImageProgress(String url, int loadUnit, int totalUnit) {
		if(isShowProgress()) {
			TaoLog.Logd("ImageBinder", "image onProgress:"+loadUnit+"/"+totalUnit);
			if(mBkgMap.containsValue(url) || mSrcMap.containsValue(url)) {
				Message msg = Message.obtain();
				msg.what = UPDATE_PROGRESS;
				int tmp = 0;
				if(totalUnit != 0) {
					tmp = loadUnit*10/totalUnit;
					tmp *= 10;
				}
				msg.obj = getPercentImage(tmp, url);
				msg.getData().putString("url", url);
				if(msg.obj != null) {
					mMainHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * downloadimg 可能存在 自定义creator的情况，是否需要缓存drawableproxy，从而导致自定义的失效
	 * bindImg需要提供缓存过的Drawablproxy应用，如果没有，后续操作均不做
	 */
	private void bindImg(@SuppressWarnings("rawtypes") Map map, String url, boolean isBackground, DrawableProxy drawable) {
		Object[] entries = map.entrySet().toArray();
		for(int i = 0; i < entries.length; i++) {
			Object bkUrl = ((Entry)entries[i]).getValue();
			if(bkUrl instanceof String && url.equals(bkUrl)) {
				DrawableProxy drawableProxy = drawable;
				drawable = null;//使用完了，清空drawable提示使用者
				if (drawableProxy==null) {
					drawableProxy = getDrawableInner(url);
				}
				if (drawableProxy != null) {
					final View view = (View) ((Entry) entries[i]).getKey();
					if (view != null) {
						// The progress placeholder is no longer needed once the real image is
						// bound, so its handler is released.
						Drawable d = mProgressMap.get(view);
						if(d != null && d instanceof TBDrawable) {
							ImagePool.instance().releaseImageHandler(((TBDrawable)d).getImageHandler());
							mProgressMap.remove(view);
						}	

						boolean isBindFinished = false;
						if (mImageBinderListener != null) {
							isBindFinished = mImageBinderListener.onImageBind(url, isBackground,
									drawableProxy.getRealDrawable(), view);
						}
						// When the listener returns true it has filled the view itself; the proxy
						// is still bound and kept, as in setDrawable, so it is not recycled while
						// the view uses its image.
						if (!isBindFinished) {//在抛出bind事件以后，外面做好了内容填充，bindimg就不必再走后续流程了
							if (isBackground) {
								view.setBackgroundDrawable(drawableProxy);
							} else {
								if (view instanceof ImageView) {
									ImageView image = (ImageView) view;
									// Restores the scale type saved in setDrawable before the
									// progress placeholder changed it.
									if(mScaleTypeMap.get(view) != null) {
										image.setScaleType(mScaleTypeMap.get(view));
									}
									image.setImageDrawable(drawableProxy);
								}
							}
							if (mAnimId != 0) {
								view.startAnimation(AnimationUtils.loadAnimation(mContext, mAnimId));
								TaoLog.Logd("ImageBinder", "animation:" + view.toString());
							}
							TaoLog.Logd("ImageBinder", "image download and bind:" + url);
						}
						drawableProxy.setBindedView(view);

						map.put(view, drawableProxy);
					}
				}
			}//if
		}//for
	}

	/**
	 * Shows the same progress drawable on every view waiting on url, releasing each view's
	 * previous TBDrawable first. A listener returning true has drawn the progress itself.
	 */
	private void bindProgressImg(@SuppressWarnings("rawtypes") Map map, String url, boolean isBackground, Drawable progress) {
		if(progress == null) {
			return;
		}
		Object[] entries = map.entrySet().toArray();
		for(int i = 0; i < entries.length; i++) {
			Object bkUrl = ((Entry)entries[i]).getValue();
			if(bkUrl instanceof String && url.equals(bkUrl)) {
				final View view = (View) ((Entry)entries[i]).getKey();
				if(view != null) {
					Drawable d = mProgressMap.get(view);
					if(d != null && d instanceof TBDrawable) {
						ImagePool.instance().releaseImageHandler(((TBDrawable)d).getImageHandler());
					}	
					mProgressMap.put(view, progress);

					boolean isBindFinished = false;
					if (mImageBinderListener != null) {
						isBindFinished = mImageBinderListener.onProgressBind(url, progress,view);
					}
					if (!isBindFinished) {
						if (view instanceof ImageView) {
							((ImageView) view).setScaleType(mProgressScaleType);
							((ImageView) view).setImageDrawable(progress);
						} else {
							view.setBackgroundDrawable(progress);
						}
					}
				}//if
			}//if
		}//for
	}
	
	/**
	 * Reports the failure for each view waiting on url. When the listener returns true the URL
	 * entry is kept, so a later download of that URL can still bind. Otherwise the view is
	 * forgotten.
	 */
	private void bindImageFail(@SuppressWarnings("rawtypes") Map map, String url, boolean isBackground) {
		Object[] entries = map.entrySet().toArray();
		for(int i = 0; i < entries.length; i++) {
			Object bkUrl = ((Entry)entries[i]).getValue();
			if(bkUrl instanceof String && url.equals(bkUrl)) {
				final View view = (View) ((Entry)entries[i]).getKey();
				boolean isBindFailedFInished = false;
				if (mBinderFailedListener != null) {
					isBindFailedFInished = mBinderFailedListener.onBindFailed(url,
							isBackground, view);
				}
				if (!isBindFailedFInished) {
					map.remove(view);
				}
			}//if
		}//for
	}

	protected abstract void releaseDrawable(Drawable drawable);
	
	protected abstract void clearCache();
	/**
	 * Used after a download finishes, while getDrawableInMem serves the immediate lookup in
	 * setDrawable.
	 */
	protected abstract Drawable getDrawable(String url);
	protected abstract Drawable getDrawableInMem(String url);
	protected abstract void downloadImg(String url);
	protected abstract void downloadImg(String url, BitmapCreator c);
	protected abstract void cancelDownload(String url);
	public abstract void destroy();
	
	/**
	 * Wraps a memory-cached drawable in a proxy tagged with its URL and this binder, or returns
	 * null on a cache miss.
	 */
	private DrawableProxy getDrawableInMemInner(String url) {
		Drawable drawable = getDrawableInMem(url);
		if(drawable != null) {
			return DrawableProxy.obtain(drawable, url, this);
		}
		return null;
	}
	/**
	 * Same as getDrawableInMemInner but through getDrawable, used once a download has finished.
	 */
	private DrawableProxy getDrawableInner(String url) {
		Drawable drawable = getDrawable(url);
		if(drawable != null) {
			return DrawableProxy.obtain(drawable, url, this);
		}
		return null;
	}
	/**
	 * No custom BitmapCreator, so the plain downloadImg(url) is used.
	 */
	private boolean setDrawable(String url, View view, Map map, boolean isBackground) {
		return setDrawable(url, view, map, isBackground, null);
	}

	/**
	 * Returns true when the view already shows this loaded URL, when memory supplies the image
	 * now, or when url is null. Returns false when the URL is already loading or a download was
	 * just started. Example: a view waiting on "a" and rebound to "b" gets cancelDownload("a"),
	 * then a memory lookup for "b".
	 */
	@SuppressWarnings("unchecked")
	private boolean setDrawable(String url, View view, Map map, boolean isBackground, BitmapCreator c) {
		if(Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
			throw new CalledFromWrongThreadException();
		}
		Object img = map.get(view);
		if(img != null) {
			if(img instanceof DrawableProxy) {
				// Same URL with a live proxy means the image is already shown.
				if(url != null && url.equals(((DrawableProxy)img).getUrl()) && !((DrawableProxy)img).isRecycled() ) {
					TaoLog.Logi("ImageBinder", "rebind and loaded:" + url);
					return true;
				}
				// A different or recycled proxy is detached from the view before being recycled.
				if(isBackground) {
					view.setBackgroundDrawable(null);
				}else {
					((ImageView)view).setImageDrawable(null);
				}
				((DrawableProxy)img).recycle();
			} else {//String
				// Same URL already loading: no second download is requested.
				if(img.equals(url)) {
					TaoLog.Logi("ImageBinder", "rebind and loading:" + url);
					return false;
				}
				this.cancelDownload((String)img);
			}
		}
		// A null URL only clears the old binding. The entry is removed and true is returned.
		if(url == null) {
			TaoLog.Logi("ImageBinder", "url is null error");
			map.remove(view);
			return true;
		}
		DrawableProxy drawable = getDrawableInMemInner(url);
		if(drawable != null) {
			drawable.setBindedView(view);

			boolean isBindFinished = false;
			if (mImageBinderListener != null) {
				isBindFinished = mImageBinderListener.onImageBind(url, isBackground,
						drawable.getRealDrawable(), view);
			}
			if (!isBindFinished) {
				TaoLog.Logd("ImageBinder", "done:" + url);
				if (isBackground) {
					view.setBackgroundDrawable(drawable);
				} else {
					((ImageView) view).setImageDrawable(drawable);
				}
			}
			// The proxy is stored even when the listener handled the bind, as in bindImg, so
			// recycle() and flushImg2Cache() still reach it.
			map.put(view, drawable);
			TaoLog.Logd("ImageBinder", "image binded:" + url);
			return true;
		}else {
			TaoLog.Logd("ImageBinder", "image to be downloaded:" + url);
			// A 0% placeholder is shown only when progress is enabled and a maker is set. The
			// foreground scale type is saved first so bindImg can restore it.
			if(isShowProgress() && mPercentImageMaker != null) {
				if(!isBackground && view instanceof ImageView) {
					mScaleTypeMap.put(view, ((ImageView) view).getScaleType()); 
				}
				Drawable d = mPercentImageMaker.getProgressImage(0, url);
				if(d != null) {

					boolean isBindFinished = false;
					if (mImageBinderListener != null) {
						isBindFinished = mImageBinderListener.onProgressBind(url, d, view);
					}
					if (!isBindFinished) {
						if (isBackground) {
							view.setBackgroundDrawable(d);
						} else {
							((ImageView) view).setScaleType(mProgressScaleType);
							((ImageView) view).setImageDrawable(d);
						}
					}
					mProgressMap.put(view, d);
				}
			}
			// The URL is recorded before the download is requested, so completion callbacks find
			// this view through containsValue.
			map.put(view, url);
			if(c == null) {
				downloadImg(url);
			}else {
				downloadImg(url, c);
			}
			return false;
		}
	}
	
	/**
	 * Gates both the initial placeholder in setDrawable and the updates in onImageProgress.
	 */
	public void showProgress(boolean show) {
		mShowProgress = show;
	}
	
	public boolean isShowProgress() {
		return mShowProgress;
	}
	
	private Drawable getPercentImage(int percent, String url) {
		if(mPercentImageMaker != null) {
			return mPercentImageMaker.getProgressImage(percent, url);
		}
		return null;
	}
	
	/**
	 * Supplies the 0% placeholder and later percentage images, and may return null to show none.
	 */
	public void setProgressImageMaker(ProgressImageMaker p) {
		mPercentImageMaker = p;
	}
	
	public void setProgressScaleType(ImageView.ScaleType scaleType) {
		mProgressScaleType = scaleType;
	}
	
	public void setImageBinderListener(ImageBinderListener listener) {
		mImageBinderListener = listener;
	}
	
	public void setImageBinderFailedListener(ImageBinderFailedListener listener) {
		mBinderFailedListener = listener;
	}

	/**
	 * A null drawable in UPDATE_IMG is treated as a failure. Background views take the posted
	 * proxy first. If one bound it, foreground views get fresh proxies instead of sharing it. If
	 * no view took it, because all moved to other URLs meanwhile, it is recycled. Unknown codes
	 * return false so the Handler can process them.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		if(msg.what == UPDATE_IMG) {
			DrawableProxy drawable = (DrawableProxy)msg.obj;
			if(drawable == null) {
				final String url = msg.getData().getString("url");
				bindImageFail(mBkgMap, url, true);
				bindImageFail(mSrcMap, url, false);
				return true;
			}
			//拿到了drawable的缓存 进行binderimg操作
			bindImg(mBkgMap, drawable.getUrl(), true, drawable);
			//view上bind了背景 图像就不再继续bind了 
			if (drawable.getBindedView() == null) {
				bindImg(mSrcMap, drawable.getUrl(), false, drawable);
			} else {
				bindImg(mSrcMap, drawable.getUrl(), false, null);
			}
			if (drawable.getBindedView() == null) {// 数据已经和view绑定了，不能回收
													// 否则就不再使用了，可以回收
				drawable.recycle();
			}
			return true;
		}else if(msg.what == UPDATE_PROGRESS) {
			final String url = msg.getData().getString("url");
			Drawable d = (Drawable)msg.obj;
			bindProgressImg(mBkgMap, url, true, d);
			bindProgressImg(mSrcMap, url, false, d);
			return true;
		}else if(msg.what == UPDATE_IMG_FAILED) {
			final String url = (String) msg.obj;
			bindImageFail(mBkgMap, url, true);
			bindImageFail(mSrcMap, url, false);
			return true;
		}
		return false;
	}
}
