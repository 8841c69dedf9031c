package android.taobao.apirequest;

import java.util.ArrayList;
import java.util.List;

/** The handle of a batched call: the ids of the calls it is made of. */
public class CombineApiID extends ApiID {

	private final List<ApiID> ids = new ArrayList<ApiID>();

	public CombineApiID(MTOPConnectorHelper helper, ApiProperty property) {
		super(helper, property);
	}

	public void add(ApiID id) {
		if (id != null) {
			ids.add(id);
		}
	}

	public static boolean cancelConnect(CombineApiID combined) {
		// The batch and every part are cancelled. Returns true when any of them was not already
		// cancelled.
		boolean ret = ApiRequestMgr.getInstance().cancelConnect(combined);
		for (ApiID id : combined.ids) {
			ret |= ApiRequestMgr.getInstance().cancelConnect(id);
		}
		return ret;
	}
}
