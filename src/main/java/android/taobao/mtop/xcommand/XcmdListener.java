package android.taobao.mtop.xcommand;

import unnamed.XcmdResult;

/**
 * 请求执行回调接口
 */
public interface XcmdListener {
	
	/**
	 * 返回Xcmd的执行结果对象
	 * @param result 返回的执行结果对象
	 */
	public void onResult(XcmdResult result);	

}
