package android.taobao.windvane;

/**
 * 初始化参数，以便能传递给SDK各方module
 */
public class WVAppParams {
    /**
     * 终端手机IMEI码
     */
    public String imei;
    /**
     * 终端手机IMSI码
     */
    public String imsi;
    /**
     * 设备id
     */
    public String deviceId;
    /**
     * 应用渠道号
     */
    public String ttid;
    /**
     * 应用的 appKey
     */
    public String appKey;
    /**
     * 应用的 appSecret
     */
    public String appSecret;
}
