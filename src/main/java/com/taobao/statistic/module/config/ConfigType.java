/*
 * Selects which URL, storage key and merge rules ConfigManager uses.
 */
package com.taobao.statistic.module.config;

/**
 * 配置类型
 *
 */
public enum ConfigType {
    DEFAULT("default"),
    TRACE_CONFIG("traceConfig");

    private String value = null;

    ConfigType(String aValue) {
        value = aValue;
    }

    @Override
    public String toString() {
        // Gives the constant name, such as TRACE_CONFIG, rather than the stored value text.
        return this.name();
    }
}
