/*
 * Gathers network connection statistics and tracks which IPs have had SPDY connection errors.
 * Calls to onConnStart and onConnEnd are matched in pairs; each pair moves an open-connection
 * counter in totalRecord and in spdyRecord (type 1) or httpRecord (any other type). Time is added
 * only while a record has connections open, so spendTime measures busy wall-clock time rather than
 * a sum of request durations. onSpdyConnError fills mIPs, which isSpdyDowngrade checks. report
 * periodically commits the speedReport summary and the reuse counters fed by eventFromSpdu, then
 * resets the records; one shared instance is reached through instance().
 */
package android.taobao.apirequest;

import android.taobao.util.NetWork;
import android.taobao.util.TaoLog;

import com.spdu.util.SpduEvent;
import com.spdu.util.SpduEventListener;
import com.taobao.statistic.TBS;

import java.util.concurrent.ConcurrentHashMap;

public class NetSpeedStat implements SpduEventListener {

	
	
	/**
	 * Holder class whose static initializer creates the shared instance on the first instance()
	 * call; the JVM's class initialization makes that creation happen once.
	 */
	static class SingletonHolder {
        private static NetSpeedStat instance = new NetSpeedStat();

        private SingletonHolder() {
        }
    }
	
	public static NetSpeedStat instance() {
        return SingletonHolder.instance;
    }
	
	boolean DEBUG = false;
	
	/**
	 * Counters for one category. count is the number of connections open now and maxCount its peak
	 * since the last reset; totalCount is finished connections, the sizes are response-body bytes,
	 * and spendTime is busy milliseconds.
	 */
	class StatRecord{
		private boolean calTiming = false;
		private long startTime = 0;
		private int count = 0;
		private int totalCount = 0 ;
		private int maxCount = 0;
		private long spendTime = 0;
		private long totalSpdySize = 0;
		private long totalHttpSize = 0;
		
		/**
		 * count is not cleared, because connections still open at report time have not ended yet;
		 * clearing it would drive count negative when they finish. For them timing starts again
		 * from now.
		 */
		void reset(){
			calTiming = count > 0;
			startTime = calTiming ? System.currentTimeMillis() : 0;
			totalCount = 0;
			maxCount = 0;
			spendTime = 0;
			totalSpdySize = 0;
			totalHttpSize = 0;
		}
	}
	; 
	
	StatRecord totalRecord = new StatRecord();
	StatRecord httpRecord = new StatRecord();
	StatRecord spdyRecord = new StatRecord();
	
	/**
	 * Lifetime SPDY byte total that reset never clears; onSpdyConnError uses it to decide between
	 * retrying and reporting.
	 */
	private long accumulateSpdySize = 0;
	
	/**
	 * Sum of reuse values and number of reuse events; cleared only after report(true) commits
	 * them.
	 */
	private long tcpreuse = 0;
	private long tcpcount = 0;
	
	
	/**
	 * Maps IP to error state: 0 to 3 counts errors tolerated, and -1 means already reported. Any
	 * key present makes isSpdyDowngrade true.
	 */
	private final ConcurrentHashMap<String, Integer> mIPs = new ConcurrentHashMap<String, Integer>(16);
	
	public boolean isSpdyDowngrade(String ip)
	{				
		return mIPs.containsKey(ip);
	}		
	
	public void onConnStart(String url,int ConnType)
	{
		// Each record has its own lock; the first connection to open starts that record's clock.
		synchronized (this.totalRecord) {
			if(!totalRecord.calTiming)
			{
				totalRecord.calTiming = true;
				totalRecord.startTime = System.currentTimeMillis();
			}
			totalRecord.count++;
			if(totalRecord.count > totalRecord.maxCount)
			{
				totalRecord.maxCount = totalRecord.count;
			}
		}
		
		TaoLog.Logv("spdu_netspeed", "@@@onConnStart totalRecord.totalcount:" + totalRecord.totalCount +  " url = " + url +", startTime"+this.totalRecord.startTime);
		
		switch(ConnType)
		{
			case 1:
			{
				synchronized(this.spdyRecord) {
					if(!this.spdyRecord.calTiming)
					{
						this.spdyRecord.calTiming = true;
						this.spdyRecord.startTime = System.currentTimeMillis();
						TaoLog.Logv("spdu_netspeed", "onConnStart spdy startTime"+this.spdyRecord.startTime);
					}
					this.spdyRecord.count++;
					if(this.spdyRecord.count > this.spdyRecord.maxCount)
					{
						this.spdyRecord.maxCount = this.spdyRecord.count;
					}
				}
				
				break;
			}
			default:
			{
				synchronized (httpRecord) {
					if(!httpRecord.calTiming)
					{
						httpRecord.calTiming = true;
						httpRecord.startTime = System.currentTimeMillis();
						TaoLog.Logv("spdu_netspeed", "onConnStart http: startTime"+this.httpRecord.startTime);
					}
					httpRecord.count++;
					if(httpRecord.count > httpRecord.maxCount)
					{
						httpRecord.maxCount = httpRecord.count;
					}
				}
			}
			
		}
	}
	
