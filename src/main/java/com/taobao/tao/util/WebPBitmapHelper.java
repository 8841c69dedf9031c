/*
 * Decodes WebP image bytes into Android Bitmaps. Above API 17 it uses the platform decoder;
 * otherwise it uses a native libwebp build installed through SoInstallMgr. The static initializer
 * picks the library by CPU ABI and records whether it loaded (mInitSuc) and whether the decode
 * entry point is bound (mIsSupportWebp). Bytes2Bimap is the shared decode step: File2Bitmap,
 * getAssetWebp and getRawWebp read bytes, through webpStream2Bitmap for streams, and hand them to
 * it. Native calls are serialized on sDecodeLock.
 */
package com.taobao.tao.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.taobao.util.TaoLog;

import com.google.webp.libwebp;
import com.taobao.statistic.TBS;
import com.taobao.tao.TaoApplication;
import com.taobao.tao.imagepool.utility.BitmapHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class WebPBitmapHelper{

	private final static String SO_WEBP_LIBRARY_NAME = "webp";
	private final static String SO_WEBP_LIBRARY_NAME_4V7A = "webp-v7a";
	/**
	 * Passed to SoInstallMgr.initSo together with the library name.
	 */
	private final static int SO_WEBP_LIBRARY_VERSION = 2; // webp 库的对应版本号
	static boolean mIsSupportWebp = false;
	static boolean mInitSuc = false;

	private static final Object sDecodeLock = new Object();

	static {
		Context context = TaoApplication.context;
		// On API 18 and above support is assumed and no native library is loaded, so the static
		// block leaves mInitSuc false.
		if (Build.VERSION.SDK_INT > 17) {
			mIsSupportWebp = true;
		} else if (null != context) {
			if ("armeabi-v7a".equals(Build.CPU_ABI)) {
				TaoLog.Logd("WebPBitmapHelper", "load armeabi-v7a webp so lib");
				mInitSuc = SoInstallMgr.initSo(SO_WEBP_LIBRARY_NAME_4V7A,
						SO_WEBP_LIBRARY_VERSION);
			} else {
				mInitSuc = SoInstallMgr.initSo(SO_WEBP_LIBRARY_NAME,
						SO_WEBP_LIBRARY_VERSION);
			}

			if (mInitSuc) {
				try {
					// A probe call with null arguments. Any Exception proves the native method is
					// bound, so support is set. A link error or other Error clears it, and a
					// normal return leaves support false.
					libwebp.WebPDecodeARGB(null, 0L, null, null);
				} catch (Exception ex) {
					mIsSupportWebp = true;
					TaoLog.Logv("TaoSdk.ImgPool", "init webp successed");
				} catch (UnsatisfiedLinkError e) {
					mIsSupportWebp = false;
				} catch (Error e) {
					mIsSupportWebp = false;
				}
			}
		}
	}

	/*
	 * Return true if support webp;
	 */
	public static boolean isSupportWebp() {
		return mIsSupportWebp;
	}

	/*
	 * @para data ,bitmap data; path, image path( server path in case we need);
	 * return true while the data is a webp format data;
	 */

	public static boolean isWebpFormat(final byte[] data, final String path) {
		 // Decided by the extension and by ruling out JPEG and PNG. The bytes are never checked
		 // for a WebP header, so "a.webp" holding PNG bytes gives false.
		 if (path != null && BitmapHelper.isJpeg(data) == false
				 && BitmapHelper.isPng(data) == false && path.endsWith(".webp")) {
			 return true;
		 }

		return false;
	}

	/**
	 * 根据字节码转换成Bitmap
	 * 
	 * @param data
	 *            图片的字节码
	 * @return 返回解析过的Bitmap
	 */
	public static Bitmap Bytes2Bimap(final byte[] data) {
		Bitmap tBitmap = null;

		//获取bitmap方法最外层判断输入的参数，null或者长度为0的byte[]直接返回null，提前返回，不再后面继续执行
		if (null == data || data != null && data.length == 0) {
			return null;
		}

		// If the platform returns null above API 17, the code falls through. mInitSuc is false
		// there, so null is returned.
		if (Build.VERSION.SDK_INT > 17) {
			tBitmap = BitmapHelper.Bytes2Bimap(data);
			if (null != tBitmap) {
				return tBitmap;
			}
		}

		if (!mInitSuc) {
			return tBitmap;
		}
		try {
			int[] width = new int[1];
			int[] height = new int[1];
			int[] hasAlpha = new int[1];
			byte[] rgb565bytes;
            // Native calls run one at a time under this lock. The early return below releases it.
            synchronized (sDecodeLock) {
                libwebp.WebPGetFeatures(data, data.length, width, height, hasAlpha);
                // Opaque images on API 15 to 17 try the platform decoder first while still holding
                // the lock. Only a null result reaches the native decoder.
                if (hasAlpha[0] == 0) {
                    if (Build.VERSION.SDK_INT > 14) {
                        tBitmap = BitmapHelper.Bytes2Bimap(data);
                        if (null != tBitmap) {
                            return tBitmap;
                        }
                    }
                }
                rgb565bytes = libwebp.WebPDecodeARGB(data, data.length, width, height);
            }
			// Bytes are packed four to an int in big-endian order, ByteBuffer's default. For
			// example, 400 bytes become 100 ints, which createBitmap reads as width[0] * height[0]
			// colors.
			int bytes[] = new int[rgb565bytes.length / 4];
			ByteBuffer.wrap(rgb565bytes).asIntBuffer().get(bytes);
			if (hasAlpha[0] == 0) {
				tBitmap = Bitmap.createBitmap(bytes, width[0], height[0],
						Bitmap.Config.RGB_565);
			} else {
				tBitmap = Bitmap.createBitmap(bytes, width[0], height[0],
						Bitmap.Config.ARGB_8888);
			}
		} catch (Exception ex) {
            ex.printStackTrace();
            // Exceptions and link errors are reported and give null. Any other Error propagates.
            TBS.Adv.onCaughException(ex);
			tBitmap = null;
		} catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            TBS.Adv.onCaughException(e);
			tBitmap = null;
		}

		return tBitmap;
	}

	public static Bitmap File2Bitmap(final String path) {
		Bitmap ret = null;
		try {
			File f = new File(path);
			// The buffer is sized from File.length(), which is 0 for a missing file. Opening that
			// file then throws FileNotFoundException, and null is returned.
			long len = f.length();
			InputStream in = null;
			byte[] data = new byte[(int) len];
			in = new FileInputStream(f);
			try {
				in.read(data);
				ret = Bytes2Bimap(data);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(in!=null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	public static Bitmap getAssetWebp(final Activity main, final String name) {
		// The name only has to contain ".webp" somewhere, so "a.webp.png" passes. Null and empty
		// names give null.
		if (name == null || (name.equals("")) || name.indexOf(".webp") < 0) {
			return null;
		}
		Bitmap png = null;

		try {
			AssetManager am = main.getAssets();
			InputStream is = am.open(name);
			png = webpStream2Bitmap(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return png;
	}

	public static Bitmap getRawWebp(final Activity main, final int id) {
		Bitmap png = null;

		try {
			Resources r = main.getResources();
			InputStream is = r.openRawResource(id);
			png = webpStream2Bitmap(is);

			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return png;
	}

	private static Bitmap webpStream2Bitmap(final InputStream is) {
		Bitmap png = null;
		try {
			// The buffer is sized by available() and filled by a single read() before decoding.
			int len = is.available();
			byte[] imagebytes = new byte[len];
			is.read(imagebytes);
			png = Bytes2Bimap(imagebytes);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return png;
	}

}
