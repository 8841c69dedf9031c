// Stand-in for the Taobao image pool's ImageGroupBase: a set of images that loads through the
// pool. After start() the pool's workers ask the groups for work by priority (a smaller number
// first) through scheduleNext() and report each load to the group's listener.
package com.taobao.tao.imagepool;

import android.app.Application;

import java.util.ArrayList;

public abstract class ImageGroupBase implements ImageGroupListener {
	/** The group's own priority; the pool keeps the current one (groupPriorityChanged). */
	protected int m_priority;
	/** Given to the handlers the group creates; ImagePool.clearCache(policy) drops by it. */
	protected int m_cachePolicy;
	private final String mGroupName;
	private volatile ImageGroupListener mListener;

	public ImageGroupBase(String groupName, Application application, int priority, int cachePolicy) {
		mGroupName = groupName;
		m_priority = priority;
		m_cachePolicy = cachePolicy;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public int getCachePolicy() {
		return m_cachePolicy;
	}

	/** Where the pool reports loads; null stops the reports. */
	public void setImageListener(ImageGroupListener listener) {
		mListener = listener;
	}

	ImageGroupListener getImageListener() {
		return mListener;
	}

	/** Adds the group to the pool at its priority; the pool starts asking it for work. */
	public void start() {
		ImagePool.instance().addGroup(this, m_priority);
	}

	public abstract void pause();

	public abstract void resume();

	public abstract void destroy();

	public abstract void deleteImage(String URI);

	public abstract void clear();

	public abstract void setURIList(ArrayList list);

	public abstract void appendList(ArrayList list);

	public abstract void appendURIList(ArrayList list);

	public abstract void setHandlerList(ArrayList list);

	/** The next image to load, or null when the group has nothing to load now. */
	public abstract ScheduleInfo scheduleNext();

	public abstract boolean setActiveWindow(int first, int count);
}