	public void clear()
	{
		this.mIPs.clear();
	}
	public void onConnEnd(String url,int ConnType,ApiResult res)
	{
		// Size comes from res.bytedata and is 0 when res or its bytedata is null.
		long size = 0;//网络传输字节规模
		if(res!=null) if(res.bytedata!=null){ size = res.bytedata.length ;} 
		
		synchronized (totalRecord) {
					
			totalRecord.count--;
			totalRecord.totalCount++;
			// The split is decided by res.isUseSpdy, not by ConnType, so totalRecord's SPDY/HTTP
			// bytes can differ from the per-type records.
			if(res!=null && res.isUseSpdy())
			{
				totalRecord.totalSpdySize += size;
				this.accumulateSpdySize += size;
			}else{
				totalRecord.totalHttpSize +=size;
			}
			
			// Time is added when the last open connection ends. Example: A runs from 0 to 100 ms
			// and B from 50 to 200 ms; count goes 1, 2, 1, 0, and spendTime grows by 200, not 250.
			if(totalRecord.count == 0)
			{
				totalRecord.calTiming = false;
				totalRecord.spendTime += System.currentTimeMillis() - totalRecord.startTime;				
			}
		}
		
		
		switch(ConnType)
		{
			case 1:
			{
				synchronized(this.spdyRecord) {
					
					this.spdyRecord.count--;	
					this.spdyRecord.totalCount++;
					if(res!=null && res.isUseSpdy())
					{				
						this.spdyRecord.totalSpdySize += size;				
					}		
					else{	
						// A type-1 connection whose result did not use SPDY has its bytes added to
						// spdyRecord's HTTP size.
						TaoLog.Logw("TaoSdk.ApiRequest", "spdy connEnd: should spdy way!");
						this.spdyRecord.totalHttpSize += size;
					}						
					
					if(this.spdyRecord.count == 0)
					{
						this.spdyRecord.calTiming = false;
						this.spdyRecord.spendTime += System.currentTimeMillis() - this.spdyRecord.startTime;
					}
				}
				break;
				
				
			}
			default:
			{
				synchronized (httpRecord) {
					
					httpRecord.count--;
					httpRecord.totalCount++;
					httpRecord.totalHttpSize += size;
					
					if(httpRecord.count == 0)
					{
						httpRecord.calTiming = false;
						httpRecord.spendTime += System.currentTimeMillis() - httpRecord.startTime;
					}
				}
				break;
			}			
		}
		
		TaoLog.Logv("spdu_netspeed", "onConnEnd url:"+url);
		 
		TaoLog.Logv("spdu_netspeed", "@@@ onConnEnd total count: " + totalRecord.count +", totalcount:" +totalRecord.totalCount +
				 ", total size:" + (totalRecord.totalSpdySize+totalRecord.totalHttpSize) + ",time:"+totalRecord.spendTime+",url: " +url);
		TaoLog.Logv("spdu_netspeed", "onConnEnd spdy count: " + spdyRecord.count +", totalcount:" + spdyRecord.totalCount +
				 ", spdyRecord size:" + spdyRecord.totalSpdySize +",time:"+spdyRecord.spendTime );
		TaoLog.Logv("spdu_netspeed", "onConnEnd http count: " + httpRecord.count +", totalcount:" +httpRecord.totalCount + 
				 ", httpRecord size:" + httpRecord.totalHttpSize +",time:"+httpRecord.spendTime );
		
	
	}
		
