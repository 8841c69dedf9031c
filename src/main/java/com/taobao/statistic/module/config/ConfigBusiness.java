/*
 * Base class for businesses that ConfigManager starts, stops and feeds configuration; each config
 * hook here does nothing by default.
 */
package com.taobao.statistic.module.config;

import com.taobao.statistic.business.BaseBusiness;
import com.taobao.statistic.core.StatisticRuntime;

import java.util.List;

/**
 * 配置相关的业务基类
 */
public abstract class ConfigBusiness extends BaseBusiness implements ConfigListener {

    public ConfigBusiness(StatisticRuntime aRuntime) {
        super(aRuntime);
    }

    /**
     * 接收到服务器返回的配置
     */
    @Override
    public void onResponse(String aConfigurations) {
    }

    /**
     * 返回需要接收的配置名称列表
     * @return 配置名称列表
     */
    public List<String> getConfigNames(){
        // Returning null makes dispatchConfigs skip this business, so a subclass must override
        // this to receive any applyConfig call.
        return null;
    }

    /**
     * 应用该业务相关联的配置
     * @param aConfigurationName 配置字段名称
     * @param aConfiguration 配置内容
     */
    public void applyConfig(String aConfigurationName, String aConfiguration){}
}
