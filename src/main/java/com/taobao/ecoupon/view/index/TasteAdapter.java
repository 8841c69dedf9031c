/*
 * Backs a list of taste categories in which row 0 is a made-up "no taste limit" entry with id 0,
 * checked by default, followed by whatever list the server returns. Checked and focused state live
 * on the Taste objects, not on the views. So getView can reuse a row and bindView simply copies
 * the name and both flags into its DdtCheckedTextView. refreshStatus(View, int) moves the single
 * check mark to the clicked row, and refreshStatus(boolean) sets the focus look on every row.
 */
package com.taobao.ecoupon.view.index;

import android.taobao.datalogic.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.taobao.ecoupon.model.Taste;
import com.taobao.tao.TaoApplication;
import com.yunos.dd.R;

import java.util.ArrayList;
import java.util.List;

public class TasteAdapter extends BaseAdapter {
    /**
     * The adapter's only data; getCateList hands out this same instance, so callers read the live
     * checked flags.
     */
    private List<Taste> mList = new ArrayList<Taste>();

    /**
     * Seeds the default entry so the list has one row before any server data arrives.
     */
    public TasteAdapter() {
        this.clearCateList();
    }

    protected ViewHolder view2Holder(View view) {
        return new CheckedViewHolder(view);
    }

    /**
     * Each reset drops every entry and re-adds only the id-0 entry, checked. A reload therefore
     * moves the selection back to "no limit" and clears any earlier choice.
     */
    public void clearCateList() {
        mList.clear();
        Taste cate = new Taste();
        cate.setChecked(true);
        cate.setCateId(0);
        cate.setCateName("口味不限");
        mList.add(cate);
    }

    /**
     * A null or empty list leaves only the default entry; either way the list is redrawn.
     */
    public void setCateList(List<Taste> list) {
        this.clearCateList();
        if (list != null && list.size() > 0) {
            mList.addAll(list);
        }
        this.notifyDataSetChanged();
    }

    public List<Taste> getCateList() {
        return mList;
    }

    /**
     * Reads the checked state from the clicked view, not the model. Clicking the already-checked
     * row changes nothing and skips the redraw. Example: a click on position 2 of 4 entries sets
     * entry 2 checked and entries 0, 1 and 3 unchecked, and marks all four focused.
     */
    public void refreshStatus(View view, int position) {
        CheckedTextView checkedView = (CheckedTextView) view
                .findViewById(R.id.item_taste);
        if (!checkedView.isChecked()) {
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setChecked(i == position);
                mList.get(i).setFocused(true);
            }
            this.notifyDataSetChanged();
        }
    }

    public void refreshStatus(boolean hasFocus) {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setFocused(hasFocus);
        }
        this.notifyDataSetChanged();
    }

    /**
     * The cast needs a holder made by view2Holder; any other ViewHolder throws ClassCastException.
     */
    protected static void bindView(ViewHolder viewHolder, Taste data) {
        CheckedViewHolder holder = (CheckedViewHolder) viewHolder;
        holder.checkedText.setText(data.getCateName());
        holder.checkedText.setChecked(data.isChecked());
        holder.checkedText.setCustomFocus(data.isFocused());
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh inflate builds a holder; a reused view keeps the holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(TaoApplication.context).inflate(
                    R.layout.index_taste_item, null);
            convertView.setTag(view2Holder(convertView));
        }
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        bindView(viewHolder, mList.get(position));
        return convertView;

    }

    /**
     * Caches the row's text view once per inflated row; the cast fails if item_taste in the layout
     * is not a DdtCheckedTextView.
     */
    class CheckedViewHolder extends ViewHolder {
        DdtCheckedTextView checkedText;

        public CheckedViewHolder(View view) {
            checkedText = (DdtCheckedTextView) view.findViewById(R.id.item_taste);
            // Not focusable (checkedText.setFocusable(true) left out): a focusable row takes the remote's OK, and the list's item click never comes.
        }
    }
}
