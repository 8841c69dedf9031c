package android.taobao.datalogic;

import android.taobao.common.dataobject.ItemDataObject;
import android.taobao.common.dataobject.PageDataObject;
import android.taobao.util.Parameter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Pages by the id of the last item shown: "lastId" is the id of the previous page's last item
 * (absent for the first page), "pz" the page size. An item's id is its bean's getId() or public
 * field id.
 */
public class IdPageParamBuilder extends ParameterBuilder {

	@Override
	protected Parameter pageParam(int index, PageDataObject previous) {
		String lastId = null;
		if (previous != null && previous.data != null && previous.data.length > 0) {
			// Only the previous page's last item counts. A missing or empty page gives no lastId,
			// as for the first page.
			lastId = idOf(previous.data[previous.data.length - 1]);
		}
		return withParams("pz", String.valueOf(pageSize), "lastId", lastId);
	}

	private static String idOf(ItemDataObject item) {
		Object bean = item.getData();
		if (bean == null) {
			return null;
		}
		Object id = null;
		try {
			// getMethod finds only a public getId, inherited ones included. Without one, the
			// public field id is tried.
			Method getter = bean.getClass().getMethod("getId");
			id = getter.invoke(bean);
		} catch (Exception e) {
			try {
				Field field = bean.getClass().getField("id");
				id = field.get(bean);
			} catch (Exception e2) {
				return null;
			}
		}
		// Any id type is sent as its toString, so 42L becomes "42".
		return id == null ? null : id.toString();
	}
}
