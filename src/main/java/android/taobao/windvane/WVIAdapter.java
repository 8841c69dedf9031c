/*
 * Host-supplied hooks for automatic login, login info and a timestamp, with fail and success
 * codes.
 */
package android.taobao.windvane;

import android.os.Handler;

import java.util.Map;

public interface WVIAdapter {
    public static final int NOTIFY_FAIL = 0;
    public static final int NOTIFY_SUCCESS = 1;

    public void autoLogin(Handler callBack);

    public Map<String, String> getLoginInfo(Handler callBack);

    public long getTimestamp();

}
