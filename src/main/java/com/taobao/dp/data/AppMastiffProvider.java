package com.taobao.dp.data;

/**
 * This app's device-protection store (manifest authority "com.yunos.dd.mastiff").
 */
public class AppMastiffProvider extends MastiffContentProvider {
}
