/*
 * Reports one aggregated CacheStatDo. It logs the six counters at debug level under
 * "cache_statistic", then commits them as a usertrack event named "cache" with ID 27012.
 */
package android.taobao.filecache;

import android.taobao.util.TaoLog;

import com.taobao.statistic.TBS;

/**
 * 用usertrack通道统计数据
 *
 */
public class UsertrackStatistics implements CacheStatistics.Statistics {
  
	public UsertrackStatistics(){
	}
	public void statistic(CacheStatistics.CacheStatDo mCacheStatistic) {
		TaoLog.Logd("cache_statistic",mCacheStatistic.mHittedTimes + "," 
				+ mCacheStatistic.mTotalTimes + "," 
				+ mCacheStatistic.mReadTimeCostSum +","
				+ mCacheStatistic.mWriteCacheTimes +","
				+ mCacheStatistic.mWriteTimeCostSum + ","
				+ mCacheStatistic.mWriteByteSum);
		// Hits, totals and read cost go as positional arguments, while write count, write cost and
		// bytes are packed as wt=, wc= and ws= strings.
		TBS.Ext.commitEvent("cache", 27012, mCacheStatistic.mHittedTimes , 
				mCacheStatistic.mTotalTimes, 
				mCacheStatistic.mReadTimeCostSum,
				"wt=" + mCacheStatistic.mWriteCacheTimes,
				"wc=" + mCacheStatistic.mWriteTimeCostSum,
				"ws=" + mCacheStatistic.mWriteByteSum);
	
	}
  
}
