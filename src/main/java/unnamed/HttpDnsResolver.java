/*
 * Resolves host names through an HTTP lookup service instead of the system resolver, and caches
 * the answers. Callers use getIpByHost or add hosts. Unknown or expired names go onto a pending
 * list, and scheduleRequest submits a DnsTask to a small thread pool. That worker calls
 * sendRequest, which POSTs the pending names and hands the JSON reply to parseAnswer to fill the
 * cache and move hosts to the resolved list. Shared lists and maps are guarded by the instance's
 * own monitor, while the network call runs outside that lock. Failures, parse errors and IP errors
 * reach listeners as DnsEvent objects, and each failure raises failCount, which changes the
 * request target and at its limit stops scheduling.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.taobao.common.SDKConfig;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.spdu.httpdns.DnsEvent;
import com.spdu.httpdns.HttpDnsEventListener;
import com.spdu.httpdns.MessageType;
import com.spdu.httpdns.ThreadType;
import com.yunos.dd.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide resolver reached through getInstance; the constructor is private, so the holder
 * class creates the only instance.
 */
public class HttpDnsResolver {
    //server defult setting
    public final String httpPrefix = "http://";
    
    public final String newline = "\n";
    
    public final int maxHostsPerRequest = 2;
    
    /**
     * Upper bound on attempts within one sendRequest call; each attempt is one HTTP POST.
     */
    public final int maxRetryCount = 2;
    
    /**
     * Used as the capacity of the executor's work queue.
     */
    public final int maxConnections = 4;
    
    public final int minServerIps = 1;
    
    /**
     * scheduleRequest stops submitting once failCount reaches this; a 200 reply or resetCache sets
     * failCount back to zero.
     */
    public final int maxFailCount = 3;
    
    /**
     * Used as the executor's maximum pool size.
     */
    public final int queueSize = 3;
    
    /**
     * Milliseconds, applied to each HttpURLConnection; the constructor assigns the same value
     * again, as it does for connectTimeout.
     */
    public int readTimeout = 15000;
    
    public int connectTimeout = 15000;
    
    /**
     * Host part of the configured server. After a failure it becomes the URL host, and it is also
     * added to the lookup so the service can return addresses for itself.
     */
    public String serverHost;
    
    public String servicePath = "/multi_dns_resolve";
    
    public int servicePort = 80;
    
    /**
     * Only slot 0 is written: first with serverHost, later with an address from setServerIp.
     * serverIpCount says how many slots are in use.
     */
    public String[] serverIps = new String[2];
    
    private int serverIpCount;
    
    private int failCount;
    
    /**
     * A number in 0..99 chosen once per instance; it is sent in the request header and picks among
     * several server addresses.
     */
    private int randomSeed;
    
    /**
     * Port field from the last parsed reply that contained a dns array.
     */
    public int resolvedPort;
    
    //callback setting
    public DnsEventDispatcher listenerDispatcher;
    
    //cache data
    private ArrayList<String> resolvedHosts;
    
    /**
     * Names still waiting for an answer. addHosts and reportIpError can add duplicates, and each
     * successful answer removes only one occurrence.
     */
    private ArrayList<String> pendingHosts;
    
    /**
     * Maps a host to its CacheEntry; the entry's ttl field is an absolute System.nanoTime
     * deadline, not a duration.
     */
    private Map<String,CacheEntry> ipCache;
    
    /**
     * Maps an address to whether the service marked it spdy; once true it stays true until
     * resetCache clears the map.
     */
    private Map<String,Boolean> spdyIps;
    
    //para
    private boolean debugEnabled;
    
    /**
     * When set, connect and resolve failures in sendRequest start a system DNS or socket probe,
     * and the probe dispatches the failure event instead of sendRequest.
     */
    private boolean testEnabled;
    
    /**
     * Idle time in seconds before the executor's extra threads end.
     */
    public int keepAliveSeconds;
    
    /**
     * One core thread and at most three. When four tasks are already queued and all threads are
     * busy, a new task makes DiscardOldestPolicy drop the oldest queued task.
     */
    public ThreadPoolExecutor executor;
    
