/*
 * Turns a request bean into a gateway URL, and the answer's bytes into an ApiResult. buildRequest
 * moves the bean's fields into data parameters, then adds api, v, ecode, sid and the extra
 * parameters. On the way back, syncParser decodes the bytes, applies the optional convertor, and
 * parses the JSON into the output class. object2ApiResult then reads that object's ret into the
 * error fields.
 */
package android.taobao.apirequest;

import android.taobao.common.SDKConfig;
import android.taobao.common.i.DLConnectorHelper;
import android.taobao.util.Parameter;
import android.taobao.util.TaoLog;

import com.alibaba.fastjson.JSON;

/**
 * The default gateway helper: the URL comes from the request bean (its public API_NAME, VERSION
 * and NEED_ECODE, its other fields as data), and the answer is the envelope parsed into the
 * output class, with ret read into the ApiResult.
 */
public class MTOPConnectorHelper implements ConnectorHelper, DLConnectorHelper {

	protected Class<?> outDOClass;
	protected Object inputObj;
	protected String baseUrl;
	protected String customTtid;
	protected String sid;
	protected boolean machineCheck;
	protected Parameter param;
	protected Parameter excludeDataParam;
	protected ApiProxy.DataStrConvertor convertor;

	public MTOPConnectorHelper(Class<?> out) {
		this(out, null);
	}

	public MTOPConnectorHelper(Class<?> out, String baseUrl) {
		this.outDOClass = out;
		this.baseUrl = baseUrl;
	}

	public void setInputObj(Object input) {
		inputObj = input;
	}

	public void setCustomTtid(String ttid) {
		customTtid = ttid;
	}

	public void updateSid(String sid) {
		this.sid = sid;
	}

	public void setConvertor(ApiProxy.DataStrConvertor convertor) {
		this.convertor = convertor;
	}

	public void setMachineCheck(boolean check) {
		machineCheck = check;
	}

	public void setExcludeDataParam(Parameter param) {
		excludeDataParam = param;
	}

	@Override
	public void setParam(Parameter param) {
		this.param = param;
	}

	protected TaoApiRequest buildRequest() {
		// Bean fields other than API_NAME, VERSION and NEED_ECODE become data parameters; a null
		// bean gives an empty request.
		TaoApiRequest request = ReflectUtil.convert(inputObj, true);
		Object api = ReflectUtil.getPublicFieldValueByName("API_NAME", inputObj);
		Object v = ReflectUtil.getPublicFieldValueByName("VERSION", inputObj);
		Object needEcode = ReflectUtil.getPublicFieldValueByName("NEED_ECODE", inputObj);
		if (api != null) {
			request.addParams("api", api.toString());
		}
		if (v != null) {
			request.addParams("v", v.toString());
		}
		// ecode is added only when NEED_ECODE is Boolean true and a global provider exists.
		if (Boolean.TRUE.equals(needEcode) && SDKConfig.getInstance().getGlobalIEcodeProvider() != null) {
			request.addParams("ecode", SDKConfig.getInstance().getGlobalIEcodeProvider().getEcode());
		}
		if (sid != null) {
			request.addParams("sid", sid);
		}
		if (param != null) {
			// param goes into the data, while excludeDataParam below is added as top-level
			// parameters.
			request.addDataParam(param.getKeyValueArray());
		}
		if (excludeDataParam != null) {
			request.addParams(excludeDataParam.getKeyValueArray());
		}
		return request;
	}

	@Override
	public String getApiUrl() {
		// A null baseUrl falls back to the global base URL on each call.
		String base = baseUrl != null ? baseUrl : SDKConfig.getInstance().getGlobalBaseUrl();
		return buildRequest().generalRequestUrl(base, true, false, 0, false, customTtid);
	}

	@Override
	public Object syncPaser(byte[] data) {
		return syncParser(data, outDOClass);
	}

	public ApiResult syncParser(byte[] data, Class<?> out) {
		Object outputDO = null;
		// Null or empty bytes, which syncConnect passes for non-200 answers, skip parsing and end
		// as the FAIL result.
		if (data != null && data.length > 0) {
			try {
				String text = new String(data, "UTF-8");
				if (convertor != null) {
					text = convertor.convert(text);
				}
				outputDO = JSON.parseObject(text, out);
			} catch (Exception e) {
				TaoLog.Loge("MTOPConnectorHelper", "parse error: " + e.getMessage());
			}
		}
		return object2ApiResult(outputDO);
	}

	/** The parsed envelope as an ApiResult: its ret gives errCode and errDescription. */
	public ApiResult object2ApiResult(Object outputDO) {
		ApiResult result = new ApiResult();
		if (outputDO == null) {
			result.errCode = "FAIL";
			result.errDescription = "服务端返回数据格式不正确";
			return result;
		}
		// ret may be a String[] or a List; any other type leaves codes null, which parserRet reads
		// as failure.
		Object ret = ReflectUtil.getFieldValueByName("ret", outputDO);
		String[] codes = null;
		if (ret instanceof String[]) {
			codes = (String[]) ret;
		} else if (ret instanceof java.util.List) {
			codes = ((java.util.List<?>) ret).toArray(new String[0]);
		}
		ApiResponse response = new ApiResponse();
		response.parserRet(codes);
		result.errCode = response.errCode;
		result.errDescription = response.errInfo;
		// data holds the whole parsed object; resultCode stays 0 for ApiRequestMgr to fill in.
		result.data = outputDO;
		return result;
	}
}
