// Stand-in for the SDK's request bean of the gateway API mtop.sys.newDeviceId: the public
// API_NAME/VERSION/NEED_ECODE name the call, the private fields are its data keys
// (device_global_id, new_device, c0..c6).
package mtop.sys.newDeviceId;

public class Request {
	public String API_NAME = "mtop.sys.newDeviceId";
	public String VERSION = "1.0";
	public boolean NEED_ECODE = false;

	private String device_global_id;
	private boolean new_device;
	private String c0;
	private String c1;
	private String c2;
	private String c3;
	private String c4;
	private String c5;
	private String c6;

	public String getDevice_global_id() {
		return device_global_id;
	}

	public void setDevice_global_id(String device_global_id) {
		this.device_global_id = device_global_id;
	}

	public boolean isNew_device() {
		return new_device;
	}

	public void setNew_device(boolean new_device) {
		this.new_device = new_device;
	}

	public String getC0() {
		return c0;
	}

	public void setC0(String c0) {
		this.c0 = c0;
	}

	public String getC1() {
		return c1;
	}

	public void setC1(String c1) {
		this.c1 = c1;
	}

	public String getC2() {
		return c2;
	}

	public void setC2(String c2) {
		this.c2 = c2;
	}

	public String getC3() {
		return c3;
	}

	public void setC3(String c3) {
		this.c3 = c3;
	}

	public String getC4() {
		return c4;
	}

	public void setC4(String c4) {
		this.c4 = c4;
	}

	public String getC5() {
		return c5;
	}

	public void setC5(String c5) {
		this.c5 = c5;
	}

	public String getC6() {
		return c6;
	}

	public void setC6(String c6) {
		this.c6 = c6;
	}
}
