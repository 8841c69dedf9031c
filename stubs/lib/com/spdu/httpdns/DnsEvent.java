// Stand-in for the SPDY library's DnsEvent: one HTTP-DNS event with its type, code and collected details.
package com.spdu.httpdns;

import java.util.EventObject;

public class DnsEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private MessageType messageType;
	private final int code;
	private String userData;

	public DnsEvent(Object source, MessageType messageType, int code) {
		super(source);
		this.messageType = messageType;
		this.code = code;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	/** Adds to the details, separated by ';' from what is there. */
	public void appendUserData(String more) {
		userData = userData == null || userData.length() == 0 ? more : userData + ";" + more;
	}

	/** One line for the statistics: "type=..,code=..,data=..". */
	public String report() {
		return "type=" + messageType + ",code=" + code + ",data=" + (userData == null ? "" : userData);
	}

	@Override
	public String toString() {
		return "DnsEvent[" + report() + "]";
	}
}
