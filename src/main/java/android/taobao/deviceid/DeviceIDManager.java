/*
 * Provides a device ID, looking first in memory, then in SharedPreferences as a small JSON object,
 * and finally requesting one from a remote MTOP API with device attributes. A remote ID is saved
 * to preferences and memory. The singleton's getDeviceID runs that lookup on a background thread
 * and returns a Future, reusing one that has not finished. getLocalDeviceID checks only memory and
 * preferences, synchronously. clear blanks both the memory value and the stored JSON.
 */
package android.taobao.deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.MTOPConnectorHelper;
import android.taobao.common.i.IDeviceIDManager;
import android.taobao.util.PhoneInfo;
import android.taobao.util.TaoLog;
import android.text.TextUtils;

import com.taobao.statistic.core.Device;
import com.taobao.statistic.core.DeviceInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import mtop.sys.newDeviceId.Data;
import mtop.sys.newDeviceId.Request;
import mtop.sys.newDeviceId.Response;

import org.json.JSONObject;

/**
 * devicde统计接口管理
 *
 */
public class DeviceIDManager implements IDeviceIDManager {

    private static final String TAG = "DeviceIdManager";

    private static final String DEVICEID_STORE = "deviceId_store";
    private static final String DEVICEID_JSONINFO = "deviceId_jsoniInfo";
    private static final String DEVICEID_CREATED = "deviceId_created";
    private static final String DEVICEID = "deviceId";
    private static DeviceIDManager sInstance;

    /**
     * Set to true only when preferences hold the created flag "1"; it is sent to the server as the
     * inverse of new_device.
     */
    private boolean mCreated;
    /**
     * Written by the background lookup and read by caller threads, hence volatile.
     */
    private volatile String mDeviceId;
    /**
     * Read and replaced only inside the synchronized getDeviceID.
     */
    private Future<String> mLastFuture;

    public static synchronized DeviceIDManager getInstance() {
        if (sInstance == null)
            sInstance = new DeviceIDManager();
        return sInstance;
    }

    private DeviceIDManager() {
    }

    public void clear(Context context, String appKey) {
        mDeviceId = null;
        // Only the JSON entry is blanked; the created flag stays "1", so a later remote request
        // reports new_device as false once preferences are read.
        deleteDeviceID(context);
    }

    /**
     * mtop发送请求，返回deviceID
     */
    private String getRemoteDeviceID(Context context) {
        String ret = null;
        Request request = new Request();
        Device device = DeviceInfo.getDevice(context);

        // A null part concatenates as the text null, so the emptiness check below skips the
        // request only when all three parts are empty strings.
        String device_global_id = device.getUdid()
                + device.getImei() 
                + device.getImsi();
                
        if (!TextUtils.isEmpty(device_global_id)) {
            request.setDevice_global_id(device_global_id);
            // In the background lookup, preferences are read before this method, so mCreated
            // already reflects the stored flag.
            request.setNew_device(!mCreated);

            request.setC0(Build.BRAND);
            request.setC1(Build.MODEL);
            request.setC2(PhoneInfo.getOriginalImei(context));
            request.setC3(PhoneInfo.getOriginalImsi(context));
            request.setC4(PhoneInfo.getLocalMacAddress(context));
            request.setC5(PhoneInfo.getSerialNum());
            request.setC6(PhoneInfo.getAndroidId(context));
 
            MTOPConnectorHelper helper = new MTOPConnectorHelper(Response.class);
            helper.setInputObj(request);
            Object obj = ApiRequestMgr.getInstance().syncConnect(helper, null);

            // The ID is kept only when both transport and API report success; saveDeviceID then
            // ignores an empty ID.
            if (obj != null && obj instanceof ApiResult) {
                ApiResult data = (ApiResult) obj;
                if (data.isSuccess() && data.isApiSuccess()) {
                    Response r = (Response) data.data;
                    Data rd = (Data) r.getData();
                    ret = rd.getDevice_id();
                    saveDeviceID(context, ret);
                }
            }
        }

        return ret;
    }