    //network change
    private boolean networkChanged;
    
    
    /**
     * Creation happens on the first call, through the holder class's static initializer, which the
     * JVM runs once.
     */
    public static HttpDnsResolver getInstance() {
        return SingletonHolder.instance;
    }
    
    private HttpDnsResolver() {
        // The server is the setting httpdns_server ("ip:port"), this machine when there is none yet.
        Context context = SDKConfig.getInstance().getGlobalContext();
        String server = context != null ? context.getString(R.string.httpdns_server) : "127.0.0.1:80";
        serverHost = server.substring(0, server.lastIndexOf(':'));
        servicePort = Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
        // Slot 0 starts as the configured host, so the first request goes to it exactly as
        // configured.
        if (serverIps != null) {
            serverIps[0] = serverHost;
            serverIpCount = 1;
        }
        failCount = 0;
        readTimeout = 15000;
        connectTimeout = 15000;
        randomSeed = 0;
        // Fixed for the instance's life, so every request header carries the same rand value and
        // the choice of server address stays stable.
        randomSeed = new Random().nextInt(100);
        
        // Stays null until addListener or initDispatcher runs; until then no event reaches any
        // listener.
        listenerDispatcher = null;
        
        resolvedHosts = new ArrayList<String>();
        pendingHosts = new ArrayList<String>();
        ipCache = new HashMap<String,CacheEntry>();
        spdyIps = new HashMap<String,Boolean>();
        debugEnabled = true;
        testEnabled = true;
        
        keepAliveSeconds = 60;
        // DnsTask runs on these threads, so sendRequest and the probes never block the caller.
        executor = new ThreadPoolExecutor(1, queueSize, keepAliveSeconds, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(maxConnections), new ThreadPoolExecutor.DiscardOldestPolicy());
        networkChanged = false;
        
    }
    
    /**
     * Holder idiom: the instance is built when this class is first used, which is the first
     * getInstance call.
     */
    static class SingletonHolder {
        static HttpDnsResolver instance = new HttpDnsResolver();
    }
    
    /**
     * Forgets every answer but keeps the names. Resolved hosts move back to pending so the next
     * request asks for them again, and failCount is cleared so scheduleRequest is no longer
     * blocked.
     */
    private synchronized void resetCache() {
        ipCache.clear();
        spdyIps.clear();
        pendingHosts.addAll(resolvedHosts);
        resolvedHosts.clear();
        failCount = 0;
    }
    
    /**
     * Only a well-formed dotted quad replaces slot 0; anything else leaves the current server
     * unchanged. parseAnswer calls this while already holding the monitor, which works because
     * Java locks are reentrant.
     */
    public synchronized void setServerIp(String ip) {
        if(isValidIp(ip))
        {
            if(this.serverIps!=null)
            {
                this.serverIps[0] = ip;
                this.serverIpCount = 1;
            }
        }
    }
    
    /**
     * Creates the dispatcher only if none exists, so calling it again keeps the listeners already
     * added.
     */
    public void initDispatcher() {
        if (this.listenerDispatcher == null)
            this.listenerDispatcher = new DnsEventDispatcher();
    }
    
    public void addListener(HttpDnsEventListener listener) {
        if (this.listenerDispatcher == null)
            initDispatcher();
        listenerDispatcher.addListener(listener);
    }
    
    /**
     * build the request url
     * @return the request url
     */
    public synchronized String buildRequestUrl() {
        String url = httpPrefix;
        int index = 0;
        if (this.failCount == 0) {
            // With one address the index stays 0. With more, randomSeed picks one: seed 57 over 2
            // addresses gives index 1.
            if(serverIpCount != 1)
                index = randomSeed% serverIpCount;
            // randomSeed is 0..99, so the remainder is already in range; this line only resets an
            // out-of-range index to 0.
            if (index < 0 || index > serverIpCount)
                index = 0;
            url += serverIps[index];
        } else
            url += serverHost;
        url += ":";
        url +=servicePort;
        url += servicePath;
        return url;
    }
    
