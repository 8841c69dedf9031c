package android.taobao.apirequest;

/** Chooses the connection type for a URL: 0 plain HTTP, 1 SPDY. */
public interface IConnTypeSelector {

	/**
	 * ApiRequestMgr passes null as the context. Type 1 also reports failures as SPDY errors.
	 */
	int onDecideConnType(String url, Object context);
}
