/*
 * Implements IUrlRequestService by running each request on its own RequestThread. That thread uses
 * the HttpUtil helpers to issue a GET, read the body as text and pass the status and bytes to a
 * receiver. HttpUtil also builds query URLs from a map. Requests share nothing: each GET creates
 * its own HttpClient.
 */
package unnamed;

import android.net.Uri;

import com.taobao.dp.http.IResponseReceiver;
import com.taobao.dp.http.IUrlRequestService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpRequestService implements IUrlRequestService {

    @Override
    public void a(String host, String url, IResponseReceiver receiver) {
        RequestThread thread = new RequestThread(this, url, receiver);
        thread.start();
    }

    public static final class HttpUtil {
        /**
         * Returns "" for a null or empty url. Otherwise each map entry is appended as an encoded
         * query parameter in the map's iteration order, so a LinkedHashMap keeps insertion order.
         * Keys and values must be Strings or the cast throws, and a null map throws too.
         */
        public static String buildUrl(final String url, Map map) {
            String result = "";
            if ((url != null) && (url.length() > 0)) {
                Uri uri = Uri.parse(url);
                Uri.Builder finalUri = uri.buildUpon();
                String path = uri.getPath();
                if (path == null || path.length() == 0) {
                    finalUri = finalUri.appendPath("");
                }
                Object es[] = map.entrySet().toArray();
                for (int i = 0; i < es.length; i++) {
                    finalUri = finalUri.appendQueryParameter((String) ((Map.Entry) es[i]).getKey(),
                            (String) ((Map.Entry) es[i]).getValue());
                }
                result = finalUri.toString();
            }
            return result;
        }

        /**
         * 读取HttpResponse中request返回的内容
         *
         * @param httpResp 需要处理的HttpResponse数据
         * @return 返回读取的字符串内容
         */
        public static String readResponseBody(HttpResponse httpResp) {
            // Lines are joined with their line breaks removed, so "a\nb" comes back as "ab", and
            // the stream is decoded with the platform default charset. Any exception, including
            // one from a response with no entity, is printed, and the text read so far is
            // returned.
            String result = "";
            try {
                HttpEntity entity = httpResp.getEntity();
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
                String line = "";
                while (null != (line = reader.readLine())) {
                    result = result + line;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        public static HttpResponse httpGet(String url) {
            HttpResponse httpResponse = null;
            try {
                HttpClient httpClient = createHttpClient();
                HttpGet httpGet = new HttpGet(url);
                // Sets only the connect timeout, 6 * 1000 = 6000 ms; any exception during execute
                // is logged, and the method returns null.
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 6 * 1000);
                httpResponse = httpClient.execute(httpGet);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
            return httpResponse;
        }

        /**
         * Builds a new client on each call, with a thread-safe connection manager and HTTP/1.1
         * with a UTF-8 content charset; if that setup throws, a default client is used instead.
         */
        private static HttpClient createHttpClient() {
            HttpClient httpClient;
            try {
                HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "UTF-8");
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                // Only the http scheme on port 80 is registered, so an https URL fails in execute
                // and httpGet returns null.
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
                httpClient = new DefaultHttpClient(manager, params);
            } catch (Exception e) {
                httpClient = new DefaultHttpClient();
            }

            return httpClient;
        }
    }

}
