package android.taobao.filecache;

/**
 * Process-wide counters of the file cache: lookups and hits, read time, writes, write time and
 * bytes written. Every REPORT_LOOKUPS lookups, or on commit, the counts so far go to the
 * Statistics set with setStatistics and start again from zero.
 */
public class CacheStatistics {
	public static final int REPORT_LOOKUPS = 100;

	public interface Statistics {
		void statistic(CacheStatDo stat);
	}

	public static class CacheStatDo {
		public long mHittedTimes;
		public long mTotalTimes;
		public long mReadTimeCostSum;
		public long mWriteCacheTimes;
		public long mWriteTimeCostSum;
		public long mWriteByteSum;
	}

	private static CacheStatDo current = new CacheStatDo();
	private static Statistics statistics;

	public static synchronized void setStatistics(Statistics s) {
		statistics = s;
	}

	public static void cacheStatistics(boolean hit) {
		boolean report;
		synchronized (CacheStatistics.class) {
			current.mTotalTimes++;
			if (hit) {
				current.mHittedTimes++;
			}
			// Decided under the lock, but commit runs outside it.
			report = current.mTotalTimes >= REPORT_LOOKUPS;
		}
		if (report) {
			commit();
		}
	}

	public static synchronized void cacheReadCostStatistics(long time) {
		current.mReadTimeCostSum += time;
	}

	public static synchronized void cacheWriteCostStatistics(long time, long byteCount) {
		current.mWriteCacheTimes++;
		current.mWriteTimeCostSum += time;
		current.mWriteByteSum += byteCount;
	}

	/**
	 * Hands the counts so far to the Statistics (kept when none is set) and starts them again.
	 */
	public static void commit() {
		CacheStatDo done;
		Statistics s;
		synchronized (CacheStatistics.class) {
			s = statistics;
			if (s == null) {
				// With no Statistics the counts keep growing, and every lookup past REPORT_LOOKUPS
				// calls commit again.
				return;
			}
			// The filled object is handed over whole and a new one takes its place, so the
			// callback sees no later counts.
			done = current;
			current = new CacheStatDo();
		}
		// Called outside the class lock, so the callback does not hold up other counters.
		s.statistic(done);
	}
}
