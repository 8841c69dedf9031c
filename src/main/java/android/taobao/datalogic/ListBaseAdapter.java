package android.taobao.datalogic;

import android.taobao.common.dataobject.ItemDataObject;
import android.taobao.imagebinder.ImageBinder;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * An adapter over the item list that ListDataLogic keeps; subclasses make the row views
 * (getView) and may bind images through the ImageBinder.
 */
public abstract class ListBaseAdapter extends BaseAdapter {
	protected ArrayList<ItemDataObject> dataList;
	protected ImageBinder imgBinder;

	public void setDataList(ArrayList<ItemDataObject> list) {
		dataList = list;
	}

	public void setImgBinder(ImageBinder binder) {
		imgBinder = binder;
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public Object getItem(int position) {
		// Positions come below getCount, so dataList is set when this runs.
		return dataList.get(position);
	}

	public long getItemId(int position) {
		// The position is the id, so ids shift when items are put in or taken off at the head.
		return position;
	}

	/**
	 * Lets go of the list and the binder; the adapter is empty afterwards.
	 */
	public void destroy() {
		dataList = null;
		imgBinder = null;
		// The attached list redraws with no rows, since getCount now returns 0.
		notifyDataSetChanged();
	}
}
