// Stand-in for the Taobao image pool's ScheduleInfo: what a group hands the pool to load next.
package com.taobao.tao.imagepool;

public class ScheduleInfo {
	/** Given back unchanged in the group's feedImage and onProgress calls. */
	public int index;
	/** The handler to load, from ImagePool._createImageHandler. */
	public ImageHandler ih;
}
