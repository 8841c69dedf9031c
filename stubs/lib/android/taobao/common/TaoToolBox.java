// Stand-in for the Taobao SDK's TaoToolBox: parseImageUrl splits a CDN image URL
// "base[_WIDTHxHEIGHT[xz|xc][qQUALITY]].ext" into its parts.
package android.taobao.common;

import android.taobao.util.ImageUrlHelper.ImageUrlInfo;

public class TaoToolBox {
	/**
	 * For "http://h/a.jpg_160x120xzq75.jpg": baseurl "http://h/a.jpg", ext ".jpg", width 160,
	 * height 120, cj "xz", quality "q75". A URL without such a segment keeps itself as baseurl and
	 * sizes 0. Null for null or empty input.
	 */
	public static ImageUrlInfo parseImageUrl(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		ImageUrlInfo info = new ImageUrlInfo();
		info.baseurl = url;
		int nameStart = url.lastIndexOf('/') + 1;
		int dot = url.lastIndexOf('.');
		if (dot >= nameStart) {
			info.ext = url.substring(dot);
		}
		int us = url.lastIndexOf('_');
		if (us < nameStart || us + 1 >= url.length()) {
			return info;
		}
		int segEnd = dot > us ? dot : url.length();
		String seg = url.substring(us + 1, segEnd);
		if (parseSegment(seg, info)) {
			info.baseurl = url.substring(0, us);
			if (dot <= us) {
				// "a_160x160" with no extension after the segment: the base's extension counts.
				int baseDot = info.baseurl.lastIndexOf('.');
				info.ext = baseDot >= nameStart ? info.baseurl.substring(baseDot) : null;
			}
		}
		return info;
	}

	// Reads "WxH[xz|xc][qN]" or "qN"; false (info untouched) when seg is not of that form.
	private static boolean parseSegment(String seg, ImageUrlInfo info) {
		int i = 0;
		int n = seg.length();
		int width = 0;
		int height = 0;
		String cj = null;
		String quality = null;
		if (i < n && Character.isDigit(seg.charAt(i))) {
			int start = i;
			while (i < n && Character.isDigit(seg.charAt(i))) {
				i++;
			}
			width = Integer.parseInt(seg.substring(start, Math.min(i, start + 9)));
			if (i >= n || (seg.charAt(i) != 'x' && seg.charAt(i) != 'X')) {
				return false;
			}
			i++;
			start = i;
			while (i < n && Character.isDigit(seg.charAt(i))) {
				i++;
			}
			if (i == start) {
				return false;
			}
			height = Integer.parseInt(seg.substring(start, Math.min(i, start + 9)));
			if (width <= 0 || height <= 0) {
				return false;
			}
			if (seg.startsWith("xz", i) || seg.startsWith("xc", i)) {
				cj = seg.substring(i, i + 2);
				i += 2;
			}
		}
		if (i < n && (seg.charAt(i) == 'q' || seg.charAt(i) == 'Q')) {
			int start = i;
			i++;
			while (i < n && Character.isDigit(seg.charAt(i))) {
				i++;
			}
			if (i == start + 1) {
				return false;
			}
			quality = seg.substring(start, i);
		}
		if (i != n || (width == 0 && quality == null)) {
			return false;
		}
		info.width = width;
		info.height = height;
		info.cj = cj;
		info.quality = quality;
		return true;
	}
}
