/*
 * A single-method callback; the implementer receives newIncoming() with no arguments.
 */
package com.taobao.ecoupon.view.order;

public interface INotify {
    public void newIncoming();
}
