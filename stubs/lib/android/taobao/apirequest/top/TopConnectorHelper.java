// Stand-in for the Taobao SDK's TopConnectorHelper: the helper for calls flagged as TOP protocol
// (ApiProperty.m_bTop, which nothing in the app sets). The gateway stand-in speaks one protocol,
// so it builds the URL and parses the answer as MTOPConnectorHelper does.
package android.taobao.apirequest.top;

import android.taobao.apirequest.MTOPConnectorHelper;

public class TopConnectorHelper extends MTOPConnectorHelper {
	public TopConnectorHelper(Class<?> out, String baseUrl) {
		super(out, baseUrl);
	}
}
