// Stand-in for the Taobao SDK's TopApiRequest: holds the ISign that signs TOP-protocol requests.
package android.taobao.apirequest.top;

import android.taobao.common.i.ISign;

public class TopApiRequest {
	private static volatile ISign sSign;

	public static void setISign(ISign sign) {
		sSign = sign;
	}
}
