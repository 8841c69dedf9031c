/*
 * Rewrites image CDN URLs so the requested size and quality suit the device, and turns URLs into
 * cache names and cache hits for the image pool. decideUrl reads the size, crop flag and quality
 * after the last '_' through parseCDNImgUrlInfo and its parse helpers. It scales the size by
 * screen density, rounds it up to an entry of one of three ascending tables through binarySearch,
 * then appends a quality and, if enabled, a WebP suffix. The strategy mode set through
 * setStrategyMode is shared: mode 0 makes decideUrl, decideStoragePath, getBaseUrl and hitCache
 * pass their input through. toCacheIndex packs width and height into one int, which hitCache
 * unpacks.
 */
package com.taobao.tao.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.taobao.common.TaoToolBox;
import android.taobao.util.ImageUrlHelper;
import android.taobao.util.ImageUrlHelper.ImageUrlInfo;
import android.taobao.util.StringHelper;
import android.taobao.util.TaoLog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.taobao.tao.imagepool.IImageQualityStrategy;
import com.taobao.tao.imagepool.ImagePool;

/**
 * 与CDN相关的工具类
 */
public class TBImageQuailtyStrategy implements IImageQualityStrategy {

	public static final int CDN_SIZE_N1 = -1;

	public static final int CDN_SIZE_24 = 24;
	public static final int CDN_SIZE_30 = 30;
	public static final int CDN_SIZE_40 = 40;
	public static final int CDN_SIZE_48 = 48;
	public static final int CDN_SIZE_60 = 60;
	public static final int CDN_SIZE_64 = 64;
	public static final int CDN_SIZE_70 = 70;
	public static final int CDN_SIZE_72 = 72;
	public static final int CDN_SIZE_80 = 80;
	public static final int CDN_SIZE_90 = 90;
	public static final int CDN_SIZE_100 = 100;
	public static final int CDN_SIZE_110 = 110;
	public static final int CDN_SIZE_120 = 120;
	public static final int CDN_SIZE_128 = 128;
	public static final int CDN_SIZE_160 = 160;
	public static final int CDN_SIZE_170 = 170;
	public static final int CDN_SIZE_200 = 200;
	public static final int CDN_SIZE_230 = 230;
	public static final int CDN_SIZE_240 = 240;
	public static final int CDN_SIZE_250 = 250;
	public static final int CDN_SIZE_310 = 310;
	public static final int CDN_SIZE_320 = 320;
	public static final int CDN_SIZE_400 = 400;
	public static final int CDN_SIZE_430 = 430;
	public static final int CDN_SIZE_460 = 460;
	public static final int CDN_SIZE_490 = 490;
	public static final int CDN_SIZE_640 = 640;
	public static final int CDN_SIZE_670 = 670;

	/**
	 * Sizes used when both width and height are fixed; the list must stay ascending because
	 * binarySearch and matchSize depend on that order.
	 */
	private static int[] CDN = { CDN_SIZE_24, CDN_SIZE_30, CDN_SIZE_40, CDN_SIZE_60, CDN_SIZE_64, CDN_SIZE_70,
			CDN_SIZE_80, CDN_SIZE_90, CDN_SIZE_100, CDN_SIZE_110, CDN_SIZE_120, CDN_SIZE_128, CDN_SIZE_160,
			CDN_SIZE_170, CDN_SIZE_230, CDN_SIZE_240, CDN_SIZE_250, CDN_SIZE_310, CDN_SIZE_430, CDN_SIZE_490,
			CDN_SIZE_640, CDN_SIZE_670 };

	/**
	 * Widths used when the height is 0 or 10000, that is, not fixed; ascending like CDN.
	 */
	private static int[] CDN10000Width = { CDN_SIZE_110, 150, CDN_SIZE_170, 220, CDN_SIZE_240,
			290, 450, 570, 580, 620 };

	/**
	 * Heights used when the width is 0 or 10000; ascending.
	 */
	private static int[] CDN10000Height = { CDN_SIZE_170, 220, 340, 500 };
	
