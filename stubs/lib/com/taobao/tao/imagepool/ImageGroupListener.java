// Stand-in for the Taobao image pool's group listener: how the pool reports each load it made for
// a group.
package com.taobao.tao.imagepool;

public interface ImageGroupListener {
	/** Load succeeded (the image is in the pool). */
	public static final int RES_OK = 0;
	/** Load failed and may be tried again. */
	public static final int RES_FAIL = -1;
	/** Load failed for good: do not try again. */
	public static final int RES_FAIL_NO_REPEAT = -2;

	/** The load of URI, scheduled with index, ended with res (RES_OK, RES_FAIL, RES_FAIL_NO_REPEAT). */
	public void feedImage(int res, String URI, int index);

	/** loaded of total bytes of URI have arrived (total is -1 when the server did not say). */
	public void onProgress(String group, int loaded, int total, String URI, int index);
}
