// Stand-in for the SPDY library's SpduEventListener: receives the SPDY connection events.
package com.spdu.util;

public interface SpduEventListener {

	void eventFromSpdu(SpduEvent event);
}