    /**
     * 获取本地sharencePreference中关于deviceID的信息
     */
    private String getSharePreferenceDeviceID(Context context) {
        String ret = null;
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences(
                    DEVICEID_STORE, context.MODE_PRIVATE);
            String jsonInfo = pref.getString(DEVICEID_JSONINFO, "");
            // A missing flag defaults to "0", which leaves mCreated unchanged.
            String createdStr = pref.getString(DEVICEID_CREATED, "0");
            if (TextUtils.equals(createdStr, "1"))
                mCreated = true;

            TaoLog.Logi(TAG, "mydeviceId  getSharedPreferences  deviceInfo:"
                    + jsonInfo);
            // A parse failure or missing key yields null or an empty string, which the lookup
            // treats as absent and falls through to the remote request.
            if (!TextUtils.isEmpty(jsonInfo)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonInfo);
                    ret = jsonObject.optString(DEVICEID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * 把deviceID的信息保存在sharencePreference
     */
    private void saveDeviceID(Context context, String deviceID) {
        if (!TextUtils.isEmpty(deviceID)) {
            // Memory is updated before the preferences, so readers see the new ID even while the
            // commit is in progress.
            mDeviceId = deviceID;

            Map<String, String> map = new HashMap<String, String>();
            map.put(DEVICEID, deviceID);

            SharedPreferences pref = context.getSharedPreferences(
                    DEVICEID_STORE, context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            JSONObject json = new JSONObject(map);
            TaoLog.Logi(TAG, "mydeviceId savejson:" + json.toString());
            String deviceinfo = json.toString();
            editor.putString(DEVICEID_JSONINFO, deviceinfo);
            // commit writes synchronously on the calling thread, here the background lookup.
            editor.putString(DEVICEID_CREATED, "1");
            editor.commit();
        }
    }

    /**
     * 删除本地sharencePreference中关于deviceID的信息
     */
    private void deleteDeviceID(Context context) {
        TaoLog.Logi(TAG, "deleteSharePreferenceId");
        SharedPreferences pref = context.getSharedPreferences(DEVICEID_STORE,
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // An empty string is written rather than the key removed; the reader treats empty the same
        // as absent.
        editor.putString(DEVICEID_JSONINFO, "");
        editor.commit();
    }

    /**
     * 异步取得deviceID
     */
    public synchronized Future<String> getDeviceID(final Context context, String appKey) {
        // A new single-thread executor is created on every call, even when the pending future is
        // returned and the executor is not used; shutdown lets a started lookup finish, then ends
        // its thread.
        ExecutorService threadPool = Executors.newSingleThreadExecutor();

        Future<String> ret;
        // Concurrent callers share one in-flight lookup; once it is done, a new task is made,
        // which returns at once if mDeviceId is already set.
        if (mLastFuture != null && !mLastFuture.isDone()) {
            TaoLog.Logi(TAG, "getDeviceID return last");
            ret = mLastFuture;
        } else {
            TaoLog.Logi(TAG, "getDeviceID work");
            ret = new FutureTask<String>(new Callable<String>() {
                @Override
                public String call() {
                    if (TextUtils.isEmpty(mDeviceId))
                        mDeviceId = getSharePreferenceDeviceID(context);

                    if (TextUtils.isEmpty(mDeviceId))
                        mDeviceId = getRemoteDeviceID(context);

                    return mDeviceId;
                }
            });
            // FutureTask implements Runnable, so the executor runs it directly and the same object
            // serves as the returned Future.
            threadPool.execute((Runnable) ret);
            threadPool.shutdown();
            mLastFuture = ret;
        }

        return ret;
    }

    /**
     * There is no remote fallback, so this returns null or an empty string until an ID has been
     * stored.
     */
    public String getLocalDeviceID(Context context, String appKey) {
        if (TextUtils.isEmpty(mDeviceId))
            mDeviceId = getSharePreferenceDeviceID(context);

        return mDeviceId;
    }
}
