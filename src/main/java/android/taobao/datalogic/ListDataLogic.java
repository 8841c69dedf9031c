/*
 * Keeps a sliding window of list pages in memory and feeds their items to a list adapter. Each
 * paging call (nextPage, prePage, refresh, getNewPrePage) increments a token and starts an
 * ItemDownloader in the background. The downloader gets the matching parameter from the parameter
 * builder, fetches the page through the data source, and posts it to the main-thread handler
 * tagged with its token and page type. handleMessage drops posts whose token is stale, reports
 * failures to the StateListener, and hands the rest to a handler for that page type. These
 * handlers update pageDataList, the flat dataList the adapter shows, and the builder's boundary
 * state, and they evict a page from the opposite end once pageCapacity pages are held.
 */
package android.taobao.datalogic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.taobao.apirequest.ApiResult;
import android.taobao.cache.Cache;
import android.taobao.common.dataobject.ItemDataObject;
import android.taobao.common.dataobject.PageDataObject;
import android.taobao.imagebinder.ImageBinder;
import android.taobao.threadpool2.SingleTask;
import android.taobao.util.CalledFromWrongThreadException;
import android.taobao.util.Parameter;
import android.taobao.util.SafeHandler;
import android.taobao.util.TaoLog;

import java.util.ArrayList;

/**
 * 列表数据逻辑,由异步操作
 * 
 * 主要功能是
 * <br>
 * (1)换页相关逻辑
 * <br>
 * (2)缓存相关, 持久化缓存和临时缓存逻辑加入到此, 但只是调用数据源的相关方法
 * <br>
 * (3)内存中数据维护, 采用队列数据类型, 前后端数据取取后端数据插入
 * <br>
 * (4)与adapter的接口, 放入到基类(由于java的限制), 但功能由其需要
 * <br>
 * 不对参数进行解析, 对参数进行解析, 由parameterbuilder来进行
 * 
 * <p>
 * adapter 与图片绑定器可在构造函数中设置, 也可通过 setAdapter 设置
 */
public class ListDataLogic implements Handler.Callback
{

	/**
	 * 页面容量, 内存中最多保存的页数, 实际中页面数据可能少于此数值
	 */
	private int pageCapacity = 50;
	/**
	 * 页是否加载完成
	 */
	private boolean pageFinsh = true;
	/**
	 * 页加载完成一个标志
	 */
	private final int PAGE_FINSH = 1;

	/**
	 * 任务标记, 用于丢弃过时任务的结果
	 */
	private int token = 0;

	/*
	 * 状态监听器
	 */
	private StateListener			listener;

	/**
	 * 数据源, 供获取数据
	 */
	protected DataSource			source;


	/**
	 * 内存中维护的数据链表
	 */
	private ArrayList<ItemDataObject> dataList;

	/**
	 * 页面数据队列
	 */
	private ArrayList<PageDataObject> pageDataList;

	/**
	 * 排列adapter
	 */
	private ListBaseAdapter			adapter;

	/**
	 * 转发参数构造器 <br>
	 * 设计可切换
	 */
	private ParameterBuilder		paramBuilder;
	/**
	 * 是否达到终点
	 */
	private boolean rechEnd = false;
	/**
	 * 是否到达起点
	 */
	private boolean rechBegin = true;
	/**
	 * 主线程handler
	 */
	private SafeHandler mainThreadHandler;
	/**
	 * 预读条数记录
	 */
	private int preCachedNum;

	/**
	 * 图片绑定器
	 */
	private ImageBinder imageBinder;

	/**
	 * Page types carried in msg.arg2; any value other than PAGE_PRE, PAGE_NEXT and PAGE_GET_NEWPRE
	 * is handled as an origin page.
	 */
	public static final int PAGE_NEXT = 0;
	public static final int PAGE_PRE = 1;
	public static final int PAGE_ORIGIN = 3;
	public static final int PAGE_GET_NEWPRE = 4;
	
