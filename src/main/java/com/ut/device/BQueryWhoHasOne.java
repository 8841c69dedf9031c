/*
 * Answers a query broadcast whose "src" extra names the package asking. It loads the stored device
 * and checks that the device exists and that its stored checksum equals a freshly computed one. It
 * then aborts the ordered broadcast and sends the device back to that package as a "UT.FoundIT"
 * broadcast.
 */
package com.ut.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.usertrack.android.utils.StringUtils;

import unnamed.DeviceInfo;
import unnamed.DeviceStorage;

public class BQueryWhoHasOne extends BroadcastReceiver {
  /**
   * Nothing is sent when the context, the device or the package name is missing, or when any of
   * the four identifiers is empty. Exceptions are printed and swallowed.
   */
  static void sendDeviceInfo(Context context, String packageName, DeviceInfo latest) {
    if (null == context || latest == null) {
      return;
    }
    if (StringUtils.isEmpty(packageName)) {
      return;
    }
    synchronized (DeviceStorage.LOCK) {
      Intent intent = new Intent();
      intent.setPackage(packageName);
      intent.setAction("UT.FoundIT");
      try {
        String imei = latest.getImei();
        String imsi = latest.getImsi();
        String deviceID = latest.getDeviceId();
        String utdid = latest.getUtdid();
        
        if(StringUtils.isEmpty(imei)||StringUtils.isEmpty(imsi)||StringUtils.isEmpty(deviceID)||StringUtils.isEmpty(utdid)){
          return;
        }
        
        intent.putExtra("e", imei);
        intent.putExtra("s", imsi);
        intent.putExtra("d", deviceID);
        intent.putExtra("u", utdid);
        intent.putExtra("t", latest.getCreateTimestamp());
        intent.putExtra("S", latest.getCheckSum());
        // Only receivers that hold this permission get the reply.
        context.sendOrderedBroadcast(intent, "com.ut.permission.DEVICE_STATE");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  public BQueryWhoHasOne() {
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Queries without a "src" extra are ignored, since there would be no package to reply to.
    if (null == context || !intent.hasExtra("src")) {
      return;
    }
    DeviceInfo latest = DeviceStorage.loadDevice(context);
    // 1　、是否存在数据
    if(latest==null||latest.getCheckSum()==0L){
      return;
    }
    // 2 、本地校验
    if(latest.getCheckSum()!=DeviceStorage.computeCheckSum(latest)){
      return;
    }
    
    // 3 、响应
    abortBroadcast();
    String packageName = intent.getStringExtra("src");
    sendDeviceInfo(context, packageName, latest);
  }

}
