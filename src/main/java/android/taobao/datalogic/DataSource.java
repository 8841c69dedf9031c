package android.taobao.datalogic;

import android.taobao.util.Parameter;

/**
 * Where ListDataLogic gets its pages: getData answers one page's Parameter (from the cache when
 * it holds the page, else remotely); the cache calls keep pages that leave the memory window.
 */
public interface DataSource {

	Object getData(Parameter param);

	Object getCacheData(Parameter param);

	boolean putCacheData(Parameter param, Object data);

	void clearCache();

	int getCacheType();

	/** Bit 0x40: show the saved first page before the remote one arrives. */
	int getCachePolicyFlag();

	/**
	 * Replaces all flags at once, so keep the other bits when changing 0x40.
	 */
	void setCachePolicyFlag(int flag);
}