	/**
	 * 默认构造函数 <br>
	 * 目前想法是所有参数都可以外界设置, 内部只提供默认方法
	 * 
	 * @param ap
	 *        自定义的adapter
	 * @param s
	 *        数据源
	 * @param pb
	 *        参数构造器
	 * @param ib
	 *        图片绑定器
	 */
	public ListDataLogic( ListBaseAdapter ap, DataSource s, ParameterBuilder pb ,ImageBinder ib) {

		// 参数构造设置
		paramBuilder = pb;

		// 内存链表默认构造
		dataList = new ArrayList<ItemDataObject>();

		// 设置主线程handler
		mainThreadHandler = new SafeHandler(Looper.getMainLooper(), this);

		// 页面链表设置
		pageDataList = new ArrayList<PageDataObject>();

		adapter = ap;
		source = s;	
		imageBinder = ib;

		if ( ap != null ) {
			// The adapter gets this same list instance, so every change to dataList becomes
			// visible after notifyDataSetChanged.
			ap.setDataList( dataList );
			ap.setImgBinder(ib);
		}

		preCachedNum = 0;

	}

	/**
	 * 按翻页模式创建默认的参数构造器
	 * 
	 * @param pageMode
	 *        1: IndexParamBuilder, 2: PageParamBuilder, 3: IdPageParamBuilder
	 */
	public ListDataLogic( ListBaseAdapter ap, DataSource s, int pageMode, ImageBinder ib) {
		// Any pageMode other than 1, 2 or 3 leaves the builder null.
		this( ap, s, null, ib );
		if ( 2 == pageMode ) {
			paramBuilder = new PageParamBuilder();
		}
		else if ( 1 == pageMode ) {
			paramBuilder = new IndexParamBuilder();
		}
		else if ( 3 == pageMode ) {
			paramBuilder = new IdPageParamBuilder();
		}
	}

	/**
	 * Appended to "ListDataLogic" to form the persisted-cache key of the first page.
	 */
	private String cacheKey = " ";
	public void setCacheKey(String id){
		cacheKey = id;
	}
	/**
	 * 取得参数构造器
	 * 
	 * @return
	 */
	public ParameterBuilder getParameterBuilder() {
		return paramBuilder;
	}

	public ArrayList<PageDataObject> getPageDataList() {
		return pageDataList;
	}
	
	public int getMemItemCount() {
		return dataList.size();
	}

	public ImageBinder getImageBinder(){
		return imageBinder;
	}
	
	public StateListener getStateListener() {
		return listener;
	}

	public void setStateListener( StateListener listener ) {
		this.listener = listener;
	}

	/**
	 * 可设置adapter, 平台使用时最好在构造函数里设置
	 * 
	 * @param ap
	 */
	public void setAdapter( ListBaseAdapter ap ) {
		// The current binder's images are recycled before the switch; the same binder is then
		// handed to the new adapter.
		if(imageBinder!= null) imageBinder.recycle();
		adapter = ap;

		if ( ap != null ) {
			ap.setDataList( dataList );
			ap.setImgBinder(imageBinder);
		}
		else {
			TaoLog.Logw("ListDataLogic", "set a null adapter？");
		}
	}

	public ListBaseAdapter getAdapter() {
		return adapter;
	}

	public int getPreCacheItemNum() {
		return this.preCachedNum;
	}

	/**
	 * 设置页容量
	 * 
	 * @param capacity
	 *        最大保存页数
	 */
	public void setPageCapacity( int capacity ) {
		pageCapacity = capacity;
	}

	public int getTotalNum() {
		return paramBuilder.getTotalNum();
	}

	/**
	 * 清空, 数据的和图片的, UI线程执行
	 */
	public synchronized void clear() {
		
		// Must run on the main thread, where handleMessage also runs, so the lists are not changed
		// under a handler that is still working.
		if ( Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId() ) {
			throw new CalledFromWrongThreadException();
		}
		
		preCachedNum = 0;
		rechEnd = false;
		pageFinsh = true;
		// Advancing the token makes any download still in flight be discarded when its message
		// arrives.
		token++;
		dataList.clear();
		pageDataList.clear();

		if ( adapter != null ) {
			adapter.notifyDataSetChanged();
		}

		if(this.imageBinder != null) {
			imageBinder.recycle();
		}
		// Builder state and the source's cached pages are reset too, so the next load starts from
		// the origin parameters.
		paramBuilder.clearState();
		source.clearCache();
	}

	/**
	 * 刷新
	 */
	public void refresh() {		
		// Unlike nextPage, pageFinsh is not checked, so a refresh may start while another load
		// runs; the new token makes the older result be dropped.
		pageFinsh = false;
		new SingleTask( new ItemDownloader( ++token, PAGE_ORIGIN,
		source.getCacheType() ), 2 ).start();

		if ( listener != null ) {
			listener.startReceive();
		}
	}
	
