// Stand-in for the SDK's response bean of the gateway API mtop.sys.newDeviceId: the envelope
// {"api","v","ret":[..],"data":{"device_id":..}}.
package mtop.sys.newDeviceId;

public class Response {
	private String api;
	private String v;
	private String[] ret;
	private Data data;

	public String getApi() {
		return api;
	}

	public void setApi(String api) {
		this.api = api;
	}

	public String getV() {
		return v;
	}

	public void setV(String v) {
		this.v = v;
	}

	public String[] getRet() {
		return ret;
	}

	public void setRet(String[] ret) {
		this.ret = ret;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}
}