    //check the Host is valid
    public boolean isValidHost(String host) {
        // Accepts only a non-empty string of ASCII letters, digits, dots and hyphens. null gives
        // false, an empty string gives false, and "a_b.com" fails at the underscore.
        boolean valid = false;
        if (host == null)
            return valid;
        char[] chars = host.toCharArray();
        if (chars.length>0) {
            valid = true;
            for (int i=0; i<chars.length; i++) {
                if ((chars[i]>='A' && chars[i]<='Z') || (chars[i]>='a' && chars[i]<='z') || (chars[i]>='0'&&chars[i]<='9') || chars[i] =='.' || chars[i]=='-') {
                    
                } else {
                    valid = false;
                    break;
                }
            }
        }
        return valid;
    }
    
    //cdn host check
    public boolean isCdnHost(String host) {
        boolean cdn = false;
        if (host == null)
            return cdn;
        if (isValidHost(host)) {
            // Only names containing one of these fixed substrings count as CDN hosts, and addHost
            // queues nothing else.
            if (host.contains("shopassets") || host.contains("mediastore") || host.contains("short.example"))
                cdn = true;
        }
        return cdn;
    }
    
    /**
     * Takes a comma-separated list: "a.com,b_c,d.com" queues a.com and d.com. Unlike addHost, it
     * neither checks the CDN substrings nor skips names already pending or resolved.
     */
    public synchronized void addHosts(String hostList) {
        if (hostList == null||this.resolvedHosts == null||this.pendingHosts==null)
            return;
        String[] hosts = hostList.split(",");
        boolean added = false;
        if(hosts!=null)
        {
            for(int i=0;i<hosts.length;i++)
            {
                if(isValidHost(hosts[i]))
                {
                    added = true;
                    this.pendingHosts.add(hosts[i]);
                }
            }
        }
        if(added)
        {
            if(this.debugEnabled)
            {
                System.out.println("httpdns it has host to check");
            }
            // One task is submitted per call that added anything, so all hosts in one list share a
            // request.
            this.scheduleRequest();
        }
    }
    
    /**
     * Queues a CDN host at most once across the pending and resolved lists, then schedules a
     * request; any other name is ignored.
     */
    public synchronized void addHost(String host) {
        if(this.resolvedHosts==null||this.pendingHosts==null)
            return;
        if ((this.isCdnHost(host)) && !this.pendingHosts.contains(host)&&!this.resolvedHosts.contains(host)) {
            this.pendingHosts.add(host);
            this.scheduleRequest();
        }
    }
    
    /**
     * Builds the request body from the pending names, one per line. For example, pending [a.com,
     * b.com] with failCount 1 gives "a.com\nb.com\n" followed by serverHost. The result is null
     * when there is nothing to send, so sendRequest skips the network.
     */
    public synchronized String buildHostArgs() {
        String str = "";
        for (int i=0; i<this.pendingHosts.size(); i++) {
            if (i != 0)
                str += newline;
            str += this.pendingHosts.get(i);
            if (this.debugEnabled)
                System.out.println("httpdns args is : "+ this.pendingHosts.get(i));
        }
        // After a failure the server's own name is requested too, so parseAnswer can install a
        // fresh server address from the reply.
        if (this.failCount > 0) {
            str += newline;
            str += this.serverHost;
        }
        if (str.equals(""))
            str = null;
        return str;
    }
    
    /**
     * Not synchronized itself, but called from synchronized methods and from the network receiver.
     * It stops queuing work once failCount reaches maxFailCount.
     */
    public void scheduleRequest() {
        if ((this.pendingHosts.size() > 0)&&(this.failCount<this.maxFailCount)) {
            this.submitTask(ThreadType.HTTPDNSREQUEST, null);
        }
    }
    