	/**
	 * 得到新前面的页
	 */
	public void getNewPrePage() {
			pageFinsh = false;
			new SingleTask( new ItemDownloader( ++token, PAGE_GET_NEWPRE,
			source.getCacheType() ), 3 ).start();

			if ( listener != null ) {
				listener.startReceive();
			}
	}

	public void flushImg2Cache() {
		if(imageBinder != null) {
			imageBinder.flushImg2Cache();
		}
	}
	/**
	 * 下一页, 点击底部下一页 或者 自动下一页
	 */
	public void nextPage() {
		if ( !rechEnd  && pageFinsh) {
			TaoLog.Logd("ListDataLogic", "nextPage start");
			pageFinsh = false;
			// The last argument is true only when no page is held yet, which lets the downloader
			// show the persisted first page before the remote fetch.
			new SingleTask( new ItemDownloader( ++token, PAGE_NEXT,
					source.getCacheType(),(pageDataList.size()==0) ),2 ).start();

			if ( listener != null ) {
				listener.startReceive();
			}
		}
		else if ( rechEnd ) {
			// At the end nothing is fetched; the listener is only told again that loading has
			// finished.
			if ( listener != null ) {
				listener.loadFinish();
			}
		}
	}

	/**
	 * 前一页, 用于读取最后一页的上一页, 滑过第一页时, 需要增加滑动的id值
	 */
	public void prePage() {
		// rechBegin starts as true, so this does nothing until a page handler has set it to false.
		if ( !rechBegin && pageFinsh) {
			TaoLog.Logd("ListDataLogic", "prePage start");
			pageFinsh = false;
			new SingleTask( new ItemDownloader( ++token, PAGE_PRE,
			source.getCacheType() ), 2 ).start();

			if ( listener != null ) {
				listener.startReceive();
			}
		}
	}

	/**
	 * 设置参数, 并清空当前数据
	 * @param param 同 httprequest设置
	 */
	public void setParam( Parameter param ) {
		// setParam ends in clear, so it carries the same main-thread requirement.
		paramBuilder.setParam( param );
		clear();

	}

	/**
	 * 设置页大小, <br>
	 * 在runtime时使用, 获取数据时, 使用setPageSize设置, 此设置会影响涉及页卷绕的操作
	 * @param size
	 */
	public void setPageSize(int size){
		paramBuilder.setPageSize(size);
	}

	public int getPageSize() {
		return paramBuilder.getPageSize();
	}

	/**
	 * 暂停图片下载 
	 */
	public void pauseImgDl() {
		if(imageBinder != null)
			imageBinder.pauseDownload();
	}

	/**
	 * 其实也可以不用, 加入的目的是为了与暂停图片下载配对使用
	 */
	public void resumeImgDl() {
		if(imageBinder != null)
			imageBinder.resumeDownload();
	}
	
