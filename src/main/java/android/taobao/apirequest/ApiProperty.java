/*
 * Holds the settings of one call that ApiRequestMgr.connect and asyncConnect read: request
 * headers, priority, a cap on the bytes kept, and bigPipe mode with its listener. The cache key
 * and policies are only stored and returned here.
 */
package android.taobao.apirequest;

import java.util.Map;

/** How one call is made: priority, headers, cache key and policy, size limits, bigPipe mode. */
public class ApiProperty {

	public int asymtopRetryTime;
	public int expireTime;
	/**
	 * A larger value runs sooner in the worker queue, and equal values run in the order they were
	 * sent (see ApiRequestMgr.Task).
	 */
	public int m_priority;
	/**
	 * A value of 0 or less means connect keeps the whole body.
	 */
	public int m_downMaxSize;
	public int m_ProgressStep;
	public boolean m_bTop;
	public String host;
	public BigPipeListener m_bigPipeListener;
	/**
	 * Sent as request headers; ApiID.getTaskId also looks here for "taskId".
	 */
	private Map<String, String> inputConnectionHeader;
	private String cacheKey;
	private int cachePolicy;
	private int cacheStoragePolicy;
	private boolean machineCheck;
	private boolean bigPipeMode;

	public Map<String, String> getInputConnectionHeader() {
		return inputConnectionHeader;
	}

	public void setInputConnectionHeader(Map<String, String> header) {
		inputConnectionHeader = header;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String key) {
		cacheKey = key;
	}

	public int getCachePolicy() {
		return cachePolicy;
	}

	public void setCachePolicy(int policy) {
		cachePolicy = policy;
	}

	public int getCacheStoragePolicy() {
		return cacheStoragePolicy;
	}

	public boolean getMachineCheck() {
		return machineCheck;
	}

	public boolean isBigPipeMode() {
		return bigPipeMode;
	}

	public void setBigPipeMode(boolean mode) {
		bigPipeMode = mode;
	}

	public void setPriority(int priority) {
		m_priority = priority;
	}
}
