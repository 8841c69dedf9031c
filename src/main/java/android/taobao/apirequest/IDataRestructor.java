/*
 * Turns one data object into another form.
 */
package android.taobao.apirequest;

public interface IDataRestructor {

	Object restruct(Object data);
}
