/*
 * Tears down app-wide state through a lazily created singleton. Its destroy() runs a fixed
 * sequence: it recycles every pooled bitmap, stops the Yolanda service when the
 * isKillProcessOnExit build flag is true, clears four notifications by id, releases
 * ServiceManager, resets the static task state, and last stops the thread pool at once.
 */
package unnamed;

import android.content.Intent;
import android.taobao.threadpool2.ThreadPool;
import android.taobao.util.TaoLog;

import com.taobao.statistic.module.data.Yolanda;
import com.taobao.tao.TaoApplication;
import com.taobao.tao.imagepool.ImagePool;
import com.taobao.tao.util.BuiltConfig;
import com.taobao.tao.util.TaoHelper;
import com.yunos.dd.R;

public class AppDestroyer {
    private static AppDestroyer instance;

    private AppDestroyer() {
        // do nothing
    }

    /**
     * Synchronized, so two threads calling this first at the same time still share one instance.
     */
    public synchronized static AppDestroyer getInstance() {
        if (null == instance) {
            instance = new AppDestroyer();
        }
        return instance;
    }

    /**
     * Synchronized on the singleton, so overlapping calls run one after another rather than
     * interleaving their steps.
     */
    synchronized public void destroy() {
        TaoLog.Logd("TaobaoUnInitializer", "destroy");
        ImagePool.instance().ForceBitmapRecycleAll();
        TaoLog.Logd("TaobaoUnInitializer", "ui app destroy end");

        boolean stopAllService = BuiltConfig.getBoolean(R.string.isKillProcessOnExit);
        if (stopAllService) {
            final Intent intent = new Intent(TaoApplication.context, Yolanda.class);
            TaoApplication.context.stopService(intent);
        }

        TaoHelper.removeNotify(98);
        TaoHelper.removeNotify(97);
        TaoHelper.removeNotify(99);
        TaoHelper.removeNotify(96);

        ServiceManager.getInstance().release();
        AlipayTask.reset();
        ThreadPool.destoryNow();
    }
}
