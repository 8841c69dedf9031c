// Stand-in for the Taobao SDK's IEcodeProvider (what SDKConfig.setGlobalIEcodeProvider takes): the
// signed-in user's ecode, which requests that need it are signed with.
package android.taobao.common.i;

public interface IEcodeProvider {
	String getEcode();
}
