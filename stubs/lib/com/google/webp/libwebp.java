// Stand-in for the libwebp JNI binding: SDK 35 decodes WebP itself, so these decode through BitmapFactory.
package com.google.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;

/**
 * Like the native binding, a null or undecodable input throws an ordinary exception (the caller's
 * probe reads that as "linked and working").
 */
public class libwebp {

	/**
	 * Decodes to 4 bytes per pixel, each pixel a big-endian ARGB int, row by row; the size goes in
	 * width[0] and height[0].
	 */
	public static byte[] WebPDecodeARGB(byte[] data, long dataSize, int[] width, int[] height) {
		Bitmap bitmap = decode(data, dataSize);
		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			ByteBuffer out = ByteBuffer.allocate(pixels.length * 4);
			out.asIntBuffer().put(pixels);
			if (width != null && width.length > 0) {
				width[0] = w;
			}
			if (height != null && height.length > 0) {
				height[0] = h;
			}
			return out.array();
		} finally {
			bitmap.recycle();
		}
	}

	/**
	 * Fills the size and whether the image has alpha (1) or not (0). Returns 1 when the data is an
	 * image, 0 when it is not.
	 */
	public static int WebPGetFeatures(byte[] data, long dataSize, int[] width, int[] height, int[] hasAlpha) {
		checkInput(data, dataSize);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, (int) dataSize, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return 0;
		}
		int alpha = webpAlpha(data, (int) dataSize);
		if (alpha < 0) {
			// Not a WebP header we can read: ask the decoded image.
			Bitmap bitmap = decode(data, dataSize);
			alpha = bitmap.hasAlpha() ? 1 : 0;
			bitmap.recycle();
		}
		if (width != null && width.length > 0) {
			width[0] = bounds.outWidth;
		}
		if (height != null && height.length > 0) {
			height[0] = bounds.outHeight;
		}
		if (hasAlpha != null && hasAlpha.length > 0) {
			hasAlpha[0] = alpha;
		}
		return 1;
	}

	private static void checkInput(byte[] data, long dataSize) {
		if (data == null) {
			throw new IllegalArgumentException("no data");
		}
		if (dataSize <= 0 || dataSize > data.length) {
			throw new IllegalArgumentException("bad data size " + dataSize);
		}
	}

	private static Bitmap decode(byte[] data, long dataSize) {
		checkInput(data, dataSize);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// Any format BitmapFactory reads, such as PNG or JPEG, decodes here, not only WebP as with
		// libwebp itself.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, (int) dataSize, options);
		if (bitmap == null) {
			throw new IllegalArgumentException("not a decodable image");
		}
		return bitmap;
	}

	/**
	 * Reads the alpha flag from a WebP RIFF header: 1 or 0, or -1 when it is not WebP. VP8X keeps
	 * it in bit 4 of its flags, VP8L in the bit after the two 14-bit sizes, and plain VP8 has none.
	 */
	private static int webpAlpha(byte[] d, int n) {
		if (n < 21 || !tag(d, 0, "RIFF") || !tag(d, 8, "WEBP")) {
			return -1;
		}
		if (tag(d, 12, "VP8X")) {
			return (d[20] & 0x10) != 0 ? 1 : 0;
		}
		if (tag(d, 12, "VP8L") && n >= 25 && (d[20] & 0xff) == 0x2f) {
			return (d[24] & 0x10) != 0 ? 1 : 0;
		}
		if (tag(d, 12, "VP8 ")) {
			return 0;
		}
		return -1;
	}

	private static boolean tag(byte[] d, int at, String name) {
		for (int i = 0; i < 4; i++) {
			if (d[at + i] != name.charAt(i)) {
				return false;
			}
		}
		return true;
	}
}
