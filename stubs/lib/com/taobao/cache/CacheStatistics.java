// Stand-in for the cache library's CacheStatistics: the callback a cache reports hits and timings to.
package com.taobao.cache;

public interface CacheStatistics {

	/** One lookup: hitCache is whether the entry was found. */
	void hitProportion(boolean hitCache);

	/** Time one read took. */
	void readPerformace(long time);

	/** Time one write took and how many bytes it wrote. */
	void writePerformace(long time, long byteCount);
}
