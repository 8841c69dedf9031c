/*
 * Parses a paged list response into a PageData that becomes the ApiResult's data. toRawApiResult
 * keeps the data object unconverted. The array under listKey is then bound to outType, and the
 * number under totalKey becomes totalnum. The keys default to "list" and "total" and can be
 * changed before the request runs.
 */
package unnamed;

import android.taobao.apirequest.ApiResponse;
import android.taobao.apirequest.ApiResult;
import android.taobao.util.TaoLog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.ecoupon.base.PageData;
import com.taobao.tao.util.TaoHelper;

import java.util.List;

public class ListConnectHelper extends ApiConnectHelper{
	private String totalKey = "total";
	private String listKey = "list";
	
	public ListConnectHelper(ApiInData input, Class<?> out) {
		super(input, out);
	}
	
	@Override
	public Object syncPaser(byte[] all) {
		ApiResult object = new ApiResult();
		
		if(all != null && all.length > 0){
			// Decoded with the platform default charset, unlike ApiConnectHelper, which forces
			// UTF-8.
			String resultString = new String(all);
			TaoLog.Logv("TcListConnectHelper", "result:"+resultString);
			
			ApiResponse response = new ApiResponse();
			object = toRawApiResult(response.parseResult(resultString));
			PageData pageData = new PageData();
			if(object.isApiSuccess()){
				// Stores a signature of the raw data text and the parse time alongside the list.
				pageData.md5Str = TaoHelper.signgbk(response.data.toString());
				pageData.time = System.currentTimeMillis();
				try {
					JSONObject data = JSONObject.parseObject(response.data.toString());
					String dataList =data.getJSONArray(listKey).toJSONString();
					List<?> dataListObject = JSON.parseArray(dataList, outType);
					pageData.jsonData = dataList;
					pageData.data = dataListObject;
					Integer total = data.getInteger(totalKey);
					int count = pageData.data ==  null ? 0 : pageData.data.size();
					// A missing total, or one smaller than the number of items received, is raised
					// to the item count; a total of 3 with 5 items gives totalnum 5.
					if(total == null || total < count){
						total = count;
					}
					pageData.totalnum = total;
				} catch (Exception e) {
					e.printStackTrace();
					TaoLog.Loge("TcListConnectHelper", "exception caught---"+e.getMessage());
					object.errCode = "FAIL";
					object.errDescription = "系统错误，请稍候再试。";
				}
			}else{
				// totalnum -1 marks a failed API call.
				pageData.data = null;
				pageData.totalnum = -1;
			}
			
			object.data = pageData;
		}else{
			TaoLog.Loge("TcListConnectHelper", "PARSE INPUT PARMA IS NULL OR LENGHT = 0---");
			object.errCode = "FAIL";
			object.errDescription = "网络连接失败，请稍候再试";
		}
		return object;
	}

	public void setListKey(String listKey) {
		this.listKey = listKey;
	}

	public void setTotalKey(String totalKey) {
		this.totalKey = totalKey;
	}

	/**
	 * Unlike toApiResult, the data stays the parsed object and an empty errInfo is passed through
	 * unchanged.
	 */
	protected ApiResult toRawApiResult(ApiResponse response){
		ApiResult object;
		object = new ApiResult();
		if(response.success){
			object.resultCode = 200;
			object.errCode = "SUCCESS";
			object.data = response.data;
		}else{
			object.errCode = response.errCode;
			if("FAIL_TONGCHENG_SYSTEM_ERROR".equals(response.errCode)){
				object.errDescription = "系统错误，请稍候再试。";
			}else{
				object.errDescription = response.errInfo;
			}
		}
		return object;
	}
}
