/*
 * A Runnable that fetches one module's rule config synchronously over HTTP and passes the body,
 * the response headers and its token to a WebListener. The address comes from ApiUrlManager for
 * the module name.
 */
package android.taobao.windvane.module.rule;

import android.taobao.windvane.connect.ConnProperty;
import android.taobao.windvane.connect.ConnResult;
import android.taobao.windvane.connect.HttpConnector;
import android.taobao.windvane.connect.WebListener;
import android.taobao.windvane.connect.mtop.ApiUrlManager;
import android.taobao.windvane.util.TaoLog;

import java.util.Map;

public class RuleDownloader implements Runnable{
	private WebListener listener;
	private String url;
	/**
	 * Passed back unchanged. ModuleRule uses 5 for a silent refresh and 4 for a reported download.
	 */
	private int token;
	private String moduleName = null;
	
	private static final String TAG = "RuleDownloader";
	public RuleDownloader(String moduleName, WebListener listener, int token) {
		this.listener = listener;
		this.token = token;
		this.moduleName = moduleName;
		this.url = ApiUrlManager.getWapModuleConfigUrl(moduleName);
	}
	
	@Override
	public void run() {
		if(TaoLog.getLogStatus()){
			TaoLog.d(TAG, "url="+url+";token"+token);
		}
		ConnProperty property = new ConnProperty();
		property.setReturnHead(false);
		ConnResult result = new HttpConnector().syncConnect(url, property);
		Map<String, String> header = result.getResHeaders();
		
		byte[] data = null;
		// Puts the module name in the header map so the listener knows which module the answer
		// belongs to.
		header.put(ModuleRule.MODULE_NAME, moduleName);
		if(result.isSuccess()){
			// Data stays null on failure, which ModuleRule treats as an unknown error.
			data = result.getByteData();
		}
		
		synchronized(this){
			if(listener != null){
				listener.callback(data, header, token);
			}
		}
		// Drops the listener after its single callback, so a second run reports nothing.
		listener = null;
	}

}
