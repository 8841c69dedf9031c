// Stand-in for the Taobao image pool's IImageQualityStrategy: how image URLs are rewritten for
// the device (sizes, quality) and mapped to cache names.
package com.taobao.tao.imagepool;

public interface IImageQualityStrategy {

	/** A cache key: the image's name and its size packed as width << 16 | height. */
	public static class ImageIndex {
		public String mIdentificacion;
		public int mImageInfo;
	}

	public void setStrategyMode(int mode);

	public int getStrategyMode();

	/** The URL to fetch for the one the app asked for. */
	public String decideUrl(String originUrl);

	/** The local file to read for a URL, out of the files at hand. */
	public String decideStoragePath(String originPath, String[] localFilesPath);

	/** The URL without its size and quality suffixes. */
	public String getBaseUrl(String origin);

	public String onURLtoCacheFileName(String URL);

	public ImageIndex toCacheIndex(String originUrl);

	/** The cached size that can serve a request for imageinfo, out of cacheImageInfos. */
	public ImageIndex hitCache(String identification, int imageinfo, int[] cacheImageInfos);
}