	/**
	 * 相关清理释放工作
	 */
	public void destroy() {
		clear();
		if ( adapter != null ) {
			adapter.destroy();
		}
		
		if(imageBinder != null) {
			imageBinder.recycle();
			imageBinder.destroy();
			imageBinder = null;
		}
	}

	
	/**
	 * 取得内存记录项
	 */
	public ItemDataObject getItem(int pos){
		// An out-of-range position gives null; the exception is printed and not rethrown.
		ItemDataObject obj = null;
		try {
			obj = dataList.get(pos);
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return obj; 
	}

	/**
	 * 内存记录不存在返回-1
	 * @param object
	 * @return
	 */
	public int indexOf(Object object){
		int index = -1;
		try {
			// Returns -1 when the object is not held in memory.
			index = dataList.indexOf(object);
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return index;
	}

	/**
	 * 去除记录
	 * @param pos
	 */
	public void removeMemItem(int pos){
		// An invalid position is printed and ignored, and the adapter is not notified.
		try {
			dataList.remove(pos);
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 去除记录
	 * @param item
	 */
	public void removeMemItem(ItemDataObject item){
		dataList.remove(item);
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * @param pos
	 * @param item
	 */
	public void addMemItem(int pos, ItemDataObject item){
		try {
			// Items added here belong to no page, so page eviction counts can leave them behind or
			// remove other items.
			dataList.add(pos,item);
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * 数据读取器 <br>
	 * 子线程执行, 与详情类似
	 * 
	 * 防超时，用Token控制
	 * 
	 */
	class ItemDownloader implements Runnable
	{

		/**
		 * Token current when the task was created; compared with the outer token to discard stale
		 * results.
		 */
		private int taskToken;

		/**
		 * Starts as the requested page type, but run switches it to PAGE_ORIGIN after a cached
		 * first page has been posted.
		 */
		private int loadNextPage;

		/**
		 * 是否为首次数据 <br>
		 * 首次展示数据时可先用本地缓存的数据进行展示
		 */
		private boolean firstData = false;
		/**
		 * @param token
		 *        task标记
		 * @param pageType
		 *        PAGE_NEXT PAGE_PRE
		 * @param cacheType
		 *        缓存类型
		 */
		public ItemDownloader( int token, int pageType, int cacheType ) {
			this(token,pageType,cacheType,false);
		}

		/**
		 * @param token
		 *        task标记
		 * @param pageType
		 *        PAGE_NEXT PAGE_PRE
		 * @param cacheType
		 *        缓存类型
		 * @param first
		 *        首页数据
		 */
		public ItemDownloader( int token, int pageType, int cacheType , boolean first) {
			taskToken = token;
			loadNextPage = pageType;	
			firstData = first;
		}
		
		/**
		 * Runs on the background thread. It filters the page, picks a page to evict when the
		 * window is full, posts the page to the main thread and writes the evicted page to the
		 * source's cache.
		 */
		private void _dealPageData(PageDataObject pode,Parameter param){
			PageDataObject pageoutDate = null;
			Parameter pageOutPara = null;
			
			// Locked, as the main thread's clear and page handling are, so the token check and
			// the choice of page to evict see a consistent page list.
			synchronized ( ListDataLogic.this ) {
				// 对于已过时的任务, 不处理数据
				if ( taskToken == token && pode != null && pode.data != null) {
					// Null items from the server are filtered out, so for example an array of 20
					// with 2 nulls becomes an array of 18.
					TaoLog.Logd("ListDataLogic","ItemDownloader getData success");
					//数据要过滤一下可能为null
					ArrayList<ItemDataObject> tmpGoodList = new ArrayList<ItemDataObject>(pode.data.length);
					for (ItemDataObject onePi : pode.data) {
						if(onePi != null)tmpGoodList.add(onePi);
					}
					pode.data = tmpGoodList.toArray(new ItemDataObject[tmpGoodList.size()]);

					// 数据赋初始值
					pode.dealedTime = 0;
					
					//取Page数据入缓存，基本上外部不要主动缓存
					if ( pageDataList.size() >= pageCapacity ) {
						TaoLog.Logd("ListDataLogic","ItemDownloader need to cache");
						// A next page evicts the first page, stored under the first page's
						// parameter; any other type evicts the last page. For example, with
						// capacity 50 and 50 pages held, a next page selects page 0.
						if ( loadNextPage == PAGE_NEXT ) {
							pageoutDate = pageDataList.get( 0 );
							pageOutPara = paramBuilder.getFstPageParam();
							
						}
						else {
							pageoutDate = pageDataList.get( pageDataList.size() - 1 );
							pageOutPara = paramBuilder.getLstPageParam();
							
						}
					}
				}
			}
			

			// 设置UI显示
			Message msg = Message.obtain();
			// The message is sent even for a null or stale page; handleMessage decides what to do
			// with it.
			msg.what = PAGE_FINSH;
			msg.obj = pode;
			msg.arg1 = taskToken;
			msg.arg2 = loadNextPage;

			mainThreadHandler.sendMessage( msg );
			
			// 将要移出内存的页存入缓存
			if ( pageoutDate != null && pageOutPara != null && !pageoutDate.isCached) {
				pageoutDate.isCached = true;
				source.putCacheData( pageOutPara, pageoutDate );
			}
			
		}

		public void run() {
			// Background priority keeps the fetch from competing with the UI thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			
			PageDataObject pageinputReault = null;

			Parameter pageInPara = null;

			// 找到可用的 取数据的参数
			if ( loadNextPage == PAGE_NEXT ) {
				// The builder returns the parameter for the requested direction; refresh and
				// new-front requests both use the origin parameter.
				pageInPara = paramBuilder.getNxtPageParam();
			}
			else if ( loadNextPage == PAGE_PRE ) {
				pageInPara = paramBuilder.getPrePageParam();

			}
			else {
				pageInPara = paramBuilder.getOriginPageParam();

			}

			/*
			 * 首页取缓存及刷新策略: 当具备缓存时, 先显示缓存数据, 再取远程数据
			 */
			int cachePolicy = source.getCachePolicyFlag();
			// The persisted first page is shown first only when bit 0x40 of the source's cache
			// policy is set and this task loads the first page.
			boolean dealFirstCache = ( cachePolicy & 0x40 ) != 0 && firstData;
				
			
			/*
			 * 先取缓存显示
			 */
			if ( dealFirstCache  ) {
				//内存缓存已经在getData中进行了.
				PageDataObject pcode = null;

				try {
					// A failed read is printed and treated as no cached page.
					pcode = ( PageDataObject ) Cache.getPersistedCache( "ListDataLogic" + cacheKey);
				} catch ( IllegalAccessException e ) {
					e.printStackTrace();
				}
								
				if ( pcode != null ) {
					// The cached page is posted under the same token, and the remote page that
					// follows goes as an origin page, so it replaces it.
					_dealPageData(pcode,pageInPara);					
					loadNextPage = PAGE_ORIGIN;
				}
			}
			
			/*
			 * 远程数据读取
			 */
			pageinputReault = ( PageDataObject ) source.getData( pageInPara );

			// mResult is written from this background thread and also holds results of tasks that
			// are later discarded.
			if(null!=pageinputReault) {
				mResult = pageinputReault.result;
			}
			
			_dealPageData(pageinputReault,pageInPara);
			
			
			/*
			 * 再取一次数据, 成功时更新首页缓存
			 */
			if ( dealFirstCache  ) {
				
				pageinputReault = ( PageDataObject ) source.getData( pageInPara );
				// The page is fetched a second time, and only a result whose errorCode equals
				// SUCCESS, ignoring case, replaces the persisted first page.
				if(pageinputReault!= null && "SUCCESS".equalsIgnoreCase(pageinputReault.errorCode)){
					pageinputReault.isCached = true;
					Cache.putPersistedCache("ListDataLogic" + cacheKey,pageinputReault);
				}
			} 

		}

	}

	/**
	 * 主线程处理数据 <br>
	 * 数据到dataList中 数据到前段队列中 加载更多处理 观察者机制,刷新图片数据<br>
	 * 
	 */
	public synchronized boolean handleMessage( Message msg ) {
		switch ( msg.what ) {
			case PAGE_FINSH : 
			{
				//taskToken 错误, 往往由于一次刷新后, 发送之前, 用户拉动页到达底部, 导致加载下一页数据
				if ( msg.arg1 != token ){
					TaoLog.Logd("ListDataLogic", "valid token");
					return true;
				}
				
				PageDataObject st = ( PageDataObject ) msg.obj;

				//页读完成的标记
				pageFinsh = true;
				// A null page is reported as error "-2" with message "timeout".
				if ( st == null ) {
					if ( listener != null ) {
						listener.error(String.valueOf(-2), "timeout");
					}

					return true;
				}
				else if(!st.isSuccess() ) {
					if ( listener != null ) {
						listener.error(st.errorCode, st.errStr);
					}
					return true;
				}
				else if(st.data == null && msg.arg2 != ListDataLogic.PAGE_GET_NEWPRE && msg.arg2 != ListDataLogic.PAGE_ORIGIN){
					//奇怪的数据, 有时候, 服务器返回0个goods, 为了页面不卡住, 通知用户表中无数据
					if ( listener != null ) {
						// Next and previous pages with no data are reported as received and
						// finished so the list does not wait forever; origin and new-front pages
						// go on to their handlers.
						listener.dataReceived();
						listener.loadFinish();
					}
					return true;
				}

				if ( msg.arg2 == PAGE_PRE ) {
					_handlePagePrev(st,msg);
				}
				else if( msg.arg2 == PAGE_NEXT){
					_handlePageNext(st,msg);
				}
				else if(msg.arg2 == PAGE_GET_NEWPRE){
					_handlePageRefreshNew(st,msg);
				} else {
					_handlePageOrigin(st,msg);
				}
			}
			break;
			default :
				break;
		}
		return false;

	}

	/**
	 * (包括刷新,重置页面等情况)
	 * @param st
	 * @param msg
	 */
	private boolean _handlePageOrigin(PageDataObject st,Message msg) {
		// The whole window, the builder and the source's cache are reset before the origin page is
		// offered to the builder.
		preCachedNum = 0;

		rechEnd = false;

		dataList.clear();
		pageDataList.clear();
		if(this.imageBinder != null)
			imageBinder.recycle();

		paramBuilder.clearState();
		source.clearCache();
		
		// If the builder rejects the page, the listener receives the page's own error code and
		// message.
		if( paramBuilder.putLstPage( st ) ) {
			
			if ( st != null && st.data != null ) {
				pageDataList.add( st );// 读成功后才可以往页面队列中添加
				for ( int i = 0; i < st.data.length; i++ )
					dataList.add( st.data[i] );
			}

			if ( adapter != null ) {
				adapter.notifyDataSetChanged();
			}
			pageFinsh = true;

			if ( listener != null ) {
				listener.dataReceived();
			}

			// 更新状态
			if (!paramBuilder.isRechBegin()) {
				TaoLog.Logd("ListDataLogic", "reach beginning");
				// This handler only clears rechBegin and never sets it back to true.
				rechBegin = false;
			} 
			
			if ( paramBuilder.isFinish() ) {
				TaoLog.Logd("ListDataLogic", "reach end");
				rechEnd = true;
				if ( listener != null ) {
					listener.loadFinish();
				}
			} else
				rechEnd = false;
		}
		else {
			// 通知参数设置不对
			pageFinsh = true;
			if ( listener != null ) {
				listener.error(st.errorCode, st.errStr);
			}
		}
		
		return true;
	}

	private boolean _handlePageNext(PageDataObject st,Message msg) {

		// A nonzero dealedTime means the page was already accepted by putLstPage on an earlier
		// pass, so it is not registered with the builder twice.
		if ( st.data != null && (st.dealedTime != 0 ||  paramBuilder.putLstPage( st )) ) {
			if ( pageDataList.size() >= pageCapacity ) {
				// 脏页, 抛出一页
				TaoLog.Logd("ListDataLogic", "remove pre page");
				// Example: with 50 pages held and 20 items in page 0, the page and its 20 head
				// items are removed, and needUpdateSelection gets -20.
				PageDataObject pageout = pageDataList.get( 0 );

				//去除参数存在指定
				paramBuilder.removeFstPage(pageout);
				
				pageDataList.remove( 0 );
				for ( int i = 0; i < pageout.data.length; i++ )
					dataList.remove( 0 );

				if ( listener != null ) {
					listener.needUpdateSelection( -pageout.data.length, 0, dataList.size() - 1 );
				}

				if ( adapter != null ) {
					adapter.notifyDataSetChanged();
				}

				// 预读数据
				if ( preCachedNum < 0 ) {
					preCachedNum = 0;
				}
				// preCachedNum counts items dropped from the front, which prePage can load again;
				// _handlePagePrev subtracts them.
				preCachedNum += pageout.data.length;


				// The page is not appended in this pass; the copied message comes back with
				// dealedTime 1 and finds room for it.
				st.dealedTime++;
				// 重新发送消息, 再次处理时将此页加入
				mainThreadHandler.sendMessage( Message.obtain(msg) );
			}
			else {
				pageDataList.add( st );// 读成功后才可以往页面队列中添加
				if ( st != null && st.data != null ) {
					for ( int i = 0; i < st.data.length; i++ )
						dataList.add( st.data[i] );
				}

				if ( adapter != null ) {
					adapter.notifyDataSetChanged();
				}
				pageFinsh = true;
				if ( listener != null ) {
					listener.dataReceived();

				}

				// 更新状态
				if (!paramBuilder.isRechBegin()) {
					TaoLog.Logd("ListDataLogic", "reach beginning");
					rechBegin = false;
				} 
				
				if ( paramBuilder.isFinish() ) {
					TaoLog.Logd("ListDataLogic", "reach end");
					rechEnd = true;
					if ( listener != null ) {
						listener.loadFinish();
					}
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				} else
					rechEnd = false;
			}
		}
		else {
			// 通知参数设置不对
			pageFinsh = true;
			if ( listener != null ) {
				listener.error(st.errorCode, st.errStr);
			}
		}
		
		return true;
	}
	
	private boolean _handlePagePrev(PageDataObject st, Message msg) {
		
		//如果参数不正确, PutFstPage 会返回false
		if ( st.data != null && paramBuilder.putFstPage( st ) ) {
			// A previous page evicts the last page and its items from the tail of dataList.
			if ( pageDataList.size() >= pageCapacity ) {
				PageDataObject pageout = pageDataList
						.get( pageDataList.size() - 1 );
				paramBuilder.removeLstPage(pageout);
				pageDataList.remove( pageDataList.size() - 1 );
				for ( int i = 0; i < pageout.data.length; i++ ) {
					dataList.remove( dataList.size() - 1 );
				}
			}
			pageDataList.add(0, st );// 读成功后才可以往页面队列中添加
			for ( int i = 0; i < st.data.length; i++ ) {
				// Walking backwards keeps the order: data a, b, c inserts c, then b, then a, so
				// the head reads a, b, c.
				dataList.add(0,  st.data[st.data.length-i-1] );// 倒序插入到列表头部, 保持原有顺序
			}
			if ( adapter != null ) {
				adapter.notifyDataSetChanged();
			}

			preCachedNum -= st.data.length;
			if ( preCachedNum < 0 ) {
				preCachedNum = 0;

			}
			if ( listener != null ) {
				// The listener gets the number of items added at the head, so it can shift the
				// selection down by that amount.
				listener.needUpdateSelection( st.data.length, 1, st.data.length );
			}
			pageFinsh = true;
			if ( listener != null ) {
				listener.dataReceived();
			}
			// 更新状态
			if ( paramBuilder.isRechBegin() ) {
				TaoLog.Logd("ListDataLogic", "reach beginning");

				rechBegin = true;
			} 
			else
				rechBegin = false;
			
			// rechEnd is only cleared here and is never set to true.
			if ( !paramBuilder.isFinish() ) {
				rechEnd = false;
			}
		}
		else {
			pageFinsh = true;
			if ( listener != null ) {
				listener.error(st.errorCode, st.errStr);
			}
		}
		
		return true;
	}
	
	private boolean _handlePageRefreshNew(PageDataObject st, Message msg) {
		rechEnd = false;
		
		// handleMessage lets this type through with null data; then nothing is added, but the
		// eviction check still runs.
		if (st != null && st.data != null) {
			//如果是全新的数据则清除其他的
			if (st.data.length>= this.paramBuilder.pageSize) {
				preCachedNum = 0;
				rechEnd = false;
				
				pageDataList.clear();
				dataList.clear();
				if(this.imageBinder != null)
					imageBinder.recycle();
				
				paramBuilder.clearState();
				paramBuilder.putLstPage(st);
			}
			pageDataList.add(0, st);
		}

		
		// The eviction check runs after the new page has been put in front, so the window can
		// reach pageCapacity before the tail page is dropped.
		if (pageDataList.size() >= pageCapacity) {
			PageDataObject pageout = pageDataList.get(pageDataList.size() - 1);
			this.paramBuilder.removeLstPage(pageout);
			pageDataList.remove(pageDataList.size() - 1);
			for (int i = 0; i < pageout.data.length; i++) {
				dataList.remove(dataList.size() - 1);
			}
		}

		if (st != null && st.data != null && st.data.length > 0) {
			for (int i = st.data.length - 1; i >= 0; i--) {
				dataList.add(0, st.data[i]);// 倒序插入到列表头部, 保持原有顺序
			}
		}

		if (adapter != null)
			adapter.notifyDataSetChanged();
		pageFinsh = true;
		
		if (listener != null)
			listener.dataReceived();

		// 更新状态
		if (!this.paramBuilder.isRechBegin()) {
			TaoLog.Logd("ListDataLogic", "reach beginning");

			this.rechBegin = false;
		} 

		if (this.paramBuilder.isFinish() ) {
			TaoLog.Logd("ListDataLogic", "reach end");
			this.rechEnd = true;
			if (listener != null)
				listener.loadFinish();
		} else
			this.rechEnd = false;
		
		return true;
	}

	/**
	 * 属性允许外界判断是否到达边界
	 * 
	 * @return
	 */
	public boolean isReachBegin() {
		// Reports a boundary only while no load is in progress.
		return rechBegin && pageFinsh;
	}

	/**
	 * 属性允许外界判断是否到达边界
	 * 
	 * @return
	 */
	public boolean isReachEnd() {
		return rechEnd && pageFinsh;
	}

	public DataSource getSource() {
		return source;

	}

	public void setSource( DataSource source ) {
		this.source = source;
	}
	
	private ApiResult mResult;
	/**
	 * Holds the result of the latest fetch, whether or not its page was used.
	 */
	public ApiResult getApiResult(){
		return mResult;
	}
}
