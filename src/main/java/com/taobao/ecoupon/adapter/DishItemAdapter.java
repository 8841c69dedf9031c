/*
 * Shows dishes as rows with a picture, name, price with unit, a struck-through original price, a
 * badge with the cart count, sold count and digg count. One row counts as current: it gets full
 * alpha and a selected background, and the rest are dimmed. mCurrentSelected holds its position
 * and lastSelectedView holds the row view that is highlighted. The adapter acts as the
 * AdapterView's item-selected and focus listener, passing each event on to the outer listeners set
 * through the attach methods. Gaining focus replays the current selection and losing it clears the
 * highlight. A cart must be set before rows bind, because bindData reads it to look up the count
 * for each dish.
 */
package com.taobao.ecoupon.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.taobao.imagebinder.ImageBinder;
import android.taobao.util.TaoLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.dd.R;
import com.taobao.ecoupon.cart.DiandianCart;
import com.taobao.ecoupon.model.DishItem;
import com.taobao.ecoupon.view.RoundRectDishImageView;
import com.taobao.tao.TaoApplication;

import java.math.BigDecimal;
import java.util.List;

import unnamed.ActivityLauncher;

public class DishItemAdapter extends MenuBaseAdapter<DishItem> implements AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {
    /**
     * Alpha for rows that are not the current selection; the current row gets 1.
     */
    private static final float ALPHA_ITEM_NORMAL = 0.7f;

    /**
     * A value of -1 means no row is current. setData resets it, because positions from the old
     * list no longer apply.
     */
    private int mCurrentSelected = -1;
    private boolean mShowSelector = false;
    private DiandianCart mDishCart;
    private ImageBinder mImageBinder;
    private View.OnFocusChangeListener mOuterOnFocusChangeListener;
    private AdapterView.OnItemClickListener mOnDishItemClickListener;
    private AdapterView.OnItemSelectedListener mOuterOnSelectedListener;

    public DishItemAdapter(Context context) {
        super(context);
    }

