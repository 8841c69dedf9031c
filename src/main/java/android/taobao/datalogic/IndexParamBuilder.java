package android.taobao.datalogic;

import android.taobao.common.dataobject.PageDataObject;
import android.taobao.util.Parameter;

/**
 * Pages by item offset: "s" is the index of the page's first item (from 0), "n" the page size.
 */
public class IndexParamBuilder extends ParameterBuilder {

	@Override
	protected Parameter pageParam(int index, PageDataObject previous) {
		// Index 0 is item 0; index 2 with pageSize 20 gives s=40, n=20.
		return withParams("s", String.valueOf(index * pageSize), "n", String.valueOf(pageSize));
	}
}
