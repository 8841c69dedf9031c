// Stand-in for the Taobao SDK's ISign: computes the "sign" of an API request from its parameters.
package android.taobao.common.i;

import java.util.AbstractMap;

public interface ISign {
	String getSign(AbstractMap<String, String> params);
}
