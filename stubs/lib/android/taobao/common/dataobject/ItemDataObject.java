// Stand-in for the Taobao SDK's ItemDataObject: one item of a list page, wrapping the bound bean.
package android.taobao.common.dataobject;

import java.io.Serializable;

public class ItemDataObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private Object data;

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
