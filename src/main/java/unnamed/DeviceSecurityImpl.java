package unnamed;

import android.content.Context;

import com.taobao.dp.client.IDeviceSecurity;
import com.taobao.dp.http.IUrlRequestService;

public class DeviceSecurityImpl implements IDeviceSecurity {
	protected String deviceToken;
	protected Context context;
	 protected String appKey;
	protected DeviceConstants requestor;
	public static String HOST = "device.example";
	public static String URL = "http://device.example/m/um.htm";

	protected DeviceSecurityImpl(Context context) {
		this.context = context;
	}

	@Override
	public String a(String transform) {
		requestor.request(transform);
		deviceToken = requestor.getToken();
		return deviceToken;
	}

	public void loadAppKey() {
		appKey = SecurityBridge.readAppKey(context);
	}

	public void init(IUrlRequestService service) {
		if (appKey == null)
			loadAppKey();
		
		requestor = new DeviceConstants(context, service, this);
	}

	@Override
	public String b() {
		return deviceToken;
	}

	@Override
	public void b(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	@Override
	public String c() {
		return appKey;
	}

	@Override
	public Context d() {
		return context;
	}
}