	private static int WIFI_COEF = 2;
	private static int MUL_LOW_COEF = 3;
	private static int DIV_LOW_COEF = 4;
	private static int MUL_STD_COEF = 3;
	private static int DIV_STD_COEF = 2;

	private int mScreenWidth;

	private float mDpi = 1f;
	private String QUALITYLOW = "q75";
	private String QUALITYHIGH = "q90";
	private boolean mWebpOn = true;
	private String[] mSuffixs = new String[] {"jpg", "png", "gif", "jpeg", "webp"};
	private String mRegularExpression = null;
	private Context mContext; 
	/**
	 * surfix is split on commas into the extensions parseBaseUrl accepts, and exceptCase is a
	 * regular expression whose matching URLs decideUrl leaves as they are. ctx must not be null,
	 * since the display density is read here and ctx is kept for IsWifiNetwork.
	 */
	public TBImageQuailtyStrategy(Context ctx, int width, String qualitylow, String qualityhigh, String surfix, String exceptCase, boolean webpOn) {
		mContext = ctx; 
		mScreenWidth = width;
		QUALITYLOW = qualitylow;
		QUALITYHIGH = qualityhigh;
		mSuffixs = surfix.split(",");
		mWebpOn = webpOn;
		mRegularExpression = exceptCase;
		
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metric);
		// Density scales the sizes written into URLs, so on a 1.5 density screen a 100 pixel
		// request becomes 150 before it is rounded up.
		mDpi = metric.density;
	}
	
	/**
	 * Mode 0 passes URLs, paths and cache lookups through; 3 asks for QUALITYHIGH when a URL
	 * carries no quality; any other value, including the default 2, asks for QUALITYLOW.
	 */
	private int mStrategyMode = 2;
	@Override
	public void setStrategyMode(int mode) {
		mStrategyMode = mode;
		// Every pooled bitmap is recycled on each call, even when the mode is set to its current
		// value.
		ImagePool.instance().ForceBitmapRecycleAll();
	}
	@Override
	public int getStrategyMode() {
		return mStrategyMode;
	}
	
	
	/**
	 * Snaps a size to the nearest entry of CDN. A tie goes to the larger entry, so 27 (3 from both
	 * 24 and 30) becomes 30. A size above the last entry becomes 670, one below the first 24.
	 */
	public static int matchSize(int imageSize) {
		int[] cdn = CDN;

		// 选择最接近的size
		int length = cdn.length;
		if (length > 0) {
			for (int i = 0; i < length - 1; i++) {
				int low = imageSize - cdn[i];
				int high = cdn[i + 1] - imageSize;
				if (low >= 0 && high >= 0) {
					if (low < high) {
						imageSize = cdn[i];
					} else {
						imageSize = cdn[i + 1];
					}
					return imageSize;
				}
			}
			imageSize = imageSize < cdn[0] ? cdn[0] : cdn[CDN.length - 1];
		}
		return imageSize;
	}

	/*******************************************
	 * image info cdn : name[_WIDTHxHEIGHT[xCJxQUALITY]][_QUALITY].ext
	 *******************************************/

	static String fullURL(ImageUrlInfo info) {
		// Builds name_WIDTHxHEIGHT plus the extension, leaving out crop flag and quality.
		return info.baseurl + "_" + info.width + "x" + info.height + info.ext;
	}

	/**
	 * With isLarge true the result is the smallest CDN entry not below srcSize, or 670 above the
	 * range; 150 gives 160.
	 */
	static int taobaoCDNPatten(int srcSize, boolean isLarge) {
		int pos = binarySearch(CDN, srcSize, isLarge);
		return CDN[pos];
	}

	static int taobaoCDN10000Width(int srcSize, boolean isLarge) {
		int pos = binarySearch(CDN10000Width, srcSize, isLarge);
		return CDN10000Width[pos];
	}

	static int taobaoCDN10000Height(int srcSize, boolean isLarge) {
		int pos = binarySearch(CDN10000Height, srcSize, isLarge);
		return CDN10000Height[pos];
	}

	/**
	 * Always returns a valid index for a non-empty array. An exact match gives its own index;
	 * otherwise high ends at the largest entry below des, and greaterThan moves one entry up while
	 * false keeps high. Below the first entry gives 0, above the last gives the last index. With
	 * CDN and 150, high stops at 128, so true yields 160 and false 128.
	 */
	static int binarySearch(int[] srcArray, int des, boolean greaterThan) {
		int low = 0;
		int high = srcArray.length - 1;
		int middle = 0;

		while (low <= high) {
			middle = (low + high) / 2;
			if (des == srcArray[middle]) {
				return middle;
			} else if (des > srcArray[middle]) {
				low = middle + 1;
			} else {
				high = middle - 1;
			}

		}
		if(high < 0) {
			middle = 0;
		}else {
		    if (greaterThan) {
			    if (des > srcArray[high] && high + 1 <= srcArray.length - 1) {
				    middle = high + 1;
			    } else {
					middle = high;
				}
			} else {
				if (des < srcArray[high] && high - 1 >= 0) {
					middle = high - 1;
				} else {
					middle = high;
				}
			}
		}


		return middle;

	}

	/**
	 * Linear check used only to log sizes outside the CDN table; the size is rounded either way.
	 */
	private boolean isInCDN(int n) {
		for (int i = 0; i < CDN.length; ++i) {
			if (CDN[i] == n) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null only for a null, non-CDN or unknown-extension url. Otherwise baseurl is always
	 * set, and cj, quality, width and height are filled only when the part after the last '_'
	 * parses. Example: .../a.jpg_160x160q90.jpg gives baseurl .../a.jpg, width 160, height 160,
	 * quality q90 and cj null.
	 */
	private ImageUrlInfo parseCDNImgUrlInfo(String url) {
		if (null == url || !Constants.isTaboCDN(url)) {
			return null;
		}

		String baseurl = parseBaseUrl(url);
		if (baseurl == null) {
			return null;
		}

		ImageUrlInfo info = new ImageUrlInfo();
		info.baseurl = baseurl;
		int i = url.lastIndexOf('_');
		if (i > 0) {
			int extIndex = url.lastIndexOf('.');
			if (extIndex > 0) {
				// A dot before the last '_' means the size part runs to the end of the url, as in
				// name.jpg_160x160.
				if (extIndex <= i) {
					extIndex = url.length();
				}
				char ch = url.charAt(i + 1);
				// Only a part starting with a digit 1-9 or q is read as size or quality; anything
				// else keeps the base found by parseBaseUrl.
				if ((ch >= '1' && ch <= '9') || ch == 'q' || ch == 'Q') {
				    String imageinfo = url.substring(i + 1, extIndex);
                    String quality = null;
                    String cj = null;
                    int[] resolution = null;
                    try {
                        quality = parseQuality(imageinfo);
                        cj = parseCJAttribute(imageinfo);
                        resolution = parseResolution(imageinfo);
                    } catch (RuntimeException e) {
                        TaoLog.Logw("TaoSdk.ImgPool", e.getMessage());
                        return info;
                    }
                    
                    // A crop flag needs a size; without one the fields stay unset.
                    if (cj != null && resolution == null) {
                        TaoLog.Logw("TaoSdk.ImgPool", "cdn image info err: lose resolution");
                        return info;
                    }
                    info.cj = cj;
                    info.quality = quality;
                    if (resolution != null) {
                        info.width = resolution[0];
                        info.height = resolution[1];
                    }
                    // Cuts the base at the last '_' once something parsed, unless that '_' lies
                    // beyond the base parseBaseUrl found.
                    if ((cj != null || resolution != null || quality != null) && i <= info.baseurl.length()) {
                        info.baseurl = url.substring(0, i);
                    }
                    TaoLog.Logd("TaoSdk.ImgPool",
                            "cdn image info : quality-" + info.quality + " cj-" + info.cj
                                    + " width-" + info.width + " height-" + info.height);
				}
			}
		}

		return info;
	}
	
	/**
	 * Width is all text before the first x or X and must parse above zero; height is the run of
	 * digits after it and must be non-zero. 160x160q90 gives [160, 160], 160xq90 throws, and a
	 * first character outside 1-9 gives null.
	 */
	private int[] parseResolution(String imageinfo) {
	    char ch = imageinfo.charAt(0);
        if (ch >= '1' && ch <= '9') {
            int[] resolution = new int[2];
            // 解析resolution
            int i = imageinfo.indexOf('x');
            if (i <= 0) {
                i = imageinfo.indexOf('X');
            }
            if (i <= 0) {
                throw new RuntimeException("cdn image info err: resolution err");
            }
            String str = imageinfo.substring(0, i);
            try {
                resolution[0] = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                throw new RuntimeException("cdn image info err: resolution err");
            }
            if (resolution[0] <= 0) {
                throw new RuntimeException("cdn image info err: resolution err");
            }
            int iLen = imageinfo.length();
            for (int j = i + 1; j < iLen; j++) {
                char ch_ = imageinfo.charAt(j);
                if (ch_ < '0' || ch_ > '9') {
                    break;
                }
                resolution[1] = resolution[1] * 10 + (ch_ - '0');
            }
            if (resolution[1] == 0) {
                throw new RuntimeException("cdn image info err: resolution err");
            }
            return resolution;
        }
        return null;
	}
	
	/**
	 * Finds the last xz, or failing that the last xc, past the first character; it must end the
	 * text or be followed by q or Q. 160x160xzq90 gives xz, while 160x160xz5 throws.
	 */
	private String parseCJAttribute(String imageinfo) {
	    // 解析cj
	    String cj;
        int i = imageinfo.lastIndexOf("xz");
        if (i <= 0) {
            i = imageinfo.lastIndexOf("xc");
        }
        if (i <= 0) {
            cj = null;
        } else {
            if ((i + 2) < imageinfo.length()
                    && (imageinfo.charAt(i + 2) != 'q' && imageinfo.charAt(i + 2) != 'Q')) {
                throw new RuntimeException("cdn image info err: CJ err");
            }
            cj = imageinfo.substring(i, i + 2);
        }
        return cj;
	}
	
	/**
	 * Takes the last q, or failing that Q, past the first character, and needs only digits from
	 * there to the end. The letter is kept, so 160x160q90 gives q90, and 160x160q9a throws. A q at
	 * position 0 is not taken.
	 */
	private String parseQuality(String imageinfo) {
	    // 解析quality
        String quality = null;
        int i = imageinfo.lastIndexOf('q');
        if (i <= 0) {
            i = imageinfo.lastIndexOf('Q');
        }
        if (i > 0) {
            int iLen = imageinfo.length();
            int j = i + 1;
            while (j < iLen && Character.isDigit(imageinfo.charAt(j))) {
                j++;
            }
            if (j != iLen) {
                throw new RuntimeException("cdn image info err: quality err");
            }
            quality = imageinfo.substring(i);
        }
        return quality;
	}
	
	/**
	 * Walks each '.' after the last '/' until the text after it starts with an entry of mSuffixs.
	 * That text is lowercased, so only lowercase entries can match; no match returns null. The
	 * base then ends at the first '_' after that dot, so .../a.jpg_160x160q90.jpg gives .../a.jpg.
	 */
	private String parseBaseUrl(String url) {
        int i = url.lastIndexOf('/');
        int extIndex = i;
        boolean match = false;
        while ((extIndex = url.indexOf('.', extIndex + 1)) > 0) {
            String ext = url.substring(extIndex + 1).toLowerCase();
            int j = 0;
            for (; j < mSuffixs.length; j++) {
                if (ext.startsWith(mSuffixs[j])) {
                    match = true;
                    break;
                }
            }
            if (match) {
                break;
            }
        }
        if (extIndex <= 0) {
            return null;
        }
        i = url.indexOf('_', extIndex);
        String baseurl;
        if (i >= 0) {
            baseurl = url.substring(0, i);
        } else {
            baseurl = url;
        }
        return baseurl;
	}

	@Override
	public String decideUrl(String originUrl) {
		if(mStrategyMode == 0) {
		    return originUrl;
		}
		
		// URLs matching the configured exceptCase pattern skip all rewriting.
		if (mRegularExpression != null && mRegularExpression.length() > 0) {
		    if (originUrl != null && originUrl.matches(mRegularExpression)) {
		        return originUrl;
		    }
		}
		
		
		if (originUrl == null) {
			TaoLog.Logw("TaoSdk.ImgPool", "null pointer originUrl");
			return originUrl;
		}
		
		if (originUrl.contains(".imagecdn.example/avatar/getAvatar.do")) {
			return originUrl;
		}

		if (!Constants.isTaboCDN(originUrl)) {
			return originUrl;
		}
		
		String resUrl = originUrl;

		ImageUrlInfo info = parseCDNImgUrlInfo(originUrl);
		if (info == null) {
			return resUrl;
		}

		// A size outside the CDN table is only logged; it is still rounded below.
		if (info.width != 0 && !isInCDN(info.width)) {
			TaoLog.Loge("MarketApp", "the url size is not a cdn size url:" + originUrl);
		}

		int width = info.width;
		int height = info.height;
				
		if (info.cj == null) { // with CJ the size is kept as it is
			// 10000 or 0 means the side is not fixed
			if (width != 10000 && width != 0) {
				if (height != 10000 && height != 0) {
					// Both sides fixed: scale by density and round up in CDN, so 100 at density
					// 1.5 gives 150, then 160.
					width = taobaoCDNPatten((int)(info.width * mDpi), true);
				} else {
					// Height open: the width uses its own table, so 100 at density 2 gives 200,
					// then 220.
					width = taobaoCDN10000Width((int)(info.width * mDpi), true);
				}
			}

			if (height != 10000 && height != 0) {
				// width may already be rounded here, but a rounded width is never 0 or 10000, so
				// this agrees with the test above.
				if (width != 10000 && width != 0) {
					height = taobaoCDNPatten((int)(info.height * mDpi), true);
				} else {
					// Width open: the height is rounded in its own table, so 150 gives 170.
					height = taobaoCDN10000Height((int)(info.height * mDpi), true);
				}
			}
		}
		resUrl = info.baseurl + "_";
		
		// With either side 0 no size is written, and the quality follows the '_' directly.
		if (width != 0 && height != 0) {
			resUrl += width + "x" + height;
			if (info.cj != null) {
				resUrl += info.cj;
			}
		}
		
		// The url's own quality is kept. Without one, mode 3 appends the high quality suffix and
		// every other non-zero mode the low one.
		if (info.quality != null) {
			resUrl += info.quality + ".jpg";
		} else if (mStrategyMode == 3) {
			resUrl = resUrl + QUALITYHIGH + ".jpg";
		}else if(mStrategyMode == 2){
			resUrl = resUrl + QUALITYLOW + ".jpg";
		}else { // 其他情况用低质量模式
			resUrl = resUrl + QUALITYLOW + ".jpg"; 
		}

		// The WebP suffix goes after .jpg only when the device supports it and the constructor
		// flag is on, as in base_160x160q90.jpg_.webp.
		if (WebPBitmapHelper.isSupportWebp() && mWebpOn) { // 支持并且打开对应的优化开关
			resUrl = resUrl + "_.webp";
		}
		
		TaoLog.Logv("TaoSdk.ImgPool", "decideUrl ImageStrategy:"+ info.width +" , " +resUrl);
		return resUrl;
	}

	private boolean isHighResolution() {
		return (mScreenWidth >= 640);
	}

	private boolean isLowResolution() {
		return mScreenWidth < 480;
	}


    /**
     * True only when the first network found connected or connecting has type name WIFI, in any
     * case; with none the name stays NO and the result is false.
     */
    boolean IsWifiNetwork() {
        ConnectivityManager manager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netinfo = manager.getAllNetworkInfo();
        String netType = "NO";
        if (netinfo != null) {
            for (int i = 0; i < netinfo.length; i++) {
                if (netinfo[i] != null) {
                    NetworkInfo.State state = netinfo[i].getState(); 
                    if (state == NetworkInfo.State.CONNECTED
                            || state == NetworkInfo.State.CONNECTING) {  
                        netType = netinfo[i].getTypeName();
                        break;
                    }
                } 
            }
        }

        return  netType.equalsIgnoreCase("WIFI");
    }

    @Override
    public String decideStoragePath(String originpath, String[] localFilesPath) {
        if(mStrategyMode == 0) {
            return originpath;
        }
        String url = originpath;
        ImageUrlHelper.ImageUrlInfo info =TaoToolBox.parseImageUrl(originpath);


        String strTargetFile = "";
        if (info != null) {
            if (TextUtils.isEmpty(info.baseurl)) {
                return null;
            }
            ImageUrlHelper.ImageUrlInfo targetfile = null;
			if (localFilesPath != null)
				for (int i = 0; i < localFilesPath.length; ++i) {
                    String file = localFilesPath[i];
                    ImageUrlHelper.ImageUrlInfo infofile = parseCDNImgUrlInfo(file);

                    if (infofile != null && (infofile.width>= info.width)
                            && (targetfile == null || targetfile.width >= infofile.width)) {
                        targetfile = infofile;
						strTargetFile = file;
                    }
                }
            if (targetfile != null) {
                url = strTargetFile;
            }
        }
        return url;
    }   
	
	@Override
	public String getBaseUrl(String origin) {
		if(mStrategyMode == 0) {
		    return origin;
		}
        ImageUrlInfo info = TaoToolBox.parseImageUrl(origin);
        if(info != null) {
        	origin = info.baseurl;
        }
        return origin;
	}

	@Override
	public String onURLtoCacheFileName(String URL) {
		int index = URL.lastIndexOf('/');
		if (index != -1 && index < URL.length())
        {
			URL = new String(URL.substring(index + 1));
	
            if (containBadFileNmae(URL))
            	{
            	TaoLog.Loge("onURLtoCacheFileName", "onURLtoCacheFileName res:"+URL);
            	return "a" + StringHelper.signutf8(URL);
            	}
		
	    }
    	
		return URL;
	}
    boolean containBadFileNmae(String name){
  	  return name.indexOf('?') != -1;
    }
	@Override
	public ImageIndex toCacheIndex(String originUrl) {
		
		ImageUrlInfo info =TaoToolBox.parseImageUrl(originUrl);
        if(info == null) {
        	return null;
        }
		ImageIndex ii = new ImageIndex();
		ii.mIdentificacion = onURLtoCacheFileName(info.baseurl); 
        if (info.ext != null) {
        	ii.mIdentificacion += info.ext;
        }
        ii.mImageInfo = (info.width << 16) |(info.height&0xFFFF);
		return ii;
	}
	@Override
	public ImageIndex hitCache(String identification, int imageinfo, int cacheImageInfos[]) {
        //通过宽高来判断是否命中网络缓存
        ImageIndex ii = new ImageIndex();
        ii.mIdentificacion = identification;
        if(mStrategyMode == 0 || cacheImageInfos == null || imageinfo==0) {
        	ii.mImageInfo = imageinfo;
        	return ii;
        }
        int image_w = imageinfo & (~0xFFFF);//高16位是宽
        image_w >>= 16;
        int image_h = imageinfo & 0x0000FFFF;//image_h
        for (int i = 0; i < cacheImageInfos.length; ++i){
                int cache_w = cacheImageInfos[i] & (~0xFFFF);//高16位是宽
                cache_w >>= 16;
                int cache_h = cacheImageInfos[i] & 0x0000FFFF;//cache_h
                if (cache_w >= image_w && 
                		cache_h >= image_h) {
                    ii.mImageInfo = cacheImageInfos[i];
                    return ii;
                }
        }

        return ii;
	}
}
