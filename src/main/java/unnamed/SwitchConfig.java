/*
 * Holds the server-controlled switches with their defaults. Every public field carries a ConfigKey
 * naming its key in both the server's data object and the "CONFIG" preferences.
 * ConfigConnectHelper and RemoteConfigSyncer copy values by reflection over these fields. Many
 * switches are strings such as "true" rather than booleans, so they are read and stored as
 * strings.
 */
package unnamed;

import com.taobao.ecoupon.config.ConfigKey;

/**
 * 配置内容
 */
public class SwitchConfig {
	/** payFlow开关 */
	@ConfigKey(key = "payflow")
	public int payFlowSwitch = 0;
	/**
	 * 推送开关
	 */
	@ConfigKey(key = "push_switcher")
	public String pushSwitcher = "true";// 默认开启

	/** https开关 */
	@ConfigKey(key = "use_https")
	public String useHttps = "true";// 默认开启

	/** 验证服务端证书开关 */
	@ConfigKey(key = "https_verify")
	public String httpsVerify = "true";// 默认开启

	/** sso开关 */
	@ConfigKey(key = "sso_switch")
	public String ssoSwitch = "true";

	/** 日志上传开关:异常上传的概率 */
	@ConfigKey(key = "except_upload")
	public String exceptUploadPercent = "0";
	
	/** webp图片开关 */
	@ConfigKey(key = "webp_switcher")
	public String webpSwitcher = "true";// 默认开启
	
	/**
	 * Quality values are strings: q50 on 2G and q90 on Wi-Fi by default.
	 */
	@ConfigKey(key = "image_quality_2g")
	public String imageQuality2g = "q50";

	@ConfigKey(key = "image_quality_wifi")
	public String imageQualityWifi = "q90";
	
	/**
	 * Comma-separated list of file extensions.
	 */
	@ConfigKey(key="img_suffixs")
	public String imgSuffixes = "jpg,png,gif,jpeg,webp";
	
	@ConfigKey(key="img_except_case")
	public String imgExceptCase = null;
	
	/**  空APPCACHE  */
	@ConfigKey(key="h5_no_appcache")
	public String h5NoAppcache = "";
	
	/** speech recognizer enable */
	@ConfigKey(key = "speech_recognizer_enable")
	public boolean speechRecognizerEnable = true;
}
