/*
 * Runs each GET through one connect method, either on a pool of three priority-ordered workers or
 * on the calling thread. init keeps the context and starts the pool; destroy drops it, and
 * executor() rebuilds it on demand. connect resolves http hosts, sends the headers, and then takes
 * one of three paths: a taskId answer, a bigPipe stream, or a body read up to a size cap with
 * progress. The synchronous helper variants pass the body to the helper's parser and fill in the
 * transport status. Cancelling sets a flag on the ApiID, and the task checks that flag before and
 * after its request.
 */
package android.taobao.apirequest;

import android.content.Context;
import android.net.Uri;
import android.taobao.common.i.DLConnectorHelper;
import android.taobao.util.TaoLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;

import unnamed.TimeProvider;

/**
 * The HTTP engine: GET requests, on worker threads by priority (asyncConnect) or on the calling
 * thread (syncConnect). Every connection type goes out as plain HTTP(S).
 */
public class ApiRequestMgr {

	private static final String TAG = "ApiRequestMgr";
	/**
	 * The connect timeout, the read timeout and the DNS lookup timeout all use this value.
	 */
	private static final int TIMEOUT_MS = 15000;
	private static final ApiRequestMgr instance = new ApiRequestMgr();
	/**
	 * Supplies Task.seq, which keeps tasks of equal priority in the order they were made.
	 */
	private static final AtomicLong sequence = new AtomicLong();

	public Context m_Context;
	private ThreadPoolExecutor executor;
	private IConnTypeSelector connSelector;
	private boolean spdyLoaded;

	public static ApiRequestMgr getInstance() {
		return instance;
	}

