/*
 * Rebuilds a DeviceInfo from the identifiers and checksum carried in a broadcast and keeps it as
 * the latest device. When the recomputed checksum matches the sent one, it releases every
 * registered latch or, if none are registered, saves the device. A thread that needs a device
 * registers a CountDownLatch, waits on it, then reads getLatestDevice; lock guards latestDevice.
 */
package com.ut.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.usertrack.android.utils.StringUtils;

import unnamed.DeviceInfo;
import unnamed.DeviceStorage;

public class BFoundIt extends BroadcastReceiver {

  /**
   * Each latch is counted down at most once, by the next matching broadcast, and the list is then
   * cleared.
   */
  private static List<CountDownLatch> waiters = new Vector<CountDownLatch>();
  private static volatile DeviceInfo latestDevice = null;
  private static Object lock = new Object();
  public static synchronized void registerWaiter(CountDownLatch cdl){
    if(cdl!=null)
      waiters.add(cdl);
  }
  
  public static DeviceInfo getLatestDevice(){
    synchronized(lock){
      return latestDevice;
    }
  }

  public BFoundIt() {
  }

  @Override
  public synchronized void onReceive(Context context, Intent intent) {
    if (null == context || null == intent) {
      return;
    }
    // These keys match the extras BQueryWhoHasOne.sendDeviceInfo puts; a missing checksum reads as
    // 0.
    String imei = intent.getStringExtra("e");
    String imsi = intent.getStringExtra("s");
    String deviceID = intent.getStringExtra("d");
    String utdid = intent.getStringExtra("u");
    long checkSum = intent.getLongExtra("S",0L);
    
    if(StringUtils.isEmpty(imei)||StringUtils.isEmpty(imsi)||StringUtils.isEmpty(deviceID)||StringUtils.isEmpty(utdid)){
      return;
    }
    
    synchronized (lock) {
      DeviceInfo temp  = new DeviceInfo();
      temp.setImei(imei);
      temp.setImsi(imsi);
      temp.setDeviceId(deviceID);
      temp.setUtdid(utdid);
      temp.setCheckSum(checkSum);
      
      long createTimestamp = intent.getLongExtra("t",0L);
      // The timestamp is set only when it is positive; otherwise DeviceInfo keeps its own value.
      if(createTimestamp>0){
        temp.setCreateTimestamp(createTimestamp);
      }
      
      long currentSum = DeviceStorage.computeCheckSum(temp);
      // This is replaced by every complete broadcast, before the checksum is compared.
      latestDevice = temp;
      if(currentSum == checkSum){
        // When threads are waiting, the device is handed to them instead of being saved to
        // storage.
        if(waiters.size()>0){
          latestDevice = temp;
          for(CountDownLatch cdl:waiters){
            cdl.countDown();
          }
          waiters.clear();
        }else{
          DeviceStorage.saveDevice(temp,context);
        }
      }
    }
  }
}
