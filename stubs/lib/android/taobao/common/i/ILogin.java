// Stand-in for the Taobao SDK's ILogin: the session of the signed-in user.
package android.taobao.common.i;

public interface ILogin {
	String getSid();

	String getEcode();
}
