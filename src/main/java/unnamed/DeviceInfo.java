package unnamed;

/**
 * The UT device record that apps of one vendor share (com.ut.device): the phone's ids, the utdid
 * made for the device, when it was made (ms) and its checksum (DeviceStorage.computeCheckSum; 0 when
 * there is none).
 */
public final class DeviceInfo {
	private String imei;
	private String imsi;
	private String deviceId;
	/**
	 * This is the value DeviceInfoFactory copies into the fingerprint's seventeenth field.
	 */
	private String utdid;
	private long checkSum;
	/**
	 * Wall-clock milliseconds, in the same unit as System.currentTimeMillis.
	 */
	private long createTimestamp;

	public final String getImei() {
		return imei;
	}

	public final void setImei(String imei) {
		this.imei = imei;
	}

	public final String getImsi() {
		return imsi;
	}

	public final void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final String getUtdid() {
		return utdid;
	}

	public final void setUtdid(String utdid) {
		this.utdid = utdid;
	}

	public final long getCheckSum() {
		return checkSum;
	}

	public final void setCheckSum(long checkSum) {
		this.checkSum = checkSum;
	}

	public final long getCreateTimestamp() {
		return createTimestamp;
	}

	public final void setCreateTimestamp(long createTimestamp) {
		this.createTimestamp = createTimestamp;
	}
}
