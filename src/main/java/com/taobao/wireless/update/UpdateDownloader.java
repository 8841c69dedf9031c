/*
 * Downloads a file from a URL on a background thread and keeps its progress in a ProgressStore, so
 * a later run can resume from the saved byte offset with an HTTP Range header. Callers set it up
 * with init, setUrl and optionally setListener before executing it. doInBackground calls
 * startDownload, which calls download. download writes each chunk to a RandomAccessFile, saves the
 * new downloaded size to the store after every chunk, and publishes progress at most about once a
 * second. The AsyncTask callbacks on the UI thread pass start, progress and finish on to the
 * Listener, and cancelDownload sets a flag that the read loop checks.
 */
package com.taobao.wireless.update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.taobao.util.TaoLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.ProgressStore;
import unnamed.ShellUtils;

public class UpdateDownloader extends AsyncTask<Void, Integer, UpdateDownloader.DownloadResult> {
    private Context context;
    /**
     * Time in milliseconds of the last publishProgress call. It starts at 0, so the first chunk
     * always publishes.
     */
    private long lastPublishTime;
    /**
     * Set only by cancelDownload and checked before each chunk is written; once it is set,
     * download stops and returns STOPED.
     */
    private boolean cancelled;
    private Listener listener;
    private String saveDir;
    private String url;
    private String fileName;
    private ProgressStore progressStore;

    public interface Listener {
        public void onStart();

        /**
         * 下载进程，注意，该操作是在UI线程触发的，因此不要进行太耗时操作
         * 
         * @param downloadBytes
         *            已下载字节数
         * @param totalBytes
         *            总字节数
         */
        public void onProgress(int downloadBytes, int totalBytes);

        /**
         * 当下载完成时调用
         * 
         * @param absolutePath
         *            文件绝对路径
         * @param result
         *            下载结果
         */
        public void onFinish(String absolutePath, DownloadResult result);
    }

    /**
     * DONE after the stream ends, NETWOR_ERR on a connection or read IOException, FILE_MISS when
     * the target file cannot be opened, FILE_ERR on other file IOExceptions, ERROR for a malformed
     * URL or an unaccepted response code, STOPED after cancellation.
     */
    public static enum DownloadResult {
        DONE, NETWOR_ERR, FILE_MISS, FILE_ERR, ERROR, STOPED
    }

