package android.taobao.datalogic;

import android.taobao.common.dataobject.PageDataObject;
import android.taobao.util.Parameter;

/**
 * Pages by number: "p" is the page from 1, "pz" the page size.
 */
public class PageParamBuilder extends ParameterBuilder {

	@Override
	protected Parameter pageParam(int index, PageDataObject previous) {
		// Pages count from 1: index 2 with pageSize 20 gives p=3, pz=20.
		return withParams("p", String.valueOf(index + 1), "pz", String.valueOf(pageSize));
	}
}
