package com.taobao.statistic.module.config;

/**
 * 配置监听器
 */
public interface ConfigListener {

    /**
     * 接收到服务端返回的内容
     * @param configurations
     */
    public void onResponse(String configurations);
}
