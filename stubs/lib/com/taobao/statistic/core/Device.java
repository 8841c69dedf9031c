// Stand-in for the analytics SDK's Device: the identifiers of this device, never null.
package com.taobao.statistic.core;

public class Device {

	private final String udid;
	private final String imei;
	private final String imsi;

	Device(String udid, String imei, String imsi) {
		this.udid = udid == null ? "" : udid;
		this.imei = imei == null ? "" : imei;
		this.imsi = imsi == null ? "" : imsi;
	}

	public String getUdid() {
		return udid;
	}

	public String getImei() {
		return imei;
	}

	public String getImsi() {
		return imsi;
	}
}
