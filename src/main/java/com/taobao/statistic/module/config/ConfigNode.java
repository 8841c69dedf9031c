/*
 * A tree node that holds a type, an xpath, a collect flag, a key-value map and a list of child
 * nodes. The map and child list are created once in the constructor and are never replaced, only
 * changed in place. toString prints the whole subtree, since the children list's own toString
 * calls each child's toString.
 */
package com.taobao.statistic.module.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigNode {

    private String type;
    private String xpath;
    private boolean collect;
    private final Map<String, Object> kvs;
    private final List<ConfigNode> children;

    public ConfigNode(String type) {
        this.kvs = new HashMap<String, Object>();
        this.children = new ArrayList<ConfigNode>();
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setXpath(String xpath) {
        this.xpath = xpath;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean isCollect) {
        this.collect = isCollect;
    }

    /**
     * Returns the live map, so changes made by the caller alter this node.
     */
    public Map<String, Object> getKeyValues() {
        return kvs;
    }

    public void putValue(String k, Object v) {
        kvs.put(k, v);
    }

    public void addChild(ConfigNode child) {
        // Null children are ignored, so the child list never holds null.
        if (child != null) {
            this.children.add(child);
        }
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("type:").append(type).append(", xpath:").append(xpath);
        s.append(", isCollect:").append(collect).append(", kvs:").append(kvs);
        s.append(", children:").append(children);
        return s.toString();
    }
}
