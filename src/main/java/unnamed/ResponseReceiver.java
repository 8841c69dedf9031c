/*
 * Receives the HTTP reply for its ApiRequest, parses and handles it, and passes the result to the
 * listener only when handleResult did not already act on it.
 */
package unnamed;

import com.taobao.dp.http.IResponseReceiver;

final class ResponseReceiver implements IResponseReceiver {
    final ApiRequest owner;

    ResponseReceiver(ApiRequest owner) {
        this.owner = owner;
    }

    @Override
    public final void a(int statusCode, byte[] payload) {
        ServerResult result = owner.parseResponse(statusCode, payload);
        result = owner.handleResult(result);
        if (result != null) {
            Logger.logError("resData", result.getCode() + ":" + result.getMessage() + ":" + result.getData());
            owner.serverListener.onServerEvent(result);
        }
    }
}