	public synchronized void init(Context context) {
		if (context != null) {
			// Prefers the application context, which lives as long as the process.
			m_Context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		executor();
	}

	/** Stops the workers; calls already queued are dropped, a later call starts them again. */
	public synchronized void destroy() {
		NetSpeedStat.instance().report(true);
		if (executor != null) {
			// shutdownNow interrupts running workers and discards queued tasks; setting the field
			// to null lets executor() build a new pool later.
			executor.shutdownNow();
			executor = null;
		}
	}

	public void onSpdyLibLoad(boolean loaded) {
		spdyLoaded = loaded;
	}

	public void setConnSelector(IConnTypeSelector selector) {
		connSelector = selector;
	}

	private synchronized ThreadPoolExecutor executor() {
		if (executor == null) {
			// The pool has three threads and an unbounded queue, so extra tasks wait instead of
			// adding threads, and PriorityBlockingQueue orders them by Task.compareTo.
			executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
			// Idle workers exit after 30 seconds, so an unused pool holds no threads.
			executor.allowCoreThreadTimeOut(true);
		}
		return executor;
	}

	public ApiID asyncConnect(final String url, final AsyncDataListener listener, final ApiProperty property) {
		final ApiID id = new ApiID(null, property);
		Task task = new Task(property == null ? 0 : property.m_priority) {
			@Override
			public void run() {
				// A call cancelled while it waits in the queue does no network work.
				if (id.cancelled) {
					return;
				}
				ApiResult result = connect(url, property, listener);
				// The flag is checked again after connect: a call cancelled in flight still
				// finishes its request, and onProgress may have fired, but its result is dropped.
				if (!id.cancelled && listener != null) {
					listener.onDataArrive(result);
				}
			}
		};
		executor().execute(task);
		return id;
	}

	/** Cancels a call: it reports nothing afterwards. */
	public boolean cancelConnect(ApiID id) {
		// Returns false for a null id or one already cancelled. The flag only stops reporting; it
		// does not stop a connection that is running.
		if (id == null || id.cancelled) {
			return false;
		}
		id.cancelled = true;
		return true;
	}

	public ApiResult syncConnect(String url, ApiProperty property) {
		return connect(url, property, null);
	}

	/** Fetches the helper's URL and returns what the helper parses from the answer (null bytes on failure). */
	public Object syncConnect(ConnectorHelper helper, ApiProperty property) {
		ApiResult res = connect(helper.getApiUrl(), property, null);
		// A non-200 result hands null to the parser, so a 404 reaches syncPaser(null).
		Object parsed = helper.syncPaser(res.isSuccess() ? res.bytedata : null);
		return withTransport(parsed, res);
	}

	public Object syncConnectSuportFetchLater(DLConnectorHelper helper, ApiProperty property) {
		ApiResult res = connect(helper.getApiUrl(), property, null);
		Object parsed = helper.syncPaser(res.isSuccess() ? res.bytedata : null);
		return withTransport(parsed, res);
	}

	private Object withTransport(Object parsed, ApiResult res) {
		if (parsed instanceof ApiResult) {
			ApiResult r = (ApiResult) parsed;
			// The parser's resultCode is kept if it set one; otherwise the HTTP status is copied.
			// MTOPConnectorHelper leaves it at 0, so a 200 answer ends with resultCode 200.
			if (r.resultCode == 0) {
				r.resultCode = res.resultCode;
			}
			r.syncApiID = new ApiID(null, null);
		}
		return parsed;
	}

	/**
	 * One GET. An answer with a "taskId" header is an async task still pending on the server: -8
	 * with its AsyncMtopResult (headers taskId, timeout in seconds, async). In bigPipe mode the
	 * answer is one JSON object a line, each handed to the BigPipeListener as it arrives; the
	 * call's result is what the listener returns for the outer part.
	 */
	ApiResult connect(String url, ApiProperty property, AsyncDataListener listener) {
		// Without a selector the type is 0. Only type 1 changes anything here: it reports failures
		// as SPDY errors.
		int connType = connSelector != null ? connSelector.onDecideConnType(url, null) : 0;
		TaoLog.Logv(TAG, "conn type " + connType + " spdy " + spdyLoaded);
		NetSpeedStat.instance().onConnStart(url, connType);
		ApiResult result = null;
		HttpURLConnection conn = null;
		// The counter goes up before the try and down in finally, so it stays balanced when an
		// exception is thrown.
		ApiConnector.whole_process_reference_count.incrementAndGet();
		try {
			URL target = new URL(url);
			String ip = "http".equals(target.getProtocol()) ? new DNSResolver().resolveHost(target.getHost(), TIMEOUT_MS).ip : "";
			if (ip != null && ip.length() > 0) {
				// Connects to the resolved IP with the same port and path, and sets Host to the
				// original authority. A port of -1 keeps the protocol's default.
				conn = (HttpURLConnection) new URL("http", ip, target.getPort(), target.getFile()).openConnection();
				conn.setRequestProperty("Host", target.getAuthority());
			} else {
				conn = (HttpURLConnection) target.openConnection();
			}
			if (conn instanceof HttpsURLConnection && X509TrustManagerStrategy.getSocketFactory() != null) {
				((HttpsURLConnection) conn).setSSLSocketFactory(X509TrustManagerStrategy.getSocketFactory());
			}
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (property != null && property.getInputConnectionHeader() != null) {
				for (Map.Entry<String, String> h : property.getInputConnectionHeader().entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			// This call sends the GET, so every request header must be set before it.
			int code = conn.getResponseCode();
			TimeProvider.getInstance().setServerTime(conn.getDate());
			String taskId = conn.getHeaderField("taskId");
			// A taskId header wins over the status and the body, and the body is not read. A
			// missing timeout header defaults to 30 and a missing async header to 1.
			if (taskId != null) {
				result = new ApiResult(-8, "async task " + taskId, null);
				result.asyncResult = new AsyncMtopResult(taskId, conn.getHeaderFieldInt("timeout", 30),
						conn.getHeaderFieldInt("async", 1));
				return result;
			}
			// Status 400 and above reads the error stream, which can be null; a null stream yields
			// an empty body below.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (code == 200 && property != null && property.isBigPipeMode() && property.m_bigPipeListener != null) {
				result = readBigPipe(in, property.m_bigPipeListener);
				return result;
			}
			// The length is -1 when unknown, and it is passed to onProgress as it is.
			int total = conn.getContentLength();
			int max = property != null && property.m_downMaxSize > 0 ? property.m_downMaxSize : Integer.MAX_VALUE;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[8192];
				// The loop stops when the stream ends or the cap is reached, and the last chunk is
				// trimmed to fit. With a cap of 10000 and 8192-byte reads, it keeps 8192 bytes,
				// then 1808.
				for (int n; (n = in.read(buf)) > 0 && out.size() < max;) {
					out.write(buf, 0, Math.min(n, max - out.size()));
					if (listener != null) {
						listener.onProgress(url, out.size(), total);
					}
				}
				in.close();
			}
			// The status is kept as it is, so a 404 with a body returns 404 and those bytes.
			result = new ApiResult(code, conn.getResponseMessage(), null);
			result.bytedata = out.toByteArray();
			return result;
		} catch (Exception e) {
			TaoLog.Loge(TAG, "connect failed: " + url + " " + e);
			// Any exception, such as a bad URL or a timeout, becomes a -1000 result instead of
			// propagating.
			result = new ApiResult(-1000, "网络连接失败: " + e.getMessage(), null);
			result.errCode = "FAIL";
			result.errDescription = "网络连接失败，请稍候再试";
			if (connType == 1) {
				NetSpeedStat.instance().onSpdyConnError(Uri.parse(url).getHost(), result.resultCode, e.toString());
			}
			return result;
		} finally {
			// Runs after every return above, including the taskId and bigPipe ones, so
			// NetSpeedStat gets whichever result that path built.
			ApiConnector.whole_process_reference_count.decrementAndGet();
			NetSpeedStat.instance().onConnEnd(url, connType, result);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Each non-blank line is passed to the listener as its UTF-8 bytes. The last non-null value
	 * the listener returns becomes the result.
	 */
	private static ApiResult readBigPipe(InputStream in, BigPipeListener pipe) throws IOException {
		ApiResult outer = null;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			for (String line; (line = reader.readLine()) != null;) {
				if (line.trim().length() > 0) {
					byte[] part = line.getBytes("UTF-8");
					ApiResult r = pipe.onApiReceived(part.length, part);
					outer = r != null ? r : outer;
				}
			}
		} finally {
			reader.close();
		}
		// If the listener never returned anything, the call yields status 200 with errCode FAIL.
		if (outer == null) {
			outer = new ApiResult(200, "bigPipe answer without its outer part", null);
			outer.errCode = "FAIL";
			outer.errDescription = "服务端返回数据格式不正确";
		}
		return outer;
	}

	/** A queued call: a higher priority runs first, equal ones in the order they came. */
	abstract static class Task implements Runnable, Comparable<Task> {
		final int priority;
		final long seq = sequence.incrementAndGet();

		Task(int priority) {
			this.priority = priority;
		}

		@Override
		public int compareTo(Task other) {
			if (priority != other.priority) {
				// A negative value moves the task toward the head of the queue, so priorities 5
				// and 1 run 5 first.
				return priority > other.priority ? -1 : 1;
			}
			// Never returns 0: each seq comes from one AtomicLong and is unique.
			return seq < other.seq ? -1 : 1;
		}
	}
}
