/*
 * Names the query and data keys used by the request builders in this package; TaoApiRequest fills
 * most of them from the global config, puts the JSON data under DATA and the signature under SIGN,
 * and strips APPSECRET and ECODE from the final parameters.
 */
package android.taobao.windvane.connect.mtop;

public class ApiConstants {
	public final static String SPLIT_STR = "&";
	/** api */
	public final static String	API		= "api";
	/** appKey */
	public final static String	APPKEY	= "appKey";
	/** ttid */
	public final static String	TTID	= "ttid";
	/** ret */
	public final static String	RET		= "ret";
	/** t */
	public final static String	T		= "t";
	/** appSecret */
	public final static String	APPSECRET	= "appSecret";
	/** data */
	public final static String	DATA	= "data";
	/** v */
	public final static String	V		= "v";
	/** sign */
	public final static String	SIGN	= "sign";
	/** sec */
	public final static String	WUA		= "wua";
	/** ecode */
	public final static String	ECODE	= "ecode";
	/** 登录成功的用户的sid保存key */
	public final static String		SID		= "sid";
	/** imei */
	public final static String	IMEI	= "imei";
	/** imsi */
	public final static String	IMSI	= "imsi";
	/** deviceId */
	public final static String DEVICEID = "deviceId";
}
