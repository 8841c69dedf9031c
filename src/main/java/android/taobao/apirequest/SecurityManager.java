/*
 * Singleton that signs requests through securityjni. init must run before any signing call because
 * it creates the SecretUtil every signer uses; it also starts the library's global setup,
 * registers dnsName with DnameManager, and registers an HttpRequestService with NetworkMonitor.
 * getSign dispatches on type; values other than the two constants give null.
 */
package android.taobao.apirequest;

import android.content.ContextWrapper;
import android.taobao.util.StringUtils;

import com.taobao.securityjni.DnameManager;
import com.taobao.securityjni.GlobalInit;
import com.taobao.securityjni.SecretUtil;
import com.taobao.securityjni.tools.DataContext;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.TreeMap;

import unnamed.HttpRequestService;
import unnamed.NetworkMonitor;

public class SecurityManager {
	
	public static final int TYPE_SIGN_MTOP = 0;
	public static final int TYPE_SIGN_TOP = 0x01;
	
	private SecretUtil mSecretUtil;
	
	static class SingletonHolder {
        private static SecurityManager instance = new SecurityManager();

        private SingletonHolder() {
        }
    }
	
	private SecurityManager() {
	}
	
	/**
	 * 初始化
	 * @param context
	 */
	public void init(ContextWrapper context){
		mSecretUtil = new SecretUtil(context);
		
		GlobalInit.GlobalSecurityInitAsyncSo(context);

		DnameManager.RegisterName(dnsName);
		NetworkMonitor.getInstance(context).register(new HttpRequestService());
	}
	
	public static SecurityManager getInstance() {
        return SingletonHolder.instance;
    }
	
	
	/**
	 * The map is cast by type: MTOP expects a HashMap and TOP a TreeMap, so a map of the other
	 * class throws ClassCastException.
	 */
	public String getSign(int type, AbstractMap<String, String> map, String appKey){
		String sign = null;
		if(type == TYPE_SIGN_MTOP){
			sign =  getMTopSign((HashMap)map, appKey);
		}else if(type == TYPE_SIGN_TOP){
			sign = getTopSing((TreeMap)map, appKey);
		}
		return sign;
	}
	
	/**
	 * 获取签名
	 * @param paramMap
	 * @param appKey
	 * @return
	 */
	private String getMTopSign(HashMap<String, String> paramMap, String appKey){
		String sign = null;
		if(paramMap == null){
			return sign;
		}
		
		// Only non-empty values under the keys api, data, ecode, imei, imsi, t and v are copied,
		// renamed to upper-case names (t becomes TIME); all other entries are dropped before
		// signing.
		HashMap<String, String> map = new HashMap<String, String>();
		
		if(!StringUtils.isEmpty(paramMap.get("api"))){
			map.put("API", paramMap.get("api"));
		}
		if(!StringUtils.isEmpty(paramMap.get("data"))){
			map.put("DATA", paramMap.get("data"));
		}
		if(!StringUtils.isEmpty(paramMap.get("ecode"))){
			map.put("ECODE", paramMap.get("ecode"));
		}
		if(!StringUtils.isEmpty(paramMap.get("imei"))){
			map.put("IMEI", paramMap.get("imei"));
		}
		if(!StringUtils.isEmpty(paramMap.get("imsi"))){
			map.put("IMSI", paramMap.get("imsi"));
		}
		if(!StringUtils.isEmpty(paramMap.get("t"))){
			map.put("TIME", paramMap.get("t"));
		}
		if(!StringUtils.isEmpty(paramMap.get("v"))){
			map.put("V", paramMap.get("v"));
		}
		
		DataContext dataCtx = new DataContext();  
		// appKey is passed as default-charset bytes, so a null appKey throws here.
		dataCtx.extData = appKey.getBytes();  
		
		sign = mSecretUtil.getSign(map, dataCtx);
		
		return sign;
	}
	
	
	private String getTopSing(TreeMap<String, String> paramMap, String appKey){
		String sign = null;
		if(paramMap == null){
			return sign;
		}
		
		DataContext dataCtx = new DataContext();  
		dataCtx.extData = appKey.getBytes();  
		
		// The TreeMap is passed whole, with its keys in sorted order.
		sign = mSecretUtil.getTopSign(paramMap, dataCtx);
		
		return sign;
	}
	
	public String getLoginTopToken(String pk, String pv, String appKey){
		String sign = null;
		// Returns null when pk or pv is empty.
		if(StringUtils.isEmpty(pk) || StringUtils.isEmpty(pv)){
			return sign;
		}
		
		DataContext dataCtx = new DataContext();  
		dataCtx.extData = appKey.getBytes();  
		
		sign = mSecretUtil.getLoginTopToken(pk, pv, dataCtx);
		
		return sign;
	}
	
	/**
	 * 注册到DnameManager的域名
	 */
	private String[] dnsName = { "api.m.shop.example", "s.m.shop.example", "api.s.m.shop.example" };
}
