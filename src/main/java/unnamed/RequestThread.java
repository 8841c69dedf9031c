/*
 * Runs one HTTP GET for HttpRequestService off the caller's thread and reports the outcome to an
 * IResponseReceiver.
 */
package unnamed;

import com.taobao.dp.http.IResponseReceiver;

import org.apache.http.HttpResponse;

final class RequestThread extends Thread {
    final HttpRequestService client;
    final String url;
    final IResponseReceiver callback;

    RequestThread(HttpRequestService client, String url, IResponseReceiver callback) {
        this.client = client;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void run() {
        byte[] content = null;
        HttpResponse httpResp = HttpRequestService.HttpUtil.httpGet(url);
        // Status 0 with null content means no response at all, while a response with an empty body
        // gives its real status with null content. The receiver's a method is called once, at the
        // end of each run, on this thread.
        int statusCode = 0;
        if (httpResp != null) {
            statusCode = httpResp.getStatusLine().getStatusCode();
            String resultStr = HttpRequestService.HttpUtil.readResponseBody(httpResp);
            if (resultStr != null && !"".equals(resultStr)) {
                // getBytes encodes with the platform default charset.
                content = resultStr.getBytes();
            }
        }
        callback.a(statusCode, content);
    }
}
