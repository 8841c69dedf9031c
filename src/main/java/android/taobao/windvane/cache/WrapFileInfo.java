/*
 * Cache file metadata extended with a size and an open stream, plus an expiry check that is
 * stricter for HTML pages.
 */
package android.taobao.windvane.cache;

import android.taobao.windvane.util.CommonUtils;

import java.io.InputStream;

/**
 * 用来封装Path最为返回WebResourceResponse的data参数
 */
public class WrapFileInfo extends FileInfo{
    /**
     * 最大过期时间 对html页面
     */
    private static final long MAX_AGE_FOR_HTML = 30 * 60 * 1000;
    public int size;
    public InputStream inputStream;

    /**
     * 是否过期
     */
    public boolean isExpired(){
        // timeLeft is how far the expiry time lies in the future; a negative value means it has
        // already passed.
        long timeLeft = getExpireTime() - System.currentTimeMillis();
        if (timeLeft < 0) {
            return true;
        }else if (CommonUtils.isHtml(getMimeType()) && timeLeft > MAX_AGE_FOR_HTML) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Copies the ETag, expiry, last-modified time and file name. A null argument gives an empty
     * instance. Size, stream and mime type are left for the caller to set.
     */
    public static WrapFileInfo wrap(FileInfo info){
        WrapFileInfo mInfo = new WrapFileInfo();
        if (info !=null) {
            mInfo.setETag(info.getETag());
            mInfo.setExpireTime(info.getExpireTime());
            mInfo.setLastModified(info.getLastModified());
            mInfo.setFileName(info.getFileName());
        }
        return mInfo;
    }
}
