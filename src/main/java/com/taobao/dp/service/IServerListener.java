/*
 * Callback that receives a ServerResult for each server event.
 */
package com.taobao.dp.service;

import unnamed.ServerResult;

public interface IServerListener {
    void onServerEvent(ServerResult result);
}
