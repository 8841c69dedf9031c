/*
 * Delivers "newConfig=" events to every listener in a shared static set. The prefix is stripped,
 * the rest is wrapped in an XcmdResult and handed to each listener, while any other non-null text
 * only logs a warning and null is ignored.
 */
package unnamed;

import android.taobao.mtop.xcommand.XcmdListener;
import android.taobao.util.TaoLog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ConfigDispatcher {
    /**
     * Copy-on-write set, so adding the same listener twice keeps one entry, and listeners can be
     * added or removed while a dispatch is running.
     */
    static Set<XcmdListener> listeners = new CopyOnWriteArraySet();

    static class Holder {
        /**
         * Created on the first getInstance call, when the JVM initialises Holder, which makes the
         * lazy creation thread-safe without locking.
         */
        static ConfigDispatcher INSTANCE = new ConfigDispatcher();
    }

    public static ConfigDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    private ConfigDispatcher() {
    }

    public void dispatchConfig(String content) {
        if (content != null) {
            if (content.startsWith("newConfig=")) {
                String newConfig = content.substring("newConfig=".length());
                XcmdResult config = new XcmdResult("newConfig=", newConfig);
                // Iterating a copy plus the empty catch means a listener that throws doesn't stop
                // the others; e.g. "newConfig=abc" delivers XcmdResult("newConfig=", "abc") to
                // each one.
                XcmdListener snapshot[] = listeners.toArray(new XcmdListener[0]);
                for (XcmdListener l : snapshot) {
                    try {
                        l.onResult(config);
                    } catch (Exception e) {
                    }
                }
            } else {
                TaoLog.Logw("TaoSdk.ApiRequest", "unknown event!");
            }
        }
    }
}
