package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.taobao.filecache.CacheStatistics;
import android.taobao.filecache.ChocolateCacheStatistics;
import android.taobao.filecache.UsertrackStatistics;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/** The one-file cache keeps, replaces and loses entries, reopens, moves hot entries and reports. */
@RunWith(RobolectricTestRunner.class)
public class ChocolateCacheTest {

	private static final int SIZE = 1024 * 1024;

	@Test
	public void keepsEntriesAcrossReopenAndWrapMovesHotOnesAndReports() {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// The cache folder reports 100000 free blocks, so the free space the cache sees is fixed
		// whatever the host disk holds.
		ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
		String path = new File(dir, "choc/cache.dat").getPath();
		// This flushes counts left by earlier tests and clears the log, so the last TBS line read
		// at the end is this test's.
		CacheStatistics.setStatistics(new UsertrackStatistics());
		CacheStatistics.commit();
		ShadowLog.clear();

		ChocolateCache cache = ChocolateCache.getInstance(path, SIZE);
		cache.setStatistics(new ChocolateCacheStatistics());
		assertTrue(cache.put("hot", 1, "first".getBytes(), null));
		// The same key and version replaces the value; a different version, as below, misses.
		assertTrue(cache.put("hot", 1, "second".getBytes(), "d".getBytes()));
		assertTrue(cache.put("cold", 1, "cold".getBytes(), null));
		assertEquals("second", new String(cache.get("hot", 1).value));
		assertNull(cache.get("hot", 2));
		cache.close();

		cache = ChocolateCache.getInstance(path, SIZE);
		cache.setStatistics(new ChocolateCacheStatistics());
		ChocolateCache.CacheResult hot = cache.get("hot", 1);
		assertEquals("second", new String(hot.value));
		assertEquals("d", new String(hot.description));
		// 80 * 10000 = 800,000 bytes fill most of the 1,048,576. The 40 more below bring the total
		// to 1,200,000, so the head wraps.
		byte[] big = new byte[10000];
		for (int i = 0; i < 80; i++) {
			assertTrue(cache.put("filler" + i, 1, big, null));
		}
		// three hits near the write head: the entry is copied forward
		cache.get("hot", 1);
		cache.get("hot", 1);
		// the write head wraps round and passes the old entries
		for (int i = 80; i < 120; i++) {
			assertTrue(cache.put("filler" + i, 1, big, null));
		}
		assertNull(cache.get("cold", 1));
		assertEquals("second", new String(cache.get("hot", 1).value));
		cache.close();

		cache = ChocolateCache.getInstance(path, SIZE);
		cache.setStatistics(new ChocolateCacheStatistics());
		assertNotNull(cache.get("filler119", 1));
		assertEquals("second", new String(cache.get("hot", 1).value));
		assertNull(cache.get("cold", 1));
		assertNull(cache.get("filler1", 1));
		cache.close();
		assertTrue(new File(path).length() <= SIZE);

		CacheStatistics.commit();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TBS");
		// Over the three opens, hits are 1+4+2 = 7 of 2+5+4 = 11 lookups and writes are 3+120 =
		// 123 puts. Bytes are 5+7+4 = 16 in the first open plus 120 * 10000, so 1,200,016. The hot
		// entry's move counts in neither.
		String event = logs.get(logs.size() - 1).msg;
		// hits, lookups, read time, then writes, write time and bytes written
		assertTrue(event, event.matches("Ext.commitEvent cache 27012 \\[7, 11, \\d+, wt=123, wc=\\d+, ws=1200016\\].*"));
	}

	@Test
	public void aDamagedFirstIndexStartsTheFileOverAndLimitsHold() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
		String path = new File(dir, "choc/limits.dat").getPath();
		ChocolateCache cache = ChocolateCache.getInstance(path, SIZE);
		assertTrue(cache.put("a", 1, "one".getBytes(), null));
		cache.close();
		// the first index (block 1) loses its magic: the file starts over, its file info kept
		try (RandomAccessFile raf = new RandomAccessFile(path, "rw")) {
			// Block 1 starts at byte 128, so the int written here overwrites the first index's
			// magic.
			raf.seek(128);
			raf.writeInt(0);
		}
		cache = ChocolateCache.getInstance(path, SIZE);
		assertNull(cache.get("a", 1));
		assertTrue(cache.put("b", 1, "two".getBytes(), null));
		cache.close();
		cache = ChocolateCache.getInstance(path, SIZE);
		assertNotNull(cache.get("b", 1));

		// a description longer than its stored length (a short) allows is refused
		assertFalse(cache.put("c", 1, "v".getBytes(), new byte[40000]));
		// the hit count stops at its top instead of turning negative
		ChocolateCache.CacheResult hit = null;
		for (int i = 0; i < 130; i++) {
			hit = cache.get("b", 1);
		}
		// With the earlier get, 131 hits would pass 127, the largest signed byte.
		assertEquals(127, hit.accessCount);
		cache.close();
	}
}
