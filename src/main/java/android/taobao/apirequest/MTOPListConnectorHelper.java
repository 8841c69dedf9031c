/*
 * Parses a raw response body into a PageDataObject for list-style requests. The bytes are read
 * with fastjson into the configured output class and turned into an ApiResult; on success the item
 * list and the total count are read by reflection, using field names that can be configured. Two
 * layouts are handled. When the input object has no public API_NAME value, the list and total sit
 * directly on the output object. Otherwise they sit under its data field, unless an
 * IDataRestructor is set, in which case it builds the page itself.
 */
package android.taobao.apirequest;

import android.taobao.common.dataobject.ItemDataObject;
import android.taobao.common.dataobject.PageDataObject;
import android.taobao.util.TaoLog;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class MTOPListConnectorHelper extends MTOPConnectorHelper {
    private static final String TAG = "MTOPListConnectorHelper";

    /**
     * Field name on the parsed object that holds the item list; null selects the default of
     * whichever layout applies ("itemsArray" or "list").
     */
    private String mDataListKey;

    /**
     * Stored and returned only; syncPaser does not read it.
     */
    private List<String> mExtKey;
    
    /**
     * Only consulted in the API_NAME layout, where it takes precedence over the reflective "data"
     * lookup.
     */
    private IDataRestructor dataRestructor;
    
    
    /**
     * Field name that holds the total count; null selects the layout default ("totalResults" or
     * "num").
     */
    private String mTotalNumKey;

    /**
     * @param dataRestructor
     */
    public void setDataRestructor(IDataRestructor dataRestructor){
    	this.dataRestructor = dataRestructor;
    }
    
    /**
     * @param dataListKey
     */
    public void setDataListKey(String dataListKey) {
        this.mDataListKey = dataListKey;
    }

    /**
     * @return
     */
    public String getDataListKey() {
        return mDataListKey;
    }
    
    /**
     * @param totalNumKey
     */
    public void setTotalNumKey(final String totalNumKey){
    	this.mTotalNumKey = totalNumKey;
    }

    /**
     * @return
     */
    public String getTotalNumKey(){
    	return this.mTotalNumKey;
    }
    
    /**
     * @return
     */
    public List<String> getmExtKey() {
        return mExtKey;
    }

    /**
     * @param mExtKey
     */
    public void setmExtKey(List<String> mExtKey) {
        this.mExtKey = mExtKey;
    }

    /**
     * @param outputDOClass
     * @param url
     */
    public MTOPListConnectorHelper(Class<?> outputDOClass, String url) {
        super(outputDOClass, url);
    }

    

    @SuppressWarnings("unused")
    @Override
    public Object syncPaser(byte[] all) {
        PageDataObject object = new PageDataObject();
        if (all != null && all.length > 0) {
            TaoLog.Logv(TAG, "tag:" + new String(all) + "length:" + all.length);
            Object outputDO = null;
            try {
                // If parsing throws, outputDO stays null and the next steps receive that null.
                outputDO = JSON.parseObject(all, this.outDOClass);
            } catch (Exception e) {
                e.printStackTrace();
                TaoLog.Loge(TAG, "PARSE EXCEPTION");
                object.errorCode = String.valueOf(-1000);
                object.errStr = "服务端返回数据格式不正确";
            }
            
            // The page copies the ApiResult's code and description and keeps the ApiResult itself
            // as result, which decides the branch below.
            ApiResult apiResult = object2ApiResult(outputDO);
            object.errorCode = apiResult.errCode;
            object.errStr = apiResult.errDescription;
            object.result =apiResult;
            
            if(object.result.isApiSuccess()){
            	try{
	                // The presence of a public API_NAME value on inputObj selects the layout: null
	                // means flat fields on outputDO, and any value means nested under its data
	                // field.
	                if ( ReflectUtil.getPublicFieldValueByName("API_NAME", inputObj) == null){
	                	String listKeyTemp = "itemsArray";
	                    String totalNumTemp = "totalResults";
	                	if (getDataListKey() == null) {
	                        listKeyTemp = "itemsArray";
	                    } else {
	                        listKeyTemp = getDataListKey();
	                    }
	                    
	                    if (getTotalNumKey()==null) {
	                    	totalNumTemp = "totalResults";
	                    } else {
	                        totalNumTemp = getTotalNumKey();
	                    }
	                	// A field value that is not a List throws ClassCastException, which the
	                	// catch at the end turns into data null and totalnum -1.
	                	List<?> list = (List<?>) ReflectUtil.getFieldValueByName(listKeyTemp, outputDO);
	                	if ( list != null && list.size() > 0) {
	                       
	                	      ItemDataObject[] arr = new ItemDataObject[list.size()];
	                	        for (int i = 0; i < list.size(); i++) {
	                				arr[i] = new ItemDataObject();
	                				arr[i].setData(list.get(i));
	                			}
	                        object.data = arr;
	                    } else {
	                        object.data = null;
	                    }
	
	                	Object tmp = ReflectUtil.getFieldValueByName(totalNumTemp, outputDO);
	                    if (tmp != null) {
	                    	// Parsed from toString, so a Long 42 gives 42; non-numeric text throws
	                    	// NumberFormatException and ends in totalnum -1.
	                    	object.totalnum = Integer.valueOf(tmp.toString());
	                    }
	                }
	                else{//优先使用IDataRestructor解析，否则按旧格式反射解析
	                	if(dataRestructor!=null)
	            		{	
	                		// Only a PageDataObject result is used, and it replaces the whole
	                		// page, including the error fields and result set above. Any other
	                		// return leaves data and totalnum unset.
	                		Object tempO = dataRestructor.restruct(outputDO);	                	
	                		if(tempO instanceof PageDataObject)
	                		{
	                			object = (PageDataObject)tempO;
	                		}
	            		}else{
	            			String listKeyTemp = "list";
		                    String totalNumTemp = "num";
		                	if (getDataListKey() == null) {
		                        listKeyTemp = "list";
		                    } else {
		                        listKeyTemp = getDataListKey();
		                    }
		                    
		                    if (getTotalNumKey()==null) {
		                    	totalNumTemp = "num";
		                    } else {
		                        totalNumTemp = getTotalNumKey();
		                    }	                
			                // A null data field leaves data null and totalnum untouched.
			                Object dataObject = ReflectUtil.getFieldValueByName("data", outputDO);
			                if(dataObject == null){
			                	object.data=null;
			                }else{
			                	List<?> list = (List<?>) ReflectUtil.getFieldValueByName(listKeyTemp, dataObject);
			                	if ( list != null && list.size() > 0) {   
			                	      ItemDataObject[] arr = new ItemDataObject[list.size()];
			                	        for (int i = 0; i < list.size(); i++) {
			                				arr[i] = new ItemDataObject();
			                				arr[i].setData(list.get(i));
			                			}
			                        object.data = arr;
			                    } else {
			                        object.data = null;
			                    }
			                	Object tmp = ReflectUtil.getFieldValueByName(totalNumTemp, dataObject);
			                    if (tmp != null) {
			                        Integer tmpVlaue = Integer.valueOf(tmp.toString());
			                        // A missing or empty list (data null) counts as no items. A
			                        // total smaller than the item count gives -2; for example 5
			                        // items with num 3 gives -2.
			                        if(object.data == null || tmpVlaue.intValue()>= object.data.length){
			                        	object.totalnum = tmpVlaue;
			                        }else{
			                        	object.totalnum = -2;
			                        }
			                    }
			                }
	            		}	
	                }	            
                }
                catch(Exception ex){
                	object.data = null;
                    object.totalnum = -1;
                }
            }else{   
            	// Failed calls are reported with the output class name, or an empty name when
            	// there is none.
            	String errCls = "";
            	if(this.outDOClass!=null) errCls = this.outDOClass.getName();
            	ApiResMonitor.report(apiResult, errCls);
            	object.data = null;
                object.totalnum = -1;
            }     		
            
        } else {
            TaoLog.Loge(TAG, "PARSE INPUT PARMA IS NULL OR LENGHT = 0---");
            object.errorCode = String.valueOf(-1000);
            object.errStr = "服务端返回数据格式不正确!";
        }
        return object;
    }
}
