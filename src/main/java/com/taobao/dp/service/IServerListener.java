package com.taobao.dp.service;

import unnamed.TripleBean;

public interface IServerListener {
    void onServerEvent(TripleBean tripleBean);
}