	public void onSpdyConnError(String value,int code ,String msg)
	{
		// Errors count only while the network is available, and 404 is ignored.
		boolean net = NetWork.isNetworkAvailable(ApiRequestMgr.getInstance().m_Context);
		if (net){
		switch(code){
			case 404:
				break;
			default:
				if(!this.mIPs.containsKey(value))
				{
					TaoLog.Logw("TaoSdk.ApiRequest", "spdy downgrade for ip:" +","+"code:"+code+",des="+msg);
					this.mIPs.put(value,new Integer(0)); 
				}									
				Integer v = this.mIPs.get(value);                
                // Errors before 1024 lifetime SPDY bytes report at once. Example: the first error
                // at 500 bytes commits an event and sets -1. Past 1024 bytes, errors raise 0 to 3,
                // and the next one reports and sets -1, after which v>=0 fails and further errors
                // do nothing.
                if (v != null && v>=0){
                	if(v<3 && this.accumulateSpdySize > 1024)
                	{
                		 v++ ;
                		 this.mIPs.put(value, v);
                	}
                	else{
                		TBS.Ext.commitEvent(29999, 1, code, "des:"+msg+",ip:"+ value + ",r="+this.speedReport());
                   		 this.mIPs.put(value, -1);
                	}                   	
                }                                
                break;
				
		}
		}
		
	}
	
	/**
	 * Six comma-separated numbers: total bytes, total ms, SPDY bytes, SPDY ms, HTTP bytes and HTTP
	 * ms, each time including the interval still open. Example: sizes 2048 and 1024, spendTime 300
	 * and an open interval of 50 ms start the string "3072,350".
	 */
	String speedReport()
	{
		
		long totalst = 0;
				if(totalRecord.calTiming)
				{
					totalst += (System.currentTimeMillis() - totalRecord.startTime);
				}
		long spdyts = 0;		
				if(this.spdyRecord.calTiming)
				{
					spdyts += (System.currentTimeMillis() -this.spdyRecord.startTime);
				}
		long httpts = 0;
					
				if(httpRecord.calTiming)
				{
					httpts += (System.currentTimeMillis() - httpRecord.startTime);
				}
		
				
		return totalRecord.totalSpdySize+totalRecord.totalHttpSize + ","+(totalRecord.spendTime+totalst) +","+spdyRecord.totalSpdySize
				+","+ (spdyRecord.spendTime+spdyts) + ","+ httpRecord.totalHttpSize + ","+(httpRecord.spendTime+httpts);
	}
	
	/**
	 * -1 means report has never run.
	 */
	long lastReportTime = -1;
	public void report(boolean bBeforeDestroy)
	{			
					
		// The first call records the time and still reports; later calls within 60 seconds of the
		// last report return at once.
		if(lastReportTime == -1)
		{
			lastReportTime = System.currentTimeMillis();
		}
		else{
			long delta = System.currentTimeMillis() - lastReportTime;
			if(delta>60000L)
			{
				lastReportTime = System.currentTimeMillis();
			}
			else{
				return ;
			}			
		}
		
		TaoLog.Logw("spdu_netspeed", "conn resue stat  spdy:" + this.tcpreuse+", count:"+this.tcpcount);		
		// Reuse counters are committed only before destroy and only when at least one reuse event
		// arrived.
		if(this.tcpcount > 0 && bBeforeDestroy)
		{		
			TBS.Ext.commitEvent(29999, 2, this.tcpreuse, this.tcpcount);
			this.tcpcount = 0;
			this.tcpreuse = 0;
		}
		
		
		// Each record is locked while it is read and reset.
		synchronized (totalRecord) {
			synchronized (spdyRecord) {
				synchronized (httpRecord) {
					// The speed summary is committed only when some bytes were recorded.
					if( (this.totalRecord.totalSpdySize + this.totalRecord.totalHttpSize)>0){
						String ret = this.speedReport();			
						TBS.Ext.commitEvent(29999, 3, ret );	
					}
					TaoLog.Logw("spdu_netspeed","conn speed stat  total size:"+
		  			(this.totalRecord.totalSpdySize+this.totalRecord.totalHttpSize)+", total time:" + this.totalRecord.spendTime +
		  			", spdy size:" + this.spdyRecord.totalSpdySize+" ,spdy time:" + spdyRecord.spendTime +", http size: " + this.httpRecord.totalHttpSize + ", http time:" + this.httpRecord.spendTime);
					TaoLog.Logw("spdu_netspeed","conn count stat spdy count:"+this.spdyRecord.totalCount+", http Count:"+
		  			this.httpRecord.totalCount +" ,peekCount:"+this.totalRecord.maxCount);
					totalRecord.reset();
					spdyRecord.reset();
					httpRecord.reset();
				}
			}
		}
		
		
	}
	
	@Override
	public void eventFromSpdu(SpduEvent event) {
		
		if(event == null)
		{
			return;
		}
		
		switch(event.getEventType())
		{
			// Only reusability events count; each adds its value and one event.
			case CONNECTIONREUSABILITY:
				int resuse = event.getReusability();
				this.tcpreuse +=resuse;
				this.tcpcount +=1;
				break;
			default:
				break;
		}
		
	}

}
