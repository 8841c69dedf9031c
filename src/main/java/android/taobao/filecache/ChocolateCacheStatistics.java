/*
 * Adapts the com.taobao.cache.CacheStatistics callbacks onto static methods of the same-package
 * CacheStatistics class, passing hits, read times, and write times with byte counts on unchanged.
 */
package android.taobao.filecache;

public class ChocolateCacheStatistics implements com.taobao.cache.CacheStatistics{
	
	public ChocolateCacheStatistics(){
	}
	

	/**
	* 统计命中情况
	*/
	public void hitProportion(boolean hitCache) {
		CacheStatistics.cacheStatistics(hitCache);
		
	}
	
	/**
	* 读取性能
	*/
	public void readPerformace(long time) {
		CacheStatistics.cacheReadCostStatistics(time);
	}


	/**
	* 写入性能
	*/
	public void writePerformace(long time, long byteCount) {
		CacheStatistics.cacheWriteCostStatistics(time, byteCount);
	}

}
