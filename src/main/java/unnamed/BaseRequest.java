package unnamed;

import android.app.Activity;
import android.os.Handler;

/**
 * Common fields for requests: session id, the calling Activity and its Handler.
 */
public class BaseRequest {
    /**
     * 会话id
     */
    private String sid;
    /**
     * 请求的Activity上下文
     */
    private Activity context;
    /**
     * Handler that callers use for posting results back.
     */
    private Handler handler;

    /**
     * @return the sid
     */
    public String getSid() {
        return sid;
    }

    /**
     * @param sid the sid to set
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * @return the context
     */
    public Activity getContext() {
        return context;
    }

    /**
     * @param context the context to set
     */
    public void setContext(Activity context) {
        this.context = context;
    }

    /**
     * @return the handler
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * @param handler the handler to set
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