    public void setImageBinder(ImageBinder imageBinder) {
        this.mImageBinder = imageBinder;
    }
    public void attachOnFocusChangeListener(View.OnFocusChangeListener l) {
        this.mOuterOnFocusChangeListener = l;
    }
    public void attachOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
        this.mOuterOnSelectedListener = l;
    }
    public void attachOnItemClickListener(AdapterView.OnItemClickListener l) {
        this.mOnDishItemClickListener = l;
    }

    @Override
    public void setData(List<DishItem> items) {
        mCurrentSelected = -1;
        super.setData(items);
    }

    public void setDishCart(DiandianCart dishCart) {
        this.mDishCart = dishCart;
    }

    public void setShowSelector(boolean showSelector) {
        this.mShowSelector = showSelector;
    }

    public void setCurrentSelected(int currentSelected) {
        this.mCurrentSelected = currentSelected;
    }

    public void setBlurEffectView(ImageView blurView) {
        this.mBlurEffectGround = blurView;
    }

    @Override
    protected View preparedView(int position, View convertview, ViewGroup parent) {
        if (convertview == null) {
            // Inflated with the application context rather than the adapter's context, with the
            // drawing cache turned on.
            convertview = LayoutInflater.from(TaoApplication.context).inflate(R.layout.diandian_main_activity_dish_item, null);
            convertview.setDrawingCacheEnabled(true);
            DishItemViewHolder viewHolder = new DishItemViewHolder();

            viewHolder.imageView = (ImageView) convertview.findViewById(R.id.diandian_main_activity_dish_item_image);
            viewHolder.nameView = (TextView) convertview.findViewById(R.id.diandian_main_activity_dish_item_name);
            viewHolder.priceView = (TextView) convertview.findViewById(R.id.diandian_main_activity_dish_item_price);
            viewHolder.originalPriceView = (TextView) convertview.findViewById(R.id.diandian_main_activity_dish_item_original_price);
            // The original price is always drawn struck through and anti-aliased; setPriceInfo
            // decides whether it shows.
            viewHolder.originalPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            viewHolder.countView = (TextView) convertview.findViewById(R.id.diandian_main_activity_dish_item_count);
            viewHolder.soldCountView = (TextView) convertview.findViewById(R.id.diandian_main_activity_dish_item_sold_count);
            viewHolder.diggView = (TextView) convertview.findViewById(R.id.diandian_main_activity_dish_item_digg);
            convertview.setTag(viewHolder);

            // The cast relies on the layout's image view being a RoundRectDishImageView; its
            // corner radius comes from a dimension resource.
            RoundRectDishImageView imgView = (RoundRectDishImageView) viewHolder.imageView;
            imgView.setRadius(getContext().getResources().getDimensionPixelSize(R.dimen.diandian_roundRect_corner_radius));
        }
        return convertview;
    }

    @Override
    protected void bindData(final int position, final View contentView, DishItem item, ViewGroup parent) {
        if (contentView == null || item == null) {
            return;
        }

        DishItemViewHolder viewHolder = (DishItemViewHolder) contentView.getTag();

        viewHolder.nameView.setText(item.getName());

        viewHolder.priceView.setText(ActivityLauncher.formatPrice(item.getPrice()) + item.getItemUnitShow());
        //购物车中此商品的数量,显示数量
        int count = mDishCart.getDishCountByCartId(item.getCartId());
        // The badge appears only when the cart holds at least one of this dish; a count of 0
        // removes it from the layout.
        if (count > 0) {
            viewHolder.countView.setVisibility(View.VISIBLE);
            viewHolder.countView.setText(String.valueOf(count));
        } else {
            viewHolder.countView.setVisibility(View.GONE);
        }

        // When the list is not focused, the current row is remembered as lastSelectedView, so a
        // later focus change or selection can restore its look. Only alpha is set here;
        // backgrounds are changed in onItemSelected and onNothingSelected.
        if (position == mCurrentSelected) {
            if (!parent.isFocused()) {
                lastSelectedView = contentView;
            }
            contentView.setAlpha(1);
        } else {
            contentView.setAlpha(ALPHA_ITEM_NORMAL);
        }

        setPriceInfo(viewHolder, item);

        // The value 240 becomes the size suffix of the image URL in setPicture.
        setPicture(viewHolder, item, 240);

        viewHolder.soldCountView.setText("已售" + item.getSoldCount() + "份");
        viewHolder.diggView.setText(String.valueOf(item.getDigg()));

        // A new listener on each bind captures this bind's position and row. It reports the click
        // to the outer listener with the row's parent as the AdapterView and an id of 0.
        contentView.findViewById(R.id.diandian_view_item_container).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnDishItemClickListener != null) {
                    mOnDishItemClickListener.onItemClick((AdapterView<?>)contentView.getParent(), contentView, position, 0);
                }
            }
        });
    }

    /**
     * The original price is shown only when the current price is strictly lower: price 18 with
     * original 25 shows the formatted 25 padded with spaces, while equal or higher prices hide it.
     * Any exception, such as a price that cannot be parsed, also hides it.
     */
    private void setPriceInfo(DishItemViewHolder viewHolder, DishItem item) {
        try {
            BigDecimal price = new BigDecimal(item.getOriPrice());
            //原价大于现价,显示原价
            if ((new BigDecimal(item.getPrice())).compareTo(price) < 0) {
                viewHolder.originalPriceView.setText(" " + ActivityLauncher.formatPrice(item.getOriPrice()) + " ");
                viewHolder.originalPriceView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.originalPriceView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.originalPriceView.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without an ImageBinder, for example after release. An empty URL shows the
     * placeholder drawable. Otherwise the trimmed URL u is requested as u_240x240.jpg for an
     * imgSize of 240. When setImageDrawable returns false, the placeholder is set, and running out
     * of memory while doing so is only logged.
     */
    private void setPicture(DishItemViewHolder viewHolder, DishItem item, int imgSize) {
        if (mImageBinder != null) {
            ((View) viewHolder.imageView.getParent()).setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(item.getPicUrl())) {
                try {
                    viewHolder.imageView.setImageResource(R.drawable.diandian_dish_pic);
                } catch (OutOfMemoryError e) {
                    TaoLog.Loge("", "OOMError");
                }
            } else {
                String url = item.getPicUrl();
                url = url.trim() + "_" + imgSize + "x" + imgSize + ".jpg";
                boolean getImageFromMemory = mImageBinder.setImageDrawable(url, viewHolder.imageView);
                if (!getImageFromMemory) {
                    try {
                        viewHolder.imageView.setImageResource(R.drawable.diandian_dish_pic);
                    } catch (OutOfMemoryError e) {
                        TaoLog.Loge("", "OOMError");
                    }
                }
            }
        }
    }
    private ImageView mBlurEffectGround;

    /**
     * The row view currently drawn as selected, or null; it is updated by bindData, onItemSelected
     * and onNothingSelected.
     */
    private View lastSelectedView;
    /**
     * Acts only while the list has focus, so neither this adapter's state nor the outer listener
     * changes for selections made while unfocused. The previous row gets its dim alpha and plain
     * background back before the new row is highlighted and remembered.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.isFocused()) {
            mCurrentSelected = position;
            if (lastSelectedView != null) {
                lastSelectedView.setAlpha(ALPHA_ITEM_NORMAL);
                lastSelectedView.findViewById(R.id.diandian_view_item_container).setBackgroundResource(R.drawable.diandian_dish_item_bg_shape);
                lastSelectedView.invalidate();
            }
            if (view != null) {
                view.setAlpha(1f);

                view.findViewById(R.id.diandian_view_item_container).setBackgroundResource(R.drawable.diandian_dish_item_selected_bg_shape);

                view.invalidate();
                lastSelectedView = view;
            }
            if (mOuterOnSelectedListener != null) {
                mOuterOnSelectedListener.onItemSelected(parent, view, position, id);
            }
        }
    }

    /**
     * Clears only the visual highlight; mCurrentSelected is kept, so rebinding still draws that
     * position at full alpha.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (lastSelectedView != null) {
            lastSelectedView.setAlpha(ALPHA_ITEM_NORMAL);
            lastSelectedView.findViewById(R.id.diandian_view_item_container).setBackgroundResource(R.drawable.diandian_dish_item_bg_shape);
            lastSelectedView.invalidate();
            lastSelectedView = null;
        }
    }

    /**
     * Makes the view visible and slides it up over 256 ms, from one of its own heights below into
     * place.
     */
    private void animationShowHint(final View view) {
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0
        );
        translateAnimation.setDuration(256);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(translateAnimation);
    }

    /**
     * The reverse slide down by one own height over 256 ms; the view becomes INVISIBLE only when
     * the animation ends, so it stays drawn while moving.
     */
    private void animationHideHint(final View view) {
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1.0f
        );
        translateAnimation.setDuration(256);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        view.startAnimation(translateAnimation);
    }

    static class DishItemViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView priceView;
        TextView originalPriceView;
        TextView countView;
        TextView soldCountView;
        TextView diggView;
    }


    /**
     * Runs only while a binder is held, so a second call does nothing. It destroys the binder,
     * clears the data (which also resets mCurrentSelected) and refreshes the list.
     */
    public void release() {
        if (mImageBinder != null) {
            mImageBinder.destroy();
            mImageBinder = null;
            setData(null);
            notifyDataSetChanged();
        }
    }

    /**
     * When an AdapterView gains focus and has items, its current selection is replayed through
     * onItemSelected, which now sees the list focused and highlights it. Losing focus, or having
     * no items, removes the highlight. The outer listener is called in every case, after this
     * handling.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v != null && (v instanceof AdapterView<?>)) {
            AdapterView<?> adapterView = (AdapterView<?>) v;
            if (hasFocus && getCount() > 0) {
                onItemSelected(adapterView, adapterView.getSelectedView(), adapterView.getSelectedItemPosition(), 0);
            } else {
                onNothingSelected(adapterView);
            }
        }

        if (mOuterOnFocusChangeListener != null) {
            mOuterOnFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }
}
