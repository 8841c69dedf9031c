/*
 * Marks a field with a string key; runtime retention lets reflection read that key from the field
 * while the program runs.
 */
package com.taobao.ecoupon.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.FIELD)
@Retention(value = RetentionPolicy.RUNTIME)
public @interface ConfigKey{
	/**
	 * 获取key值
	 */
	public String key();
}
