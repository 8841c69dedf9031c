// Stand-in for the analytics SDK's CT: the kind of control a tracked click or selection came from.
package com.taobao.statistic;

public enum CT {
	Button,
	ListItem,
	Text
}
