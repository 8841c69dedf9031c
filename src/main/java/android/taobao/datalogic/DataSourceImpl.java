/*
 * Supplies page data by looking it up in a cache keyed by the parameter's string form and, on a
 * miss, fetching it synchronously through ApiRequestMgr with the connector helper and API
 * property. The cache type given at construction picks temporary or persisted storage for both
 * reads and writes. Keys written through putCacheData are recorded so that clearCache can delete
 * them from the temporary cache; for the persisted type the record is only forgotten.
 */
package android.taobao.datalogic;

import android.app.Application;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.cache.Cache;
import android.taobao.common.i.DLConnectorHelper;
import android.taobao.util.Parameter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 数据源
 * 
 * 主要应用用于 ListDataLogic 中, 用于换面时获得数据, 不能换页的实现方法, 可以直接在onCreate里面取
 * <p>
 * 缓存采用最原始的临时缓存和持久化缓存 
 */
public class DataSourceImpl implements DataSource{
	public static final int TMP_CACHE = 0;
	public static final int PERSISTED_CACHE = 1;
	protected DLConnectorHelper helper;
	private int cacheType;
	private Class<?> dataClass;
	private CopyOnWriteArrayList<String> cachedData;
	private ApiProperty property;
	
	public void setProperty(ApiProperty property) {
		this.property = property;
	}

	public ApiProperty getProperty() {
		return property;
	}

	public int getCacheType() {
		return cacheType;
	}

	public DataSourceImpl(DLConnectorHelper helper, int cacheType, Application context, Class<?> dataClass) {
		this.helper = helper;
		this.cacheType = cacheType;
		this.dataClass = dataClass;
		// Cache is initialised with the application context here, before any lookup or store can
		// run.
		Cache.init(context);
		cachedData = new CopyOnWriteArrayList<String>();
	}
	
	public void clearCache(){
		int size = cachedData.size();
		// Only temporary entries are deleted; persisted entries stay in storage even though their
		// keys are dropped from the record.
		if (cacheType == TMP_CACHE) {
			for ( int i = 0; i < size; i++ ) {
				Cache.deleteTmpCache(cachedData.get(i));
			}
		}

		cachedData.clear();
	}
	
	/**
	 * 先从缓存中取得数据, 缓存中没有时从远程读取
	 */
	public Object getData(Parameter param){
		Object data = getCacheData(param);
		if ( data == null ) {
			data = getRemoteData(param);
		}
		return data;
	}
	
	/**
	 * 从缓存中取得数据
	 */
	public Object getCacheData(Parameter param){
		Object cached = null;
		// A null parameter gives a miss, so getData passes null on to getRemoteData.
		if ( param != null ) {
			String key = param.toString();
			try {
				// A failed read is printed and treated as a miss, so getData falls back to the
				// remote fetch.
				cached = cacheType == TMP_CACHE ? Cache.getTmpObj( key, dataClass ) : Cache.getPersistedObj( key, dataClass );
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		return cached;
	}
	/**
	 * 从远程读取数据, 可重写此逻辑
	 * <p>
	 * 该处使用apirequest远程取数据
	 */
	protected Object getRemoteData( Parameter param ) {
		Object res = null;
		// The parameter is stored on the shared helper before the request, so the request uses
		// whatever parameter was set last.
		helper.setParam(param);
		res = ApiRequestMgr.getInstance().syncConnectSuportFetchLater(helper, property);
		return res;
	}

	/**
	 * 将数据存入缓存
	 */
	public boolean putCacheData(Parameter param, Object data){
		String paramString = param.toString();
		// A key stored twice is recorded only once.
		if (!cachedData.contains(paramString)) {
			//记录取过数据的参数, 以便clearCache使用
			cachedData.add(paramString);
		}

		return cacheType == TMP_CACHE ?
		       Cache.putTmpCache( paramString, data, dataClass ) :
		       Cache.putPersistedCache( paramString, data, dataClass );
	}

	/**
	 * 请求助手
	 * 
	 */
	public void setConnectHelper(DLConnectorHelper ch) {
		this.helper = ch;

	}

	public DLConnectorHelper getConnectHelper() {
		return this.helper;
	}
	
	/**
	 * Only stored here; ListDataLogic reads bit 0x40 of it to decide whether a first page is shown
	 * from the persisted cache first.
	 */
	private int cachePolicyFlag;
	public int getCachePolicyFlag() {
		return cachePolicyFlag;
	}
	
	public void setCachePolicyFlag(int policyFlag) {
		this.cachePolicyFlag = policyFlag;
	}

}
