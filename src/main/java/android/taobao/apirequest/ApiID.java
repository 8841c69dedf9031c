package android.taobao.apirequest;

/** The handle of one call: what made it, with which property, and whether it was cancelled. */
public class ApiID {

	public MTOPConnectorHelper m_mtopConnectorHelper;
	public ApiProperty m_apiProperty;
	/**
	 * ApiRequestMgr.cancelConnect sets this and a worker thread reads it, so it is volatile.
	 */
	volatile boolean cancelled;

	public ApiID(MTOPConnectorHelper helper, ApiProperty property) {
		m_mtopConnectorHelper = helper;
		m_apiProperty = property;
	}

	/** The async task id that the server gave this call, if any. */
	public String getTaskId() {
		// Null when there is no property or no header map.
		if (m_apiProperty != null && m_apiProperty.getInputConnectionHeader() != null) {
			return m_apiProperty.getInputConnectionHeader().get("taskId");
		}
		return null;
	}
}
