// Stand-in for the Taobao SDK's ImageUrlHelper: holds ImageUrlInfo, the parts of a CDN image URL
// "base[_WIDTHxHEIGHT[xz|xc][qQUALITY]].ext" (TaoToolBox.parseImageUrl fills it).
package android.taobao.util;

public class ImageUrlHelper {
	public static class ImageUrlInfo {
		/** The URL without its size/quality segment, e.g. "http://host/a.jpg" for "http://host/a.jpg_160x160.jpg". */
		public String baseurl;
		/** The URL's extension with its dot, e.g. ".jpg"; null when it has none. */
		public String ext;
		/** The crop/zoom flag, "xz" or "xc", or null. */
		public String cj;
		/** The quality part, e.g. "q75", or null. */
		public String quality;
		public int width;
		public int height;

		public ImageUrlInfo() {
		}
	}
}