    public UpdateDownloader() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * When the store asks for a restart, it is reset for this URL first, so download(true) does
     * not use a stale offset.
     */
    protected DownloadResult startDownload(Void... params) {
        boolean restart = getProgressStore().needsRestart();
        if (restart) {
            getProgressStore().reset(url);
        }
        DownloadResult result = download(restart);
        return result;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null)
            listener.onStart();
    }

    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Integer... values) {
        notifyProgress(values);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(DownloadResult result) {
        notifyFinished(result);
    }

    @Override
    protected DownloadResult doInBackground(Void... params) {
        return startDownload(params);
    }

    /**
     * This only raises the flag, so a connect or read already in progress is not interrupted; the
     * loop stops before the next write.
     */
    public void cancelDownload() {
        cancelled = true;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private ProgressStore getProgressStore() {
        return progressStore;
    }

    /**
     * 
     * @param context
     * @param saveDir
     *            保存目录，可以为空
     * @param progressStore
     *            进度条存储
     */
    public void init(Context context, String saveDir, String md5, ProgressStore progressStore) {
        this.context = context;
        this.saveDir = saveDir;
        // The md5 argument becomes the base name of the saved .apk file.
        this.fileName = md5;
        this.progressStore = progressStore;
    }

    protected void notifyFinished(DownloadResult result) {
        super.onPostExecute(result);
        if (listener != null) {
            // The path is looked up again from the store, because download may have picked and
            // saved a new path during this run.
            listener.onFinish(progressStore.getFilePath(url), result);
        }
    }

    protected void notifyProgress(Integer... values) {
        super.onProgressUpdate(values);
        if (listener != null) {
            // values[0] is the bytes downloaded and values[1] is the total, in the order download
            // publishes them.
            listener.onProgress(values[0], values[1]);
        }
    }

    public DownloadResult download(boolean restart) {
        long downloaded_size = 0;
        // Starting from the stored total lets a resumed download report progress against the full
        // size saved by an earlier run.
        long total_size = progressStore.getTotalSize();
        DownloadResult result = DownloadResult.ERROR;
        HttpURLConnection conn = null;
        int responecode;
        // This is null until a path has been chosen and saved; one is picked further down.
        String filePath = progressStore.getFilePath(url);
        try {
            conn = (HttpURLConnection)new URL(url).openConnection();
            TaoLog.Logi("UpdateDownloader", "request ,is restart :" + restart);
            if (!restart) {
                downloaded_size = progressStore.getDownloadedSize();
                // When resuming with a stored size of 5000, this asks the server for bytes 5000 to
                // the end.
                conn.setRequestProperty("Range", "bytes=" + downloaded_size + "-");
                TaoLog.Logi("UpdateDownloader", "set  Range:" + downloaded_size);
            }
            conn.connect();
            responecode = conn.getResponseCode();
        } catch (MalformedURLException e) {
            reportError(false);
            e.printStackTrace();
            return DownloadResult.ERROR;
        } catch (IOException e) {
            reportError(false);
            e.printStackTrace();
            return DownloadResult.NETWOR_ERR;
        }
        // 200 is always accepted, and 206 only when resuming. A restart that gets 206 ends as
        // ERROR, and so does a resume that gets 404.
        if (responecode != 200 && (restart || responecode != 206)) {
            TaoLog.Logi("UpdateDownloader", "unknow response:" + responecode);
            reportError(true);
            result = DownloadResult.ERROR;
        } else {
            progressStore.setState(1);// start
            // A 200 means the whole file is coming, so the download starts over at offset 0. A new
            // file name is chosen in saveDir, or the existing file is deleted.
            if (responecode == 200) {
                restart = true;
                downloaded_size = 0;
                if (filePath == null && saveDir != null) {
                    File file = new File(saveDir, fileName + ".apk");
                    // Names are tried as name.apk, then name(0).apk, then name(1).apk, and so on
                    // until one does not exist.
                    int i = 0;
                    while (file.exists()) {
                        file = new File(saveDir, fileName + "(" + i + ").apk");
                        i++;
                    }
                    filePath = file.getAbsolutePath();
                    getProgressStore().setFilePath(filePath);
                } else if (filePath != null) {
                    File tfile = new File(filePath);
                    if (tfile.exists()) {
                        tfile.delete();
                    }
                }
            }
            InputStream in = null;
            RandomAccessFile accessFile = null;
            TaoLog.Logv("UpdateDownloader", conn.getHeaderFields().toString());
            int contentlen = conn.getContentLength();
            // The buffer is the content length when it is between 1 and 3071, and 3072 otherwise.
            // A length of 1000 gives 1000, and an unknown length of -1 gives 3072.
            byte[] buffer = new byte[contentlen > 0 && contentlen < 1024 * 3 ? contentlen : 1024 * 3];
            TaoLog.Logi("UpdateDownloader", "contentlen:" + contentlen);
            // Only on a restart does the content length equal the full size. A 206 resume from
            // 5000 of 8000 reports 3000, so the stored total of 8000 is kept.
            if (restart && contentlen > 0) {
                progressStore.setTotalSize(contentlen);
                TaoLog.Logi("UpdateDownloader", "set  KEY_TOTAL_SIZE_BYTES:" + contentlen);
                total_size = contentlen;
            }
            int readlen;
            try {
                in = conn.getInputStream();
                // The first read happens before any file is chosen or opened, so a network failure
                // here returns without creating a file.
                readlen = in.read(buffer);
            } catch (IOException e) {
                reportError(false);
                e.printStackTrace();
                conn.disconnect();
                return DownloadResult.NETWOR_ERR;
            }
            try {
                // With no path yet, the download cache directory is used if it is writable,
                // otherwise the app cache directory, with the same collision naming.
                if (filePath == null) {
                    File file = Environment.getDownloadCacheDirectory();
                    if (!file.canWrite())
                        file = context.getCacheDir();
                    File file2 = new File(file, fileName + ".apk");
                    int i = 0;
                    while (file2.exists()) {
                        file2 = new File(file, fileName + "(" + i + ").apk");
                        i++;
                    }
                    filePath = file2.getAbsolutePath();
                    getProgressStore().setFilePath(filePath);
                }
                // "rwd" writes content changes to storage synchronously, keeping the file close to
                // the downloaded size saved after each chunk.
                accessFile = new RandomAccessFile(filePath, "rwd");
                // On a resume the new bytes are placed after the saved part. On a restart writing
                // starts at 0 in a new or just-deleted file.
                if (!restart)
                    accessFile.seek(downloaded_size);

            } catch (FileNotFoundException e) {
                reportError(true);
                e.printStackTrace();
                conn.disconnect();
                return DownloadResult.FILE_MISS;
            } catch (IOException e) {
                reportError(true);
                e.printStackTrace();
                conn.disconnect();
                return DownloadResult.FILE_ERR;
            }

            try {
                // read returns -1 at end of stream, which ends the loop. A read of 0 bytes writes
                // nothing and reads again.
                while (!cancelled && readlen >= 0) {
                    try {
                        TaoLog.Logd("UpdateDownloader", "write to file:" + readlen);
                        accessFile.write(buffer, 0, readlen);
                        TaoLog.Logd("UpdateDownloader", "write to file fininsh");
                        downloaded_size += readlen;
                        progressStore.setDownloadedSize(downloaded_size);
                        TaoLog.Logd("UpdateDownloader", "update download bytes:" + downloaded_size);
                    } catch (IOException e) {
                        reportError(true);
                        e.printStackTrace();
                        return DownloadResult.FILE_ERR;
                    }
                    // Progress is published at most once per second, so fast reads do not flood
                    // the UI thread.
                    if (System.currentTimeMillis() - lastPublishTime > 1000) {
                        lastPublishTime = System.currentTimeMillis();
                        publishProgress((int)downloaded_size, (int)total_size);
                    }
                    try {
                        readlen = in.read(buffer);
                    } catch (IOException e) {
                        e.printStackTrace();
                        reportError(false);
                        return DownloadResult.NETWOR_ERR;
                    }
                }
            } finally {
                try {
                    if (accessFile != null) {
                        accessFile.close();
                    }
                    if (in != null)
                        in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (cancelled == false) {
                // This is published outside the throttle so the listener always sees 100%. State 2
                // follows the start state 1 set above.
                publishProgress((int)total_size, (int)total_size);// for 100%
                progressStore.setState(2);
            }
            if (!cancelled) {
                // change mode
                String[] cmd = new String[] {
                    "chmod", "604", filePath
                };
                // 604 gives the owner read and write access and everyone else read access.
                ShellUtils.execute(cmd);

                result = DownloadResult.DONE;
            } else {
                // After cancellation the store still holds the size written so far, for a later
                // resume.
                result = DownloadResult.STOPED;
            }
        }
        return result;

    }

    /**
     * The flag is true for response-code and file failures and false for network failures, and is
     * passed to the store's markError.
     */
    private void reportError(boolean isterrible) {
        TaoLog.Logv("UpdateDownloader", "request error:" + isterrible);
        progressStore.markError(isterrible);
    }

}
