/*
 * Checks that SpduEventDispatcher hands a listener added during a dispatch only the later events.
 * The first listener adds "late" during the first dispatch, so the expected order is first, first,
 * late. The timeout fails the test if dispatching loops or blocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.spdu.util.SpduEvent;
import com.spdu.util.SpduEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** An event reaches the listeners there are when it is sent; one added meanwhile hears the next. */
public class SpduEventDispatcherTest {

	@Test(timeout = 10000)
	public void aListenerAddedDuringAnEventHearsTheNextOne() {
		final SpduEventDispatcher dispatcher = new SpduEventDispatcher();
		final List<String> heard = new ArrayList<String>();
		final SpduEventListener late = event -> heard.add("late");
		dispatcher.addListener(event -> {
			heard.add("first");
			dispatcher.addListener(late);
		});
		SpduEvent event = new SpduEvent(this, SpduEvent.EventType.CONNECTIONREUSABILITY, 1);
		dispatcher.dispatchEvent(event);
		dispatcher.dispatchEvent(event);
		assertEquals(Arrays.asList("first", "first", "late"), heard);
	}
}
