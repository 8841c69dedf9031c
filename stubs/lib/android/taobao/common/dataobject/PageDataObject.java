// Stand-in for the Taobao SDK's PageDataObject: one page of a list answer (its items, the total,
// the error code and text) as the list data logic pages through it.
package android.taobao.common.dataobject;

import android.taobao.apirequest.ApiResult;

import java.io.Serializable;

public class PageDataObject implements Serializable {
	private static final long serialVersionUID = 1L;

	public ItemDataObject[] data;
	/** The total number of items the server has, -1 when unknown. */
	public int totalnum = -1;
	/** How many times the list logic has handled this page. */
	public int dealedTime;
	/** "SUCCESS" for a good page; "-1000" until a parser sets it. */
	public String errorCode = "-1000";
	public String errStr;
	/** Set when the page came from (or went into) the cache. */
	public boolean isCached;
	/** The call's result; not written with the page. */
	public transient ApiResult result;

	public boolean isSuccess() {
		return "SUCCESS".equalsIgnoreCase(errorCode);
	}
}
