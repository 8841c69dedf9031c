package android.taobao.apirequest;

import android.taobao.common.SDKConstants;

import com.taobao.statistic.TBS;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/** Counters of the connections under way and the statistics of one connection, sent to the analytics log. */
public class ApiConnector {

	/**
	 * Counts calls inside ApiRequestMgr.connect. It is raised on entry and lowered in that
	 * method's finally block, so every exit path lowers it.
	 */
	public static final AtomicInteger whole_process_reference_count = new AtomicInteger();
	public static final AtomicInteger dns_reference_count = new AtomicInteger();
	/** A DNS lookup slower than this many milliseconds is reported. */
	public static final long DNS_TIMEOUT_THRESHOLD = 5000;
	/** One in this many samples is sent. */
	public static final int SAMPLE_FREQUENCY_NUM = 10;
	private static final Random random = new Random();

	public static boolean isSend(int frequency) {
		// A frequency of 1 or less always sends. Otherwise each sample is sent with chance
		// 1/frequency, so 10 sends about one in ten.
		return frequency <= 1 || random.nextInt(frequency) == 0;
	}

	public static void reportSingleStatToTBS(SingleConnStat stat) {
		TBS.Ext.commitEvent("httpMonitor", SDKConstants.ID_PAGE_SPDU_REPORT, stat.report());
	}

	public static class SingleConnStat {
		public int m_siIsDNSTimeout;
		public int m_siWholeProcessReferCount;
		public int m_siDNSReferCount;
		public int m_siIsRetry;
		public int m_siExceptionErroCode;
		public int m_siDNSThreadTag;
		public int m_siIsDNSCached;
		public long m_siDNSTime;
		public String m_host;
		public String m_siExceptionMessage;

		/**
		 * One comma-separated line. A null host or message prints as "null".
		 */
		public String report() {
			return "host=" + m_host + ",dnsTimeout=" + m_siIsDNSTimeout + ",dnsTime=" + m_siDNSTime + ",cached="
					+ m_siIsDNSCached + ",whole=" + m_siWholeProcessReferCount + ",dnsRefer=" + m_siDNSReferCount
					+ ",retry=" + m_siIsRetry + ",thread=" + m_siDNSThreadTag + ",err=" + m_siExceptionErroCode + ","
					+ m_siExceptionMessage;
		}
	}
}
