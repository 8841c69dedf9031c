// Stand-in for the analytics SDK's StatisticRuntime: the app key, version, server URLs and storage of one SDK instance.
package com.taobao.statistic.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.taobao.statistic.core.storage.Preferences;

/**
 * The config URLs are whatever the creator gives (null means no configuration is fetched); the
 * app version is read from the package manager.
 */
public class StatisticRuntime {

	private final UrlConfig urlConfig;
	private final AppConfig appConfig;
	private final AppVersionInfo appVersionInfo;
	private final StorageManager storageManager;

	public StatisticRuntime(Context context, String appKey, String configUrl, String traceConfigUrl) {
		urlConfig = new UrlConfig(configUrl, traceConfigUrl);
		appConfig = new AppConfig(appKey);
		String version = null;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.log(5, "StatisticRuntime", "no package info: " + e.getMessage());
		}
		appVersionInfo = new AppVersionInfo(version);
		storageManager = new StorageManager(new Preferences(context, "com.taobao.statistic.config"));
	}

	public UrlConfig getUrlConfig() {
		return urlConfig;
	}

	public AppConfig getAppConfig() {
		return appConfig;
	}

	public AppVersionInfo getAppVersionInfo() {
		return appVersionInfo;
	}

	public StorageManager getStorageManager() {
		return storageManager;
	}

	public static class UrlConfig {
		private final String configUrl;
		private final String traceConfigUrl;

		UrlConfig(String configUrl, String traceConfigUrl) {
			this.configUrl = configUrl;
			this.traceConfigUrl = traceConfigUrl;
		}

		public String getConfigUrl() {
			return configUrl;
		}

		public String getTraceConfigUrl() {
			return traceConfigUrl;
		}
	}

	public static class AppConfig {
		private final String appKey;

		AppConfig(String appKey) {
			this.appKey = appKey;
		}

		public String getAppKey() {
			return appKey;
		}
	}

	public static class AppVersionInfo {
		private final String appVersion;

		AppVersionInfo(String appVersion) {
			this.appVersion = appVersion;
		}

		public String getAppVersion() {
			return appVersion;
		}
	}

	public static class StorageManager {
		private final Preferences preferences;

		StorageManager(Preferences preferences) {
			this.preferences = preferences;
		}

		public Preferences getPreferences() {
			return preferences;
		}
	}
}
