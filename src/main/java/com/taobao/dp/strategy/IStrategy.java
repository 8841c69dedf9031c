/*
 * A strategy that turns a StrategyInput and varargs parameters into a string result.
 */
package com.taobao.dp.strategy;

import unnamed.StrategyInput;

public interface IStrategy {

    String evaluate(StrategyInput type, Object ... params);

}
