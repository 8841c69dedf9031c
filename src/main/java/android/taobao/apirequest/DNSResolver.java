/*
 * Resolves host names to IP addresses through a shared expiring cache and bounds each lookup by a
 * caller's timeout. resolveHost checks the cache and marks the host as in flight in url2ip_Map
 * under the url_Map lock, so one caller submits a background lookup while others poll the cache.
 * doResolve runs on the shared cached thread pool, counts concurrent lookups in ApiConnector's
 * counter and reports slow ones as connection stats. resolveIPFromHost does the blocking lookup,
 * fills the cache and clears the in-flight mark. preResolveDNS, throttled to once per second,
 * feeds a DNSPreResolver that drains a host queue and adds a worker when the queue stalls.
 */
package android.taobao.apirequest;

import android.taobao.common.SDKConfig;
import android.taobao.common.SDKConstants;
import android.taobao.util.ExpiringMap;
import android.taobao.util.TaoLog;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class DNSResolver {
  /**
   * 24 * 3600 = 86400; used as the cache expiration interval when the config gives none, passed
   * unchanged to ExpiringMap.setExpirationInterval.
   */
  public static final int              DEFAULT_EXPIRE_INTERVAL = 24 * 3600;

  /**
   * Maps each host to itself and acts as the set of hosts whose lookup is in flight; every access
   * synchronizes on url_Map.
   */
  public static HashMap<String, String> url2ip_Map             = new HashMap<String, String>();

  public static final ExecutorService  THREAD_POOL_EXECUTOR    = Executors
                                                                   .newCachedThreadPool();
  public static final String           HTTP_MONITOR_NDSRES     = "httpMonitorDNSRes";

  /**
   * Host-to-IP cache whose entries expire; every read and write in this class synchronizes on this
   * object.
   */
  public static ExpiringMap<String, String> url_Map            = new ExpiringMap<String, String>();

  static {
    // A configured value that is not an integer makes Integer.parseInt throw during class
    // initialization.
    String dnsExpireInterval = SDKConfig.getInstance()
        .getDnsExpireInterval();
    int dnsExpIntvl = DEFAULT_EXPIRE_INTERVAL;
    if (!TextUtils.isEmpty(dnsExpireInterval)) {
      dnsExpIntvl = Integer.parseInt(dnsExpireInterval);
    }
    url_Map.setExpirationInterval(dnsExpIntvl);
    // Expiration is started once, when the class loads.
    url_Map.getExpirer().startExpiring();
  }

  /**
   * Sentinels stored in resolveTime; resolveHost caches a result only when resolveTime is 0 or
   * more, so -1 and -2 are never cached.
   */
  public static final long RESOLVE_TIME_NONE    = 0;
  public static final long RESOLVE_TIME_TIMEOUT = -1;
  public static final long RESOLVE_TIME_ERROR   = -2;
  /**
   * Set by resolveHost just before submitting and read by doResolve to measure elapsed ms; shared
   * by all callers on this instance, so a later call overwrites it.
   */
  volatile long m_startTime = 0;
  /**
   * Never assigned here; only copied into slow-lookup reports.
   */
  volatile int   m_retry=0;
  /**
   * Reset to 0 by each resolveHost and incremented by each doResolve, which stores the new value
   * as the result's threadTag.
   */
  AtomicInteger m_threadTag = new AtomicInteger(0);
  /**
   * FutureTask.set is protected; this override makes it public so doResolve can complete a task
   * with its result.
   */
  public class SetFutureTask<V> extends FutureTask<V>{
    public SetFutureTask(Callable<V> callable) {
      super(callable);
    }
    @Override
    public void set(V v) {
      super.set(v);
    }
  }
  
  /**
   * resolveTime is elapsed ms or a sentinel, isCached is 1 when served from the cache, and ip
   * defaults to "".
   */
  public class DNSReSolverResult{
    public long resolveTime =0;
    public int threadTag = 0;
    public int isCached = 0;
    public String ip="";
  }

  @Deprecated
  public static String[]               DEFAULT_PRERESOLVE_HOST = {
      "api.m.taobao.com", "m.taobao.com", "s.m.taobao.com",
      "gwl01.alicdn.com", "img01.taobaocdn.com", "img02.taobaocdn.com",
      "img03.taobaocdn.com", "img04.taobaocdn.com",
      "img2012.i01.wimg.taobao.com", "img2012.i02.wimg.taobao.com",
      "img2012.i03.wimg.taobao.com", "img2012.i04.wimg.taobao.com",
      "q.i01.wimg.taobao.com", "q.i02.wimg.taobao.com",
      "q.i03.wimg.taobao.com", "q.i04.wimg.taobao.com", "h5.m.taobao.com",
      "api.s.m.taobao.com" };

  /**
   * Joins the toString of every address, each followed by a comma, so two addresses give "x,y,";
   * on UnknownHostException it returns "".
   */
  private static String getIp(String host) {
    InetAddress[] inetAddresses;
    StringBuilder vaule = new StringBuilder();
    try {
      inetAddresses = InetAddress.getAllByName(host);
      if (inetAddresses != null) {
        for (int j = 0; j < inetAddresses.length; j++) {
          vaule.append(inetAddresses[j].toString()).append(",");
        }
      }
      TaoLog.Logi("TAG", vaule.toString());
    } catch (UnknownHostException e) {
      e.printStackTrace();
    }

    return vaule.toString();
  }
  /**
   * Passes no task to doResolve, so the result reaches the caller only through the Future.
   */
  class DNSResolveCallable implements Callable<DNSReSolverResult> {
    String mHost = null;

    public DNSResolveCallable(String host) {
      this.mHost = host;
    }

    public DNSReSolverResult call() throws Exception {
      DNSReSolverResult result = doResolve(null, mHost);
      return result;
    }

  }
  
  /**
   * A timeout of zero or less returns at once with resolveTime 0 and ip "".
   */
  public DNSReSolverResult resolveHost(String host, long timeout) {
    DNSReSolverResult result = new DNSReSolverResult();
    if (timeout <= 0) {
      return result;
    }

    m_startTime = System.nanoTime();
    m_threadTag.set(0);
    boolean isNeedResolve = false;
    // The cache check and the in-flight mark happen under one lock, so while a host is marked only
    // the caller that marked it submits a lookup.
    synchronized (DNSResolver.url_Map) {
      if (isDNSCached(host)) {

        result.isCached = 1;
        result.ip = DNSResolver.url_Map.get(host);
        return result;
      } else {
        if (!DNSResolver.url2ip_Map.containsKey(host)) {
          DNSResolver.url2ip_Map.put(host, host);
          isNeedResolve = true;          
        }
      }
    }
    
    if(!isNeedResolve){
      // another caller is already resolving this host; poll the cache for its result
      for (int i = 0; i < 100; i++) {
        try {
          Thread.sleep(timeout / 50);
        } catch (InterruptedException e) {
        }
        synchronized (DNSResolver.url_Map) {
          if (!DNSResolver.url_Map.containsKey(host)) {
            continue;
          } else {
            TaoLog.Logi("ApiConnector",
                "dns succed:" + DNSResolver.url_Map.get(host));
            result.ip = DNSResolver.url_Map.get(host);
            break;
          }
        }
      }

    }else{
      // The task keeps running after a timeout, and its resolveIPFromHost call still caches the
      // address when it finishes.
      Future<DNSReSolverResult> ft = THREAD_POOL_EXECUTOR.submit(new DNSResolveCallable(host));    
      try {
        result = ft.get(timeout, TimeUnit.MILLISECONDS);

      } catch (TimeoutException e) {
        TaoLog.Logi(HTTP_MONITOR_NDSRES, "DNS resolved timeout :" + timeout);
        result.resolveTime = RESOLVE_TIME_TIMEOUT;
      
      } catch (Exception e) {
        TaoLog.Loge(HTTP_MONITOR_NDSRES, "DNS resolved error!");
        result.resolveTime = RESOLVE_TIME_ERROR;
      
      }
      finally{
        // On success resolveTime is the elapsed ms, so the address is cached; removing the mark
        // lets the next caller start a new lookup.
        synchronized (DNSResolver.url_Map) {
          if(result.resolveTime>=0){      
            DNSResolver.url_Map.put(host, result.ip);
          }
          DNSResolver.url2ip_Map.remove(host);
        }
      }
    }
    return result;
  }

  /**
   * Counters and the shared start time are captured before any work, so a report shows the state
   * when this lookup began.
   */
  private DNSReSolverResult doResolve(SetFutureTask<DNSReSolverResult> task, String host) {

    int _wholeReferCnt = ApiConnector.whole_process_reference_count.get();
    int _dnsCount = ApiConnector.dns_reference_count.get();
    long _startTime = m_startTime;
    int _retry = m_retry;
    boolean isRefCounted = false;
    AtomicInteger _dnsReferCount=null;

    DNSReSolverResult _result = new DNSReSolverResult();
    _result.threadTag = m_threadTag.incrementAndGet();
    try {

      // Another lookup may have filled the cache since resolveHost checked, so the cached address
      // is returned with its elapsed time.
      synchronized (DNSResolver.url_Map) {
        if (isDNSCached(host)) {

          _result.resolveTime = (System.nanoTime() - _startTime) / 1000000;
          _result.isCached = 1;
          _result.ip = DNSResolver.url_Map.get(host);
          return _result;
        }
      }

      // isRefCounted ensures the finally block decrements only when this increment happened.
      _dnsReferCount = ApiConnector.dns_reference_count;
      _dnsCount = _dnsReferCount.incrementAndGet();
      isRefCounted = true;
      String ip = resolveIPFromHost(host);
      // Rejects the "" that resolveIPFromHost returns on failure.
      if (ip != null && ip.length() > 2) {
        _result.resolveTime = (System.nanoTime() - _startTime) / 1000000;
        _result.ip = ip;
        SpdnDnsMgr.onGotAndroidDNS(host, ip, _result.resolveTime);

        return _result;
      }
    } catch (Exception e) {
      TaoLog.Loge(HTTP_MONITOR_NDSRES, "DNS resoved error:"
          + e.getMessage());
    } finally {
      // task is null when called from DNSResolveCallable; otherwise the result is set on it under
      // its lock.
      if (task != null) {
        synchronized (task) {
          task.set(_result);
        }
      }
      if (isRefCounted) {
        _dnsReferCount.decrementAndGet();
      }
      // Runs on both return paths, so slow cache hits are reported too; on the failure path
      // resolveTime is still 0 here, because the error sentinel is set only after this block.
      if (_result.resolveTime > ApiConnector.DNS_TIMEOUT_THRESHOLD) { // dns解析超过阀值，则汇报
        DNSReport(host, _wholeReferCnt, _dnsCount, _retry, _result);
      }

    }
    // Reached when the address is too short or an exception was logged.
    _result.resolveTime = RESOLVE_TIME_ERROR;
    return _result;
  }

  /**
   * Reports with DNS-timeout type 2 and CODE_DNSTHREAD_TIMEOUT, logging the stat and sending it
   * through ApiConnector.reportSingleStatToTBS.
   */
  private void DNSReport(String host, int wholeReferCount, int dnsReferCount,
      int retry, DNSReSolverResult result) {
    ApiConnector.SingleConnStat singleStat = new ApiConnector.SingleConnStat();
    singleStat.m_siIsDNSTimeout = 2;
    singleStat.m_siDNSTime = result.resolveTime;
    singleStat.m_siWholeProcessReferCount = wholeReferCount;
    singleStat.m_siDNSReferCount = dnsReferCount;
    singleStat.m_host = host;   
    singleStat.m_siIsRetry = retry;
    singleStat.m_siExceptionErroCode = SDKConstants.CODE_DNSTHREAD_TIMEOUT;
    singleStat.m_siExceptionMessage = "dnsthreadpost";
    singleStat.m_siDNSThreadTag = result.threadTag;
    singleStat.m_siIsDNSCached = result.isCached;
    TaoLog.Logi("httpMonitorResult", singleStat.report());
    ApiConnector.reportSingleStatToTBS(singleStat);
  }

  /**
   * Callers hold the url_Map lock.
   */
  protected boolean isDNSCached(String host) {
    return url_Map.containsKey(host);
  }

  /**
   * Blocking single-address lookup that returns "" on failure; the finally block runs even after
   * the return in the try, caching any non-empty address and always clearing the in-flight mark.
   */
  public static String resolveIPFromHost(String host) {
    String result = "";
    try {
      InetAddress ia = InetAddress.getByName(host);
      if (ia != null) {
        result = ia.getHostAddress();
        return result;
      }
    } catch (UnknownHostException e) {
      result = "";
      TaoLog.Logw("TaoSdk.ApiRequest", "DNS unknow host exception:" + host);
    } catch (Exception e) {
      result = "";
      TaoLog.Logw("TaoSdk.ApiRequest", "DNS resovled exception!"
          + e.getMessage());

    } finally {
      synchronized (DNSResolver.url_Map) {
        if(result!=null&&result.length()>0)
        {
          DNSResolver.url_Map.put(host, result);
        }
 
        DNSResolver.url2ip_Map.remove(host);
      }
    }
    return result;
  }

  /**
   * Resolves the given hosts in the background; runs at most once per second.
   * 
   * @param hosts host names to resolve
   */
  public static void preResolveDNS(String[] hosts) {
    // The class lock guards LAST_UPDATETIME; calls within 1 s (1000000000 ns) of the last accepted
    // one are dropped, not deferred, and null or empty arrays never touch the timestamp.
    if (hosts != null && hosts.length >= 1) {
      synchronized (DNSPreResolver.class) {
        if (System.nanoTime()
            - DNSPreResolver.LAST_UPDATETIME < DNSPreResolver.UPDATE_MIN_INTERVAL_TIME) {
          TaoLog.Loge("TaoApplication", "won't run");
          return;
        }
        DNSPreResolver.LAST_UPDATETIME = System.nanoTime();
      }
      THREAD_POOL_EXECUTOR.execute(new DNSPreResolver(hosts));
    }
  }

  @Deprecated
  public static void preResolveDNS(List<String> hosts) {
    if (hosts != null && hosts.size() >= 1) {
      // Copies the list into an array and applies the same throttle.
      String[] array = new String[hosts.size()];
      hosts.toArray(array);
      preResolveDNS(array);
    }
  }

  @Deprecated
  public static void translateHost2ip(List<String> dataId2Hosts) {
    TaoLog.Loge("DNSPreResolver", "preResolve");
    preResolveDNS(dataId2Hosts);
  }

  /**
   * Runs the pre-resolve on one pool thread, which waits on worker tasks that share one host
   * queue.
   */
  public static class DNSPreResolver implements Runnable {
    public final static long       UPDATE_MIN_INTERVAL_TIME = 1000000000;
    protected BlockingQueue<String> mHostQueue;
    /**
     * Milliseconds per wait on the first worker before checking queue progress.
     */
    public final static long       DNS_RESOLVE_WAITTIME     = 200;
    public final static String     LOG_TAG                  = "DNSPreResolver";
    /**
     * Number of workers started by doPreResolve; used for the blocking-host check and the stat's
     * thread tag.
     */
    protected AtomicInteger        mThreadCount             = new AtomicInteger(
                                                                0);
    public static long             LAST_UPDATETIME          = 0;

    /**
     * Written only while exactly one worker is counted; holds the last polled host, or null once
     * the queue is drained.
     */
    protected String               mBlockingHost            = "";

    public DNSPreResolver(String[] hosts) {
      if (hosts != null) {
        // Capacity equals the array length, so add never overflows; null and empty names are
        // skipped.
        mHostQueue = new LinkedBlockingQueue<String>(hosts.length);
        for (String host : hosts) {
          if (host == null || "".equals(host)) {
            continue;
          }
          mHostQueue.add(host);
        }
      }

    }

    /**
     * Polls until the queue is empty and resolves each host through resolveIPFromHost; each host
     * is taken by only one worker.
     */
    class DNSResolveWorker implements Callable<String> {

      public String call() throws Exception {
        while (true) {
          String host = mHostQueue.poll();
          if (mThreadCount.get() == 1) {
            mBlockingHost = host;
          }
          if (host == null) {
            // queue drained
            return "finished";
          }
          Long startTime = System.nanoTime();
          DNSResolver.resolveIPFromHost(host);
          TaoLog.Logd(
              LOG_TAG,
              Thread.currentThread().getId() + ": resolved: " + host + ", time:"
                  + (System.nanoTime() - startTime) / 1000000);
        }
      }

    }

    /**
     * Waits 100 ms before starting; an interrupt only ends the wait early.
     */
    public void run() {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
      }
      TaoLog.Loge("TaoApplication", "will run");
      doPreResolve();
    }

    public void doPreResolve() {
      Future<String> futureTask = startTask();
      doPreResolve(futureTask);
    }

    /**
     * Waits on the first worker in 200 ms slices and starts at most one more worker, on an
     * exception or a stalled queue; then waits without limit and records the total time.
     */
    protected void doPreResolve(Future<String> futureTask) {
      if (futureTask != null) {
        Long startTime = System.nanoTime();
        ApiConnector.SingleConnStat stat = new ApiConnector.SingleConnStat();
        boolean finished = false;
        Future<String> futureNewTask = null;
        this.mThreadCount.incrementAndGet();
        while (!finished) {
          // Taken before the wait: if 5 hosts remain both before and after a 200 ms timeout, no
          // host was taken, so a second worker starts.
          int queueSize = mHostQueue.size();
          try {
            futureTask.get(DNS_RESOLVE_WAITTIME,
                TimeUnit.MILLISECONDS);
            finished = true;
            break;

          } catch (TimeoutException e) {
            TaoLog.Loge(LOG_TAG,
                Thread.currentThread().getId() + ": timeout");

          } catch (Exception e) {
            TaoLog.Loge(LOG_TAG, e.getMessage());
            stat.m_siExceptionErroCode = SDKConstants.CODE_DNSPRE_EXCEPTION;
            stat.m_siExceptionMessage = e.getMessage();
            this.mThreadCount.incrementAndGet();
            futureNewTask = this.startTask();
            break;
          }

          if (!finished && queueSize == mHostQueue.size() && queueSize != 0) {
            // 提两个检查：
            // 1. 超时时， 如果队列一直不为0且大小为变时，才增加新线程
            // 2. 当队列为0时， 不增加新线程， 否则在queue为null时无限增加线程
            this.mThreadCount.incrementAndGet();
            futureNewTask = this.startTask();
            break;
          }
        }

        // Exceptions from either wait are swallowed.
        if (!finished) {
          stat.m_host = this.mBlockingHost;
          try {
            futureTask.get(); // 直接wait这个超时的task
            if (futureNewTask != null) {
              futureNewTask.get();// wait这个task
            }
          } catch (Exception e) {
          }
        }

        stat.m_siDNSTime = (System.nanoTime() - startTime) / 1000000;
        // Type 3 marks pre-resolve stats, apart from type 2 used by DNSReport.
        stat.m_siIsDNSTimeout = 3;
        stat.m_siDNSThreadTag = mThreadCount.get();
        TaoLog.Logd(LOG_TAG, stat.report());
        // Sent only when ApiConnector.isSend allows it for SAMPLE_FREQUENCY_NUM.
        if (ApiConnector.isSend(ApiConnector.SAMPLE_FREQUENCY_NUM)) {
          ApiConnector.reportSingleStatToTBS(stat);
        }
      }

    }

    /**
     * Each call submits a new worker on the shared pool.
     */
    protected Future<String> startTask() {
      return THREAD_POOL_EXECUTOR.submit(new DNSResolveWorker());

    }
  }
}
