package android.taobao.task;

import android.content.Intent;
import android.taobao.common.TaoSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarm receiver takes a broadcast while it has no tasks. */
@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

	@Test
	public void aBroadcastWithNoTasksIsTaken() {
		TaoSDK.waitInit();
		// There is no assertion: the test passes when onReceive returns without throwing for an
		// action with no task.
		new TaskManager().onReceive(RuntimeEnvironment.getApplication(), new Intent("another.action"));
	}
}
