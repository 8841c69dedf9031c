package com.taobao.dp.data;

import android.content.ContentProvider;

public abstract class MastiffContentProvider extends ContentProvider {
}
