/*
 * Fetches list pages through a synchronous ApiRequestMgr call on a shared helper, giving each page
 * its own cache key and policy. Keys of pages that come back as a PageDataObject are recorded in a
 * cache group so they can be invalidated later. getData and getCacheData both route to
 * getRemoteData. The put, cache-type and policy-flag methods return fixed values and store
 * nothing.
 */
package android.taobao.datalogic;

import android.app.Application;
import android.taobao.apirequest.ApiCacheGroup;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.MTOPListConnectorHelper;
import android.taobao.cache.Cache;
import android.taobao.common.dataobject.PageDataObject;
import android.taobao.util.Parameter;

/**
 * Each instance takes a distinct mTempKeyIndex from the static counter, so instances without a
 * cache group and property never share temporary cache keys.
 */
public class MtopDataSourceImpl implements DataSource {
    protected MTOPListConnectorHelper helper;
	private ApiCacheGroup apiCacheGroup;
	private ApiProperty apiProperty;
	private ApiCacheGroup mApiCacheGroup;
	private int mTempKeyIndex;
	
	static int tempKeyIndex = 0;
	
	public MtopDataSourceImpl(MTOPListConnectorHelper helper,Application app, ApiCacheGroup apiCacheGroup, ApiProperty apiProperty) {
		this.helper = helper;
		// Cache.init runs on every construction, before any request can be made through this
		// instance.
		Cache.init(app);
		this.apiCacheGroup = apiCacheGroup;
		this.apiProperty = apiProperty;
		// Internal group for temporary keys only; clearCache invalidates this group and never
		// touches the caller's apiCacheGroup.
		mApiCacheGroup = new ApiCacheGroup("");
		mTempKeyIndex  = tempKeyIndex ++;
	}
	
    protected Object getRemoteData(Parameter param) {
        // The helper is mutated per call, so it always carries the parameter of the most recent
        // request.
        helper.setParam(param);

        // 设置缓存信息.
        String key = null;
        // With a null param this property gets no cache key or policy, and key stays null, so the
        // result is never recorded in any group.
        ApiProperty mtopApiProperty = new ApiProperty();
        if (param != null){
            
            if (apiCacheGroup != null && apiProperty != null){
                // Keys combine the property's cache key with the page parameters, so each page is
                // cached separately.
                key = apiProperty.getCacheKey() + " page:" + param.toString();
                mtopApiProperty.setCacheKey(key);
                mtopApiProperty.setCachePolicy(apiProperty.getCachePolicy());	
            }else {
                // Without a caller group and property, a per-instance temporary key with cache policy
                // 8 is used instead.
                key = "listTempKey:index=" + mTempKeyIndex+ " page:" + param.toString();
                mtopApiProperty.setCacheKey(key);
                mtopApiProperty.setCachePolicy(8);	
            }
            
        }
        
        Object data =  ApiRequestMgr.getInstance().syncConnect(helper, mtopApiProperty);
        
        // 成功后记录缓存key.
        if (data != null && data.getClass() == PageDataObject.class 
                && key != null){
            
            if (apiCacheGroup != null && apiProperty != null){
                apiCacheGroup.addApiCache(key);
            }else {
                mApiCacheGroup.addApiCache(key);
            }
  
        }
        
        return data;
    }

    /**
     * 清除本地临时缓存.
     */
    public void clearCache() {
    	mApiCacheGroup.invalidAllCache();
    }

    public Object getData(Parameter param) {
        return getRemoteData(param);
    }

    public Object getCacheData(Parameter param) {
        // Unlike getData, a null parameter returns null here without making any request.
        if (param == null) {
            return null;
        }

        return getRemoteData(param);
    }

    public boolean putCacheData(Parameter parameter, Object data) {
        return true;
    }

    public int getCacheType() {
        return -1;
    }

    public int getCachePolicyFlag() {
        return 0;
    }

    public void setCachePolicyFlag(int cachePolicyFlag) {
    	
    }

}
