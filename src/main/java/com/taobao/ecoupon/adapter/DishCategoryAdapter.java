/*
 * Lists dish categories and marks one selected index as checked on its CheckedTextView, but only
 * while the selection background is switched on. setSelectedItem changes the index and refreshes
 * the list, and bindData compares each row's position with it. Each row also carries a Boolean tag
 * under the position key, saying whether it is the selected one, whatever the background setting.
 */
package com.taobao.ecoupon.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.yunos.dd.R;
import com.taobao.ecoupon.cart.DiandianCart;
import com.taobao.ecoupon.model.DishCategory;

import java.util.List;

public class DishCategoryAdapter extends MenuBaseAdapter<DishCategory> {
    static class DishCategoryViewHolder {
        CheckedTextView nameView;
    }

    private DiandianCart mDishCart;

    /**
     * A value of -1 means nothing is selected; only setSelectedItem changes it.
     */
    private int mSelectedIndex = -1;
    private boolean mShowSelectionBg = false;


    public DishCategoryAdapter(Context context) {
        super(context);
    }

    public DishCategoryAdapter(Context context,List<DishCategory> items,DiandianCart dishCart) {
        super(context,items);
        this.mDishCart = dishCart;
    }

    public void setShowSelectionBg(boolean showSelectionBg) {
        this.mShowSelectionBg = showSelectionBg;
    }


    @Override
    protected void bindData(int position, View convertview, DishCategory item,
            ViewGroup parent) {
        // Views without this adapter's holder in their tag are left unbound, which guards against
        // rows that preparedView did not build.
        if (convertview == null || convertview.getTag() == null || !(convertview.getTag() instanceof DishCategoryViewHolder)) {
            return;
        }
        if (item == null) {
            return;
        }

        DishCategoryViewHolder viewHolder = (DishCategoryViewHolder)convertview.getTag();

        if (item != null) {
            viewHolder.nameView.setText(item.getName());
            viewHolder.nameView.setChecked(mShowSelectionBg && position == mSelectedIndex); //不用setChecked,图片就不会更新状态
            // This flag ignores mShowSelectionBg, so it is true for the selected row even when no
            // check mark is shown.
            convertview.setTag(R.id.diandian_view_item_position_key, Boolean.valueOf(position == mSelectedIndex));
        }
    }

    @Override
    protected View preparedView(int position, View convertview, ViewGroup parent) {
        if (convertview == null) {
            DishCategoryViewHolder viewHolder = new DishCategoryViewHolder();
            convertview = View.inflate(getContext(), R.layout.diandian_main_activity_category_item, null);
            viewHolder.nameView = (CheckedTextView) convertview.findViewById(R.id.diandian_main_activity_category_item_name);
            convertview.setTag(viewHolder);
        }
        return convertview;
    }

    /**
     * An out-of-range index, including -1, is ignored and the old selection stays. A valid index
     * refreshes the list even when it equals the current one.
     */
    public void setSelectedItem(int newItem) {
        if (newItem < getCount() && newItem > -1) {
            mSelectedIndex = newItem;
            notifyDataSetChanged();
        }
    }

    public int getSelectedPosition() {
        return mSelectedIndex;
    }

    /**
     * Returns null when nothing is selected, or when the list has shrunk so the stored index is
     * now past its end.
     */
    public DishCategory getSelectedItem() {
        if (mSelectedIndex < getCount() && mSelectedIndex > -1) {
            return getItem(mSelectedIndex);
        }
        return null;
    }

    /**
     * The whole list is refreshed so that rows rebind after the cart changes.
     */
    public void updateDishCartManager(DiandianCart dishCart) {
        this.mDishCart = dishCart;
        notifyDataSetChanged();
    }
}
