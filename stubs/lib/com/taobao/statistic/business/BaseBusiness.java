// Stand-in for the analytics SDK's BaseBusiness: a module that runs against one StatisticRuntime.
package com.taobao.statistic.business;

import com.taobao.statistic.core.LogUtil;
import com.taobao.statistic.core.StatisticRuntime;

/**
 * Subclasses do their work in start and stop; the base only logs them.
 */
public abstract class BaseBusiness {

	protected StatisticRuntime runtime;

	public BaseBusiness(StatisticRuntime aRuntime) {
		runtime = aRuntime;
	}

	public void start() {
		LogUtil.log(3, getClass().getSimpleName(), "start");
	}

	public void stop() {
		LogUtil.log(3, getClass().getSimpleName(), "stop");
	}
}
