package com.taobao.tao.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A CDN image url is asked for at a CDN size and with one quality part. */
@RunWith(RobolectricTestRunner.class)
public class TBImageQuailtyStrategyTest {

	@Test
	public void urlGetsOneQualityPart() {
		TBImageQuailtyStrategy strategy = new TBImageQuailtyStrategy(RuntimeEnvironment.getApplication(), 720,
				"q75", "q90", "jpg,png", "", false);
		String base = "http://img1.imagecdn.example/bao/item.jpg";
		// A URL with only a size part gets q75 added after the size.
		assertEquals(base + "_120x120q75.jpg", strategy.decideUrl(base + "_120x120.jpg"));
		// A URL that already has a quality part (q30) keeps it, so it never gets a second one.
		assertEquals(base + "_120x120q30.jpg", strategy.decideUrl(base + "_120x120q30.jpg"));
	}
}