    // Not synchronized: the lock is taken only by the short steps it calls, so addHost and
    // getIpByHost do not wait while it is on the network.
    public void sendRequest() {
        // The snapshot is taken under the lock, so hosts added while the request is in flight wait
        // for the next request.
        String hostStr = this.buildHostArgs();
        if (hostStr != null) {
            // Every attempt reuses this one event object, so its type and user data reflect the
            // latest failure.
            DnsEvent evt = new DnsEvent(this, MessageType.DNSNONE, 0);
            if (this.debugEnabled)
                System.out.println("httpdns sendRequest");
            // At most two POSTs. A 200 reply or any other returned status ends the loop; only a
            // thrown exception or a null connection leads to another attempt.
            for (int i=0; i<this.maxRetryCount; i++) {
                if(this.failCount>this.maxFailCount)
                    break;
                try {
                    if (this.listenerDispatcher != null) {
                        this.nanoTime();
                    }
                    // Rebuilt on each attempt, because a failure in the previous attempt raised
                    // failCount, which switches the URL to serverHost.
                    String urlStr = this.buildRequestUrl();
                    URL url = new URL(urlStr);
                    if (this.debugEnabled)
                        System.out.println("httpdns url : "+url.toString());
                    HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                    if (conn == null) {
                        if (this.debugEnabled)
                            System.out.println("httpdns error while request httpdns");
                        this.failCount++;
                        if (this.listenerDispatcher != null) {
                            evt.setMessageType(MessageType.DNSFAIL);
                            evt.setUserData("conn_is_null");
                            this.listenerDispatcher.dispatchEvent(evt);
                        }
                    } else {
                        conn.setRequestMethod("POST");
                        conn.setConnectTimeout(this.connectTimeout);
                        conn.setReadTimeout(this.readTimeout);
                        // The hdns header carries the protocol version and this instance's seed;
                        // debug mode adds a test flag.
                        if (this.debugEnabled)
                            conn.setRequestProperty("hdns", "v=1.0&rand="+String.valueOf(randomSeed)+"&test=1");
                        else
                            conn.setRequestProperty("hdns", "v=1.0&rand="+String.valueOf(randomSeed));
                        conn.setDoOutput(true);
                        // Writing the body before reading sends the POST. getInputStream then
                        // throws IOException for error statuses, so those reach the IOException
                        // branch rather than the code check below.
                        OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream());
                        if (os != null) {
                            os.write(hostStr);
                            os.flush();
                        }
                        StringBuffer sb = new StringBuffer();
                        String line;
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        while ((line = bufferedReader.readLine()) != null) {
                            sb.append(line);
                        }
                        os.close();
                        bufferedReader.close();
                        // Only 200 clears failCount and parses; any other status that gets this
                        // far ends the loop without counting a failure.
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            this.failCount = 0;
                            // parseAnswer takes the lock, so all cache changes happen as one step
                            // after the network work is done.
                            this.parseAnswer(sb.toString());
                            break;
                        } else {
                            if (this.debugEnabled)
                                System.out.println("httpdns error with response code :"+code);
                            break;
                        }
                    }
                }
                catch (MalformedURLException ex) {
                    if (this.debugEnabled)
                        ex.printStackTrace();
                    // Each caught failure raises failCount. This switches the next URL to
                    // serverHost, adds serverHost to the body, and at maxFailCount stops
                    // scheduleRequest.
                    this.failCount++;
                    if (this.listenerDispatcher != null) {
                        evt.setMessageType(MessageType.DNSFAIL);
                        evt.setUserData("MalformedURLException:"+ex.getMessage());
                        this.listenerDispatcher.dispatchEvent(evt);
                    }
                }
                catch (IOException ex) {
                    if (this.debugEnabled)
                        ex.printStackTrace();
                    this.failCount++;
                    if (this.listenerDispatcher != null) {
                        String errStr = ex.getMessage();
                        evt.setMessageType(MessageType.DNSFAIL);
                        evt.setUserData("IOException:"+errStr);
                        // A submitted probe appends its result to this same event and dispatches
                        // it; dispatching here as well would report the failure twice.
                        boolean testing = false;
                        if (errStr!=null) {
                            // The message text picks the probe. A name-lookup failure tests the
                            // system resolver, and a connect failure tests a plain socket; any
                            // other IOException is dispatched as it is.
                            if (errStr.contains("Unable to resolve host")) {
                                if (this.testEnabled) {
                                    testing = true;
                                    this.submitTask(ThreadType.SYSTEMDNSTEST,evt);
                                }
                            } else if ((errStr.contains("failed to connect to"))&&(this.testEnabled)) {
                                testing = true;
                                this.submitTask(ThreadType.SYSTEMHTTPTEST,evt);
                            }
                        }
                        if (!testing)
                            this.listenerDispatcher.dispatchEvent(evt);
                    }
                }
                catch (Exception ex) {
                    if (this.debugEnabled)
                        ex.printStackTrace();
                    this.failCount++;
                    if (this.listenerDispatcher != null) {
                        evt.setMessageType(MessageType.DNSFAIL);
                        evt.setUserData("Exception:"+ex.getMessage());
                        this.listenerDispatcher.dispatchEvent(evt);
                    }
                }
            }
        }
    }
    
    public boolean isValidIp(String ip) {
        boolean valid = false;
        if (ip == null)
            return valid;
        String rex = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\."
            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\."
            + "(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
        Pattern pat = Pattern.compile(rex);
        Matcher mat = pat.matcher(ip);
        valid = mat.matches();
        return valid;
    }
    
    /**
     * Expects an object with a port number and a dns field, which is read as text and parsed again
     * as an array. Each array entry has host, ttl in seconds, and ips, itself an array of objects
     * with ip and spdy.
     */
    public synchronized void parseAnswer(String str) throws IOException {
        if(str==null||this.ipCache==null||this.spdyIps==null)
            return;
        // One timestamp serves the whole reply, so every entry's expiry is measured from the same
        // moment.
        long now = this.nanoTime();
        if (this.debugEnabled)
            System.out.println("httpdns answer is : "+str);
        try {
            JSONObject jObj = JSONObject.parseObject(str);
            // A reply that parses to null is reported as RESLOVERROR with the raw text; malformed
            // JSON goes to the catch below instead.
            if (jObj == null) {
                if (this.listenerDispatcher != null) {
                    DnsEvent evt = new DnsEvent(this, MessageType.RESLOVERROR, 0);
                    evt.setUserData(str);
                    this.listenerDispatcher.dispatchEvent(evt);
                }
            } else {
                String dns = jObj.getString("dns");
                int port = jObj.getIntValue("port");
                JSONArray dnsArray = JSONArray.parseArray(dns);
                if (dnsArray!=null) {
                    for (int j = 0; j < dnsArray.size(); j++) {
                        JSONObject entry = dnsArray.getJSONObject(j);
                        String host = entry.getString("host");
                        String ips = entry.getString("ips");
                        long ttl = entry.getLong("ttl");
                        
                        JSONArray ipArray = JSONArray.parseArray(ips);
                        // An entry with no addresses removes a previously resolved host from both
                        // the cache and the resolved list; an unresolved host just stays pending.
                        if (ipArray!= null && !ipArray.isEmpty()) {
                            JSONObject firstIp = ipArray.getJSONObject(0);
                            String ip = firstIp.getString("ip");
                            int spdy = firstIp.getIntValue("spdy");
                            // An invalid first address discards the whole entry, leaving the host
                            // pending for the next request.
                            if (isValidIp(ip)) {
                                // the ttl is in seconds; the entry keeps the nanoTime it expires at
                                ttl = TimeUnit.SECONDS.toNanos(ttl) + now;
                                // An answer for the server's own name is not cached. The seed
                                // picks one of its addresses to become the server address: seed 7
                                // with three addresses gives 7 % 3 = 1, the second one, while a
                                // remainder of 0 keeps the first.
                                if (host.equals(this.serverHost)) {
                                    int ipCount = ipArray.size();
                                    for (int i=1; i<ipCount; i++) {
                                        if (i == randomSeed%ipCount) {
                                            JSONObject other = ipArray.getJSONObject(i);
                                            ip = other.getString("ip");
                                        }
                                    }
                                    setServerIp(ip);
                                } else {
                                    // When the first address is not spdy, the first later address
                                    // marked spdy replaces it; if none is marked, the first
                                    // address is kept.
                                    if (spdy == 0) {
                                        for (int m=1; m<ipArray.size(); m++) {
                                            JSONObject other = ipArray.getJSONObject(m);
                                            int otherSpdy = other.getIntValue("spdy");
                                            if (otherSpdy == 1) {
                                                spdy = otherSpdy;
                                                ip = other.getString("ip");
                                                break;
                                            }
                                        }
                                    }
                                    if (this.debugEnabled)
                                        System.out.println("httpdns add host in httpdns "+host+" "+ip+" "+ttl);
                                    // A new answer overwrites any older entry for the host.
                                    this.ipCache.put(host, new CacheEntry(ip,ttl));
                                    boolean spdyIp = false;
                                    if (spdy == 1)
                                        spdyIp = true;
                                    // An address already known as spdy stays spdy when another
                                    // host reports it as non-spdy.
                                    if (this.spdyIps.containsKey(ip)) {
                                        if (!this.spdyIps.get(ip) && spdyIp)
                                            this.spdyIps.put(ip, spdyIp);
                                    } else {
                                        this.spdyIps.put(ip, spdyIp);
                                    }
                                    // ArrayList.remove drops only the first occurrence, so a name
                                    // queued twice stays pending once more.
                                    this.pendingHosts.remove(host);
                                    this.resolvedHosts.add(host);
                                }
                            }
                        } else if (this.resolvedHosts.contains(host)) {
                            this.resolvedHosts.remove(host);
                            this.ipCache.remove(host);
                        }
                    }
                    // Set once per reply, after all entries; a missing port field reads as 0.
                    this.resolvedPort = port;
                }
            }
        } catch (JSONException ex) {
            if (this.listenerDispatcher != null) {
                DnsEvent evt = new DnsEvent(this, MessageType.RESLOVERROR, 0);
                // The event text joins the parser message and the raw reply.
                evt.setUserData("ex"+":"+ex.getMessage()+","+str);
                this.listenerDispatcher.dispatchEvent(evt);
            }
        }
    }
    
    /**
     * True only for a valid address that some answer marked spdy; unknown or invalid addresses
     * give false.
     */
    public synchronized boolean isSpdyIp(String ip) {
        boolean spdy = false;
        
        if(this.isValidIp(ip)&&this.spdyIps!=null)
        {
            if (this.spdyIps.containsKey(ip))
                spdy = this.spdyIps.get(ip);
        }
        return spdy;
    }
    
    /**
     * Returns the cached address or null. A null result also queues the host through addHost,
     * which takes only CDN names not already pending or resolved.
     */
    public synchronized String getIpByHost(String host) {
        String ip = null;
        if (this.ipCache!=null&&this.ipCache.containsKey(host)) {
            ip = this.ipCache.get(host).getIp();
            // An empty cached address counts as none.
            if (ip.equals(""))
                ip = null;
            // Past its ttl the answer is dropped and the host asked for again, as on an IP error.
            if (this.nanoTime() - this.ipCache.get(host).ttl >= 0) {
                ip = null;
                this.ipCache.remove(host);
                this.resolvedHosts.remove(host);
                this.pendingHosts.add(host);
                this.scheduleRequest();
            }
        }
        // After an expiry the host is already pending, so addHost adds no second copy; this call
        // matters for hosts never seen before.
        if (ip == null)
            this.addHost(host);
        if (this.debugEnabled)
            System.out.println("httpdns :host "+host+" ip "+ip);
        return ip;
    }
    
    /**
     * Listeners hear about the bad address first. Then the cached answer is dropped and the host
     * is queued again, even if it is already pending.
     */
    public synchronized void reportIpError(String host) {
        if (this.listenerDispatcher != null) {
            DnsEvent evt = new DnsEvent(this, MessageType.IPERROR, 0);
            evt.setUserData(host);
            this.listenerDispatcher.dispatchEvent(evt);
        }
        if(this.ipCache!=null)
        {
            this.ipCache.remove(host);
            this.resolvedHosts.remove(host);
            this.pendingHosts.add(host);
            this.scheduleRequest();
        }
    }
    
    /**
     * All expiry arithmetic goes through this method, so every deadline uses the same monotonic
     * clock.
     */
    public long nanoTime() {
        return System.nanoTime();
    }
    
    /**
     * Does nothing without an executor. Otherwise the executor's discard-oldest policy may drop a
     * queued task when the queue is full.
     */
    public void submitTask(ThreadType type,DnsEvent dnsevt) {
        if(this.executor!=null)
        {
            DnsTask dnsTask = new DnsTask(type,dnsevt);
            this.executor.execute(dnsTask);
        }
    }
    
    /**
     * Runs on a pool thread. It looks the name up with the system resolver, appends either the
     * address text or the lookup error, then dispatches the event that sendRequest held back.
     */
    public void resolveSystemDns(String host,DnsEvent event) {
        if(this.listenerDispatcher!=null)
        {
            InetAddress address = null;
            String answer = null;
            try {
                address = InetAddress.getByName(host);
            } catch (UnknownHostException e) {
                answer = e.getMessage();
            }
            if(address!=null)
                answer = address.toString();
            event.appendUserData(answer);
            this.listenerDispatcher.dispatchEvent(event);
        }
    }
    
    /**
     * Opens and closes a TCP connection to port 80 of the name's system-resolved address. The
     * appended text is the error message, or null when the connection succeeded.
     */
    public void testConnect(String host,DnsEvent event) {
        if(this.listenerDispatcher!=null)
        {
            String error = null;
            boolean success = false;
            Socket socket = null;
            try {
                InetAddress address = InetAddress.getByName(host);
                socket = new Socket(address,80);
                if(socket!=null)
                {
                    socket.close();
                }
            } catch (UnknownHostException e) {
                error = e.getMessage();
            } catch (IOException e) {
                error = e.getMessage();
            } finally {
                if(success)
                {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        error = e.getMessage();
                    }
                }
            }
            event.appendUserData(error);
            this.listenerDispatcher.dispatchEvent(event);
        }
    }
    
    /**
     * A cached answer; ttl holds the absolute nanoTime deadline computed in parseAnswer.
     */
    public class CacheEntry {
        public String ip;
        
        public long ttl;
        
        public CacheEntry(String ip,long ttl)
        {
            this.ip = ip;
            this.ttl = ttl;
        }
        
        public String getIp() {
            return this.ip;
        }
    }
    
    
    //class dnsrequest
    class DnsTask implements Runnable {
        ThreadType type;
        /**
         * Null for HTTPDNSREQUEST; for the probes it is the failure event to complete and
         * dispatch.
         */
        DnsEvent event;
        public DnsTask(ThreadType type,DnsEvent event)
        {
            this.type = type;
            this.event = event;
        }
        
        @Override
        public void run() {
            // Runs on a pool thread. The two probe types ignore the pending list and test one
            // fixed name, attaching the result to the carried event.
            if(this.type==ThreadType.HTTPDNSREQUEST)
            {
                sendRequest();
            }
            else if(this.type==ThreadType.SYSTEMDNSTEST)
            {
                resolveSystemDns("gateway.assets.example",this.event);
            }
            else if(this.type==ThreadType.SYSTEMHTTPTEST)
            {
                testConnect("gateway.assets.example",this.event);
            }
        }
    }
    
    /**
     * Reacts only to connectivity changes: it clears all answers and failures, then asks again for
     * every known host.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                System.out.println("httpdns network change");
                networkChanged = true;
                // resetCache runs under the lock, so scheduleRequest then sees failCount 0 and the
                // refilled pending list.
                resetCache();
                scheduleRequest();
            }
        }
    };
}
