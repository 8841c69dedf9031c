// Stand-in for the SPDY library's SpduEvent: a connection event (so far only connection reuse).
package com.spdu.util;

import java.util.EventObject;

public class SpduEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public enum EventType {
		/** A request finished; getReusability says whether it reused an open connection (1) or not (0). */
		CONNECTIONREUSABILITY
	}

	private final EventType eventType;
	private final int reusability;

	public SpduEvent(Object source, EventType eventType, int reusability) {
		super(source);
		this.eventType = eventType;
		this.reusability = reusability;
	}

	public EventType getEventType() {
		return eventType;
	}

	public int getReusability() {
		return reusability;
	}
}
