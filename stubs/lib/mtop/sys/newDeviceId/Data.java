// Stand-in for the SDK's data bean of the gateway API mtop.sys.newDeviceId: the device id given.
package mtop.sys.newDeviceId;

public class Data {
	private String device_id;

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
}
