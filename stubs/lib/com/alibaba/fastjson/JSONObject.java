// Stand-in for fastjson's JSONObject: an insertion-ordered Map<String,Object> with typed getters.
package com.alibaba.fastjson;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Values are what JSON.parse makes: JSONObject, JSONArray, String, Number, Boolean or null. The
 * typed getters convert: getString of an object or array gives its JSON text, getIntValue of a
 * missing key gives 0, getJSONObject of a JSON string parses it.
 */
public class JSONObject extends JSON implements Map<String, Object> {

	private final Map<String, Object> map;

	public JSONObject() {
		// This stub keeps insertion order, but fastjson's no-argument JSONObject uses a HashMap,
		// so key order is not kept there.
		map = new LinkedHashMap<String, Object>();
	}

	public JSONObject(Map<String, Object> map) {
		this.map = map;
	}

	public String getString(String key) {
		return castToString(map.get(key));
	}

	public Integer getInteger(String key) {
		return castToInteger(map.get(key));
	}

	public int getIntValue(String key) {
		Integer value = castToInteger(map.get(key));
		return value == null ? 0 : value;
	}

	public Long getLong(String key) {
		return castToLong(map.get(key));
	}

	public JSONObject getJSONObject(String key) {
		return castToJSONObject(map.get(key));
	}

	public JSONArray getJSONArray(String key) {
		return castToJSONArray(map.get(key));
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return map.containsValue(value);
	}

	@Override
	public Object get(Object key) {
		return map.get(key);
	}

	@Override
	public Object put(String key, Object value) {
		return map.put(key, value);
	}

	@Override
	public Object remove(Object key) {
		return map.remove(key);
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> m) {
		map.putAll(m);
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public Set<String> keySet() {
		return map.keySet();
	}

	@Override
	public Collection<Object> values() {
		return map.values();
	}

	@Override
	public Set<Map.Entry<String, Object>> entrySet() {
		return map.entrySet();
	}

	@Override
	public boolean equals(Object o) {
		return this == o || map.equals(o);
	}

	@Override
	public int hashCode() {
		return map.hashCode();
	}
}
