/*
 * Builds the request URL for one API call from the fields of an ApiInData object and turns the raw
 * response bytes into an ApiResult. getApiUrl first reflects over the input into data parameters.
 * It then adds the API name, the version, optional login credentials, extra Parameter values and
 * any sid set through updateSid. syncPaser decodes the body as UTF-8 and hands it to ApiResponse.
 * toApiResult maps success or failure to an error code and message, and parseData binds the data
 * to outType with fastjson. The sid and param fields are set between calls and read on each URL
 * build.
 */
package unnamed;

import android.taobao.apirequest.ApiResponse;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.MTOPConnectorHelper;
import android.taobao.apirequest.TaoApiRequest;
import android.taobao.common.SDKConfig;
import android.taobao.util.Parameter;
import android.taobao.util.StringUtils;
import android.taobao.util.TaoLog;

import com.alibaba.fastjson.JSON;
import com.taobao.tao.login.Login;

import java.lang.reflect.Field;

/**
 * Builds the request URL from an ApiInData by reflection and turns the response into an
 * ApiResult. When outType is null, data is left as a string.
 */
public class ApiConnectHelper extends MTOPConnectorHelper{
	/**
	 * Target class for the response data; null keeps the data as the raw JSON string.
	 */
	protected Class<?> outType;
	protected ApiInData inData;
	protected String sid;
	protected Parameter param;
	
	/**
	 * Read once when the class loads and shared by every instance.
	 */
	private static String globalBaseUrl = SDKConfig.getInstance().getGlobalBaseUrl();

	public ApiConnectHelper(ApiInData input, Class<?> out) {
		super(out);
		outType = out;
		inData = input;
	}

	@Override
	public String getApiUrl() {
		// Input fields become data parameters, while the fixed keys below go into the common
		// parameters.
		TaoApiRequest data = buildRequest(inData);
		if(sid!=null){
			data.addDataParam("sid", sid);
		}
		data.addParams("api", inData.getAPI_NAME());
		data.addParams("v", inData.getVERSION());
		// When the input asks for it, the current login session's sid and ecode are added as
		// common parameters.
		if(inData.isNEED_ECODE()){
			data.addParams("sid", Login.getInstance(null).getSid());
			data.addParams("ecode", Login.getInstance(null).getEcode());
		}
		if(param!=null){
			data.addDataParam(param.getKeyValueArray());
		}
		if(sid!=null){
			data.addParams("sid", sid);
		}
		return data.generalRequestUrl(globalBaseUrl);
	}

	@Override
	public Object syncPaser(byte[] all) {
		ApiResult object = new ApiResult();
		
		// A null or empty body means no response arrived, so it becomes errCode FAIL with a
		// network failure message instead of an exception.
		if(all != null && all.length != 0){
			String resultString;
			try {
				resultString = new String(all,"UTF-8");
				TaoLog.Logd("TcConnectHelper", "result: " + resultString);
				ApiResponse response = new ApiResponse();
				object = toApiResult(response.parseResult(resultString));
			} catch (Exception e) {
				e.printStackTrace();
				TaoLog.Loge("TcConnectHelper", "Exception: " + e.getMessage());
				object.errCode = "SYSTEM_ERROR";
				object.errDescription = "系统错误，请稍候再试。";
			}
		}else{
			object.errCode = "FAIL";
			object.errDescription = "网络连接失败，请稍候再试";
		}
		return object;
	}
	
	protected ApiResult toApiResult(ApiResponse response) throws Exception{
		ApiResult object;
		object = new ApiResult();
		// Only success sets resultCode to 200; on failure resultCode keeps ApiResult's default.
		if(response.success){
			object.resultCode = 200;
			object.errCode = "SUCCESS";
			if(outType != null){
				object.data = parseData(response.data.toString());
			}else{
				object.data = response.data.toString();
			}
		}else{
			object.errCode = response.errCode;
			// This error code always gets the generic system error message and ignores errInfo. An
			// empty errInfo is replaced by a generic server error message, which is also written
			// back into the response.
			if("FAIL_TONGCHENG_SYSTEM_ERROR".equals(response.errCode)){
				object.errDescription = "系统错误，请稍候再试。";
			}else if(StringUtils.isEmpty(response.errInfo)){
				response.errInfo = "服务器错误，请稍候再试。";
				object.errDescription = response.errInfo;
			}else{
				object.errDescription = response.errInfo;
			}
		}
		return object;
	}
	
	/**
	 * Wraps any fastjson failure in a new Exception carrying the user-facing system error message,
	 * which syncPaser turns into SYSTEM_ERROR.
	 */
	protected Object parseData(String data) throws Exception{
		Object object;
		try {
			object = JSON.parseObject(data, outType);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("系统错误，请稍候再试。");
		}
		return object;
	}

	/**
	 * The stored sid is read by the next getApiUrl call, such as when ApiRequestBusiness retries a
	 * request.
	 */
	@Override
	public void updateSid(String sid) {
		this.sid = sid;
	}

	protected TaoApiRequest buildRequest(ApiInData input){
		TaoApiRequest object = new TaoApiRequest();
		if(input != null){
			Class<?> property = input.getClass();
			// Only fields declared on the runtime class itself are read; inherited fields are not
			// sent.
			Field fields[] = property.getDeclaredFields();
			
			for(int i = 0 ; i < fields.length ; i++){
				String objectPropertyName = fields[i].getName();
				Object value = null;
				// Metadata fields are not sent: version, API name, ecode flag, serialVersionUID
				// and resultKey. Synthetic fields whose name contains '$' are skipped too.
				// "VERSION" is matched case-sensitively, the others ignoring case.
				if(!"VERSION".equals(objectPropertyName) 
						&& !"API_NAME".equalsIgnoreCase(objectPropertyName)
						&& !"NEED_ECODE".equalsIgnoreCase(objectPropertyName)
						&& objectPropertyName.indexOf("$") == -1 && !"serialVersionUID".equalsIgnoreCase(objectPropertyName) && !"resultKey".equalsIgnoreCase(objectPropertyName)){
					try{
						fields[i].setAccessible(true);
						value = fields[i].get(input);
					}catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
				// Each value is serialised with fastjson and stripped of every double quote, so
				// the String "abc" is sent as abc and the list ["a","b"] as [a,b]. Null values and
				// skipped fields add nothing.
				if(value != null){
					try {
						object.addDataParam(objectPropertyName, JSON.toJSONString(value).replace("\"", ""));
					} catch (Throwable e) {
						TaoLog.Loge("ReflectUtil:", "convert() addDataParam exception.");
					}
				}
			}
			return object;
		}
		return object;
	}

	@Override
	public void setParam(Parameter param) {
		this.param = param;
	}

	public Class<?> getOutType() {
		return outType;
	}
	public ApiInData getInData(){
		return inData;
	}
}
