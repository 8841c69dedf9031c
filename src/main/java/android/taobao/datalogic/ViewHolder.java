package android.taobao.datalogic;

/**
 * Base of the holders that list adapters keep in a row view's tag, one field per child view.
 */
public class ViewHolder {
}
