// Stand-in for the Taobao SDK's DLConnectorHelper: a request helper for the list data logic; it
// takes the page's Parameter, builds the URL and parses the answer.
package android.taobao.common.i;

import android.taobao.util.Parameter;

public interface DLConnectorHelper {
	String getApiUrl();

	Object syncPaser(byte[] data);

	void setParam(Parameter param);
}
