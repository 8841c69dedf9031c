/*
 * Checks the device-record exchange by broadcast under the DEVICE_STATE permission. A "UT.FoundIT"
 * intent whose checksum equals DeviceStorage.computeCheckSum of its fields is stored. The same
 * checksum sent with another utdid is dropped. An ordered query to BQueryWhoHasOne must then be
 * answered through BFoundIt, releasing a latch and exposing the stored record.
 */
package com.ut.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DeviceInfo;
import unnamed.DeviceStorage;

/** A record another app sends is checked and kept, and a query from another app is answered with it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSharingTest {

	private static final String PERMISSION = "com.ut.permission.DEVICE_STATE";

	/**
	 * The extra values match the fields set on sent below, so only the utdid and the checksum
	 * differ between calls.
	 */
	private static Intent found(String utdid, long checkSum) {
		return new Intent("UT.FoundIT").putExtra("e", "imei1").putExtra("s", "imsi1").putExtra("d", "dev1")
				.putExtra("u", utdid).putExtra("t", 1700000000000L).putExtra("S", checkSum);
	}

	@Test
	public void keepsACheckedRecordAndAnswersQueriesWithIt() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DeviceInfo sent = new DeviceInfo();
		sent.setImei("imei1");
		sent.setImsi("imsi1");
		sent.setDeviceId("dev1");
		sent.setUtdid("utdid-A");
		sent.setCreateTimestamp(1700000000000L);
		// Computed over utdid-A's record, so it fits the first broadcast but not the utdid-B one
		// sent with the same sum.
		long sum = DeviceStorage.computeCheckSum(sent);

		context.sendBroadcast(found("utdid-A", sum), PERMISSION);
		// a record whose checksum does not fit is not kept
		context.sendBroadcast(found("utdid-B", sum), PERMISSION);
		// Receivers run on the main looper; idling it delivers both broadcasts before the record
		// is loaded.
		shadowOf(Looper.getMainLooper()).idle();
		DeviceInfo kept = DeviceStorage.loadDevice(context);
		assertEquals("utdid-A", kept.getUtdid());
		assertEquals(sum, kept.getCheckSum());

		CountDownLatch answered = new CountDownLatch(1);
		// A count of 0 after the next idle shows a reply reached BFoundIt during the ordered
		// broadcast.
		BFoundIt.registerWaiter(answered);
		Intent query = new Intent().setComponent(new ComponentName(context, BQueryWhoHasOne.class))
				.putExtra("src", context.getPackageName());
		context.sendOrderedBroadcast(query, PERMISSION);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, answered.getCount());
		assertEquals("utdid-A", BFoundIt.getLatestDevice().getUtdid());
		assertEquals("dev1", BFoundIt.getLatestDevice().getDeviceId());
	}
}
