package unnamed;

import com.spdu.util.SpduEvent;
import com.spdu.util.SpduEventListener;

import java.util.Iterator;
import java.util.Vector;

public class SpduEventDispatcher {

	private Vector<SpduEventListener> listeners = null;

	public SpduEventDispatcher() {
		listeners = new Vector<SpduEventListener>();
	}

	/**
	 * Equal listeners are added once, so each hears an event once.
	 */
	public void addListener(SpduEventListener listener) {

		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}

	}

	public void dispatchEvent(SpduEvent event) {

		// A copy is walked, so a listener added meanwhile (it hears the next event) cannot break the walk.
		Iterator<SpduEventListener> iterator = new Vector<SpduEventListener>(this.listeners).iterator();

		while (iterator.hasNext()) {
			try {
				// A throwing listener is printed and skipped; the rest still get the event.
				iterator.next().eventFromSpdu(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
