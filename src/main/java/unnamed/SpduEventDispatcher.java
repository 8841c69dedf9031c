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

	public void addListener(SpduEventListener listener) {

		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}

	}

	public void dispatchEvent(SpduEvent event) {

		Iterator<SpduEventListener> iterator = this.listeners.iterator();

		while (iterator.hasNext()) {
			try {
				iterator.next().eventFromSpdu(event);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
