/*
 * Holds ConfigNode entries keyed by a string, plus an application-wide flag for turning trace
 * configuration off; lookups do not check the flag themselves.
 */
package com.taobao.statistic.module.config;

import java.util.HashMap;
import java.util.Map;

public class ConfigCache {
    
    private boolean disableTraceConfig = false;//整个应用是否禁用埋点配置
    
    private Map<String, ConfigNode> traceConfigCache = new HashMap<String, ConfigNode>();

    public void putConfig(String x, ConfigNode config){
        // Null keys, empty or whitespace-only keys, and null nodes are silently ignored, so
        // getConfig returns null for them; putting an existing key replaces its node.
        if (x!=null && x.trim().length()>0 && config!=null){
            traceConfigCache.put(x, config);
        }
    }

    public ConfigNode getConfig(String x){
        return traceConfigCache.get(x);
    }
    
    @Override
    public String toString(){
        StringBuilder s = new StringBuilder();
        s.append("disableTraceConfig:").append(disableTraceConfig).append(", traceConfigCache:").append(traceConfigCache.toString());
        return s.toString();
    }

    public boolean isDisableTraceConfig() {
        return disableTraceConfig;
    }

    public void setDisableTraceConfig(boolean disableTraceConfig) {
        this.disableTraceConfig = disableTraceConfig;
    }

}
