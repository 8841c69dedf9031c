/*
 * Sends one signed API action and turns the HTTP reply into a ServerResult for the listener.
 * request wraps the action, its JSON data and, for most actions, the device token. send stores
 * that as pendingRequest and builds a URL carrying a signed envelope, and ResponseReceiver then
 * runs parseResponse and handleResult. handleResult can resend the request with a new token (201)
 * or answer a challenge (203). Because pendingRequest is a single field, these retries act on
 * whichever request was sent last.
 */
package unnamed;

import com.taobao.dp.client.IDeviceSecurity;
import com.taobao.dp.http.IResponseReceiver;
import com.taobao.dp.http.IUrlRequestService;
import com.taobao.dp.service.IServerListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ApiRequest {
    private RequestData pendingRequest;
    private IDeviceSecurity security;
    private IUrlRequestService urlService;
    private IResponseReceiver receiver;
    IServerListener serverListener;

    public ApiRequest(IUrlRequestService urlService, IDeviceSecurity security, IServerListener serverListener) {
        this.security = security;
        this.urlService = urlService;
        this.serverListener = serverListener;
        receiver = new ResponseReceiver(this);
    }

    /**
     * Maps the HTTP reply to a result code: null data gives 410, status 200 goes through the
     * signature check and payload decoding, 503 gives 408, and any other status gives 404. Any
     * exception while reading a 200 reply, such as a missing key or bad JSON, becomes 411.
     */
    ServerResult parseResponse(int statusCode, byte[] data) {
        ServerResult result = new ServerResult();
        if (data == null) {
            result.setCode(410);
            result.setMessage("网络不给力");
        } else if (statusCode == 200) {
            try {
                String responseStr = new String(data, "UTF-8");
                Logger.logError("httpRes Entity:", responseStr + " ");
                JSONObject responseJson = new JSONObject(responseStr);
                String payload = responseJson.getString("payload");
                // The signed text is service, version, app, payload and timestamp joined with no
                // separator. For example "s", "1", "a", "P" and 42 give "s1aP42", so the field
                // order must match the sender's.
                String signString = responseJson
                        .getString("service")
                        + responseJson.getString("version")
                        + responseJson.getString("app")
                        + payload
                        + responseJson.getLong("timestamp");
                String computedSign = SecurityBridge.getExternalSign(signString,
                        security.getContext());
                if (!responseJson.getString("signature").equals(computedSign)) {
                    result.setCode(412);
                    result.setMessage("签名校验失败");
                } else {
                    // Only a payload whose signature matched reaches SecurityBridge.getValue. Its
                    // result must be JSON with code, data and message, and that code replaces the
                    // HTTP-level one.
                    String plainPayload = SecurityBridge.getValue(payload,
                            security.getContext());
                    JSONObject payloadJson = new JSONObject(plainPayload);
                    result.setCode(payloadJson.getInt("code"));
                    result.setData(payloadJson.getString("data"));
                    result.setMessage(payloadJson
                            .getString("message"));
                }
            } catch (Exception e) {
                Logger.logException(e);
                result.setCode(411);
                result.setMessage("系统错误");
            }
        } else if (statusCode == 503) {
            result.setCode(408);
            result.setMessage("out time");
        } else {
            result.setCode(404);
            result.setMessage("系统错误");
        }

        return result;
    }

    /**
     * The request is stored before the URL is built, so a later 201 or 203 reply can refer back to
     * it. If building fails, the listener gets a 404 result at once and nothing is sent.
     */
    private void send(RequestData requestData) {
        pendingRequest = requestData;
        ServerResult error = new ServerResult();
        String url = buildRequestBody(requestData);
        if (url == null) {
            error.setCode(404);
            error.setMessage("系统错误");
            serverListener.onServerEvent(error);
            return;
        }

        urlService.a(DeviceSecurityImpl.HOST, url, receiver);
    }

    /**
     * Returns the full URL, or null when any step throws, because the catch discards the
     * exception.
     */
    private String buildRequestBody(RequestData requestData) {
        String url = null;
        try {
            Map reqData = BeanUtil.beanToMap(requestData);
            String postData = JsonUtil.toJson(reqData);

            SignedRequest signedRequest = new SignedRequest();
            signedRequest.setThird(security.getDeviceInfo());
            signedRequest.setSecond("1.0.1");
            signedRequest.setFirst("com.taobao.tdp");
            signedRequest.setFifth("android");
            signedRequest.setSeventh(System.currentTimeMillis());

            String payload = SecurityBridge.putValue(postData,
                    security.getContext());

            signedRequest.setSixth(payload);
            // The signature covers first, second, third, fifth, the payload and seventh, in that
            // order, which is the same shape parseResponse checks on replies. fourth holds the
            // signature and is not part of the signed text.
            String sign = signedRequest.getFirst()
                    + signedRequest.getSecond() + signedRequest.getThird()
                    + signedRequest.getFifth()
                    + payload + signedRequest.getSeventh();

            String signature = SecurityBridge.getExternalSign(sign,
                    security.getContext());

            signedRequest.setFourth(signature);
            String signedRequestJson = JsonUtil.toJson(BeanUtil
                    .beanToMap(signedRequest));

            String urlPrefix = DeviceSecurityImpl.URL;
            Map params = new HashMap();
            params.put("c", signedRequestJson);
            url = HttpRequestService.HttpUtil.buildUrl(urlPrefix, params);
        } catch (Exception e) {
        }

        return url;
    }

    /**
     * Returns null when it has already acted on the result (a resend, a challenge answer, or a
     * failed challenge it has already reported), so ResponseReceiver must not notify again. Other
     * codes pass through unchanged.
     */
    public final ServerResult handleResult(ServerResult result) {
        switch (result.getCode()) {
            // For 201 the data is turned into a token by security.transform. A null or empty token
            // becomes 411; otherwise the pending request is resent carrying the new token.
            case 201:
                String sealedToken = result.getData().toString();
                String token = security.transform(sealedToken);
                if ((token == null) || ("".equals(token))) {
                    result.setCode(411);
                    result.setMessage("系统错误");
                } else {
                    pendingRequest.setThird(token);
                    send(pendingRequest);
                    result = null;
                }
                break;
            // For 203 the answer is the joined algorithm list, sent with the sid and with the nick
            // taken from the pending request's data. A missing nick, answer or sid, or data that
            // isn't JSON, is reported straight to the listener as 411.
            case 203:
                String str = result.getData().toString();
                ChallengeResult authAnswerObj = ChallengeParser.parseChallenge(str);
                authAnswerObj.setAnswer(StringUtil.join(authAnswerObj.getAlgorithms()));
                JSONObject answerJson = new JSONObject();
                try {
                    JSONObject reqJson = new JSONObject(pendingRequest.getSecond());
                    if ((reqJson.has("nick")) && (authAnswerObj.getAnswer() != null) && (authAnswerObj.getSid() != null)) {
                        answerJson.put("nick", reqJson.getString("nick"));
                        answerJson.put("answer", authAnswerObj.getAnswer());
                        answerJson.put("sid", authAnswerObj.getSid());
                    }
                    else throw new Exception();
                } catch (Exception e) {
                    result.setCode(411);
                    result.setMessage("系统错误");
                    serverListener.onServerEvent(result);
                    return null;
                }
                // This starts a new request that replaces pendingRequest. challenge is not one of
                // the exempt actions, so the device token goes with it.
                request(ApiAction.challenge, answerJson);
                result = null;
                break;
        }

        return result;
    }

    /**
     * init, applist, update and agent go without a token. Every other action carries the device
     * token, or an empty string when there is none. Any exception is reported to the listener as
     * 404.
     */
    public final void request(String action, JSONObject data) {
        try {
            RequestData entity = new RequestData();
            entity.setFirst(action);
            entity.setSecond(data.toString());
            if ((!ApiAction.init.equals(action))
                    && (!ApiAction.appList.equals(action))
                    && (!ApiAction.update.equals(action))
                    && (!ApiAction.agent.equals(action))) {
                String token = security.getDeviceToken();
                entity.setThird(token == null ? "" : token);
            }
            // Only the action is logged: the data and the token stay out of the device log.
            Logger.logError("reqData", entity.getFirst());
            send(entity);
        } catch (Exception e) {
            ServerResult result = new ServerResult();
            result.setCode(404);
            result.setMessage("系统错误");
            serverListener.onServerEvent(result);
        }
    }

}
