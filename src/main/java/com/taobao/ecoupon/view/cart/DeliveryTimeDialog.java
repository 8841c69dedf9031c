/*
 * Lets the user pick a delivery date and then a time slot for a shop, using DeliveryBusiness to
 * load both lists remotely. getTimeAndshow resets the texts, requests the dates and shows the
 * dialog. A date reply selects the first date and requests its times, and every later date change
 * requests times again. While a request is pending, the progress view is visible and blocks the
 * confirm button and D-pad stepping. Left and right presses step through the focused list:
 * onKeyDown marks the arrow as pressed and onKeyUp applies the step. Confirm hands the selected
 * values to the listener, and dismiss cancels requests and destroys the business object.
 */
package com.taobao.ecoupon.view.cart;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiResult;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.taobao.business.BaseRemoteBusiness;
import com.taobao.business.IRemoteBusinessRequestListener;
import com.yunos.dd.R;
import com.taobao.ecoupon.business.DeliveryBusiness;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ToastUtil;

public class DeliveryTimeDialog extends Dialog implements View.OnFocusChangeListener,
		IRemoteBusinessRequestListener {

	// provide time & date to be set...
	private DeliveryBusiness mBusiness;

	// indicate which date or time is selected currently.
	private int mDateIndex = 0;
	/**
	 * Positions into mDates and mTimes. updateDate and updateTime store only in-range indexes, and
	 * reset sets both back to 0.
	 */
	private int mTimeIndex = 0;

	// views
	private ImageButton mDateLeft;
	private ImageButton mDateRight;
	private ImageButton mTimeLeft;
	private ImageButton mTimeRight;

	private TextView mDate;
	private TextView mTime;

	private View mProgress;

	private View mDateBlock;
	private View mTimeBlock;

	private Button mConfirm;

	private String mShopId;
	/**
	 * Handles of pending requests. Each is non-null only while its reply is awaited, which tells
	 * dismiss what to cancel.
	 */
	private ApiID mDateApiID;
	private ApiID mTimeApiID;

	/**
	 * Parsed replies: each TimeSection's name is displayed and its value is what the listener
	 * receives. reset does not clear them, so they carry over from an earlier showing until new
	 * replies replace them.
	 */
	private List<DeliveryBusiness.TimeSection> mDates;
	private List<DeliveryBusiness.TimeSection> mTimes;

	private OnOKClikListener mListener;
	
	/**
	 * Passed to DeliveryBusiness, which is created in getTimeAndshow and built again after each
	 * dismiss.
	 */
	private Application mApplication;

	public DeliveryTimeDialog(Context context, Application application) {
		super(context, 2131427470);
		mApplication = application;
		View v = View.inflate(context, 2130903078, null);
		setContentView(v, new ViewGroup.LayoutParams(getContext().getResources()
				.getDimensionPixelSize(2131230808), 
				getContext().getResources()
				.getDimensionPixelSize(2131230809)));
		
		mDateLeft = (ImageButton) findViewById(R.id.delivery_date_left);
		mDateRight = (ImageButton) findViewById(R.id.delivery_date_right);
		mTimeLeft = (ImageButton) findViewById(R.id.delivery_time_left);
		mTimeRight = (ImageButton) findViewById(R.id.delivery_time_right);

		mDate = (TextView) findViewById(R.id.delivery_date);
		mTime = (TextView) findViewById(R.id.delivery_time);

		mProgress = findViewById(R.id.progress);

		mDateBlock = findViewById(R.id.date_block);
		mTimeBlock = findViewById(R.id.time_block);

		mDateBlock.setOnFocusChangeListener(this);
		mTimeBlock.setOnFocusChangeListener(this);

		mConfirm = (Button) findViewById(R.id.delivery_confirm);
		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A confirm press is ignored while a request is pending.
				if (isProgressShowing()) {
					return;
				}
				// Without both lists there is nothing to report, so the dialog closes with an
				// error toast and the listener is not called.
				if (mDates == null || mDates.isEmpty() || mTimes == null
						|| mTimes.isEmpty()) {
					ToastUtil.show("设定配送日期出错");
					dismiss();
					return;
				}
				if (mListener != null) {
					mListener.onDeliveryTimeChosen(mDates.get(mDateIndex).value,
							mTimes.get(mTimeIndex).value);
				}
				dismiss();
			}
		});
	}

	public void setOnOKClikListener(OnOKClikListener onOKClikListener) {
		mListener = onOKClikListener;
	}

	public void getTimeAndshow(String shopId) {
		// A null or empty shopId returns without showing anything. The id is kept for the time
		// queries that follow each date change.
		if (TextUtils.isEmpty(shopId)) {
			return;
		}
		mShopId = shopId;
		// dismiss destroys mBusiness and sets it to null, so each showing after a dismiss builds a
		// new one with this dialog as its listener.
		if (mBusiness == null) {
			mBusiness = new DeliveryBusiness(mApplication);
			mBusiness.setRemoteBusinessRequestListener(this);
		}
		reset();
		queryStoreDeliveryDate(mShopId);
		show();
		// The time block receives focus first, so left and right initially step through the times.
		mTimeBlock.requestFocus();
	}

	private void reset() {
		mDate.setText("");
		mTime.setText("");
		mDateIndex = 0;
		mTimeIndex = 0;
	}

	/**
	 * Set by onKeyDown to the step that the held key will perform, and consumed by onKeyUp. null
	 * means no step is pending.
	 */
	private AtomicInteger mCurrentAction;
	private View mLastPressedView;

	/**
	 * Four distinct codes for the stepping actions; only their equality is ever tested.
	 */
	static final int ACTION_DATE_DEC = 10;
	static final int ACTION_DATE_INC = 20;
	static final int ACTION_TIME_DEC = 30;
	static final int ACTION_TIME_INC = 40;


	/**
	 * just ensure the method meaning is correct... the method only treats when
	 * {@link #onKeyDown(int, KeyEvent)} set mCurrentAction with some value.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (isProgressShowing()) {
			handled = super.onKeyUp(keyCode, event);
		} else {
			// Any key release while either list is empty closes the dialog, since no selection
			// could be made.
			if (mDates == null || mDates.isEmpty() || mTimes == null || mTimes.isEmpty()) {
				ToastUtil.show("设定配送日期出错");
				dismiss();
				return true;
			}
			handled = true;
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (mDateBlock.hasFocus()) {
					if (mCurrentAction != null
							&& mCurrentAction.get() == ACTION_DATE_DEC) {
						// For index -1, updateDate leaves the text and mDateIndex unchanged but
						// still recomputes the arrows, so stepping before the first entry changes
						// nothing visible.
						updateDate(mDateIndex - 1);
						mDateLeft.setPressed(false);
						mCurrentAction = null;
						return true;
					}
				} else if (mTimeBlock.hasFocus()) {
					if (mCurrentAction != null
							&& mCurrentAction.get() == ACTION_TIME_DEC) {
						updateTime(mTimeIndex - 1);
						mTimeLeft.setPressed(false);
						mCurrentAction = null;
						return true;
					}
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (mDateBlock.hasFocus()) {
					if (mCurrentAction != null
							&& mCurrentAction.get() == ACTION_DATE_INC) {
						updateDate(mDateIndex + 1);
						mDateRight.setPressed(false);
						mCurrentAction = null;
						return true;
					}
				} else if (mTimeBlock.hasFocus()) {
					if (mCurrentAction != null
							&& mCurrentAction.get() == ACTION_TIME_INC) {
						updateTime(mTimeIndex + 1);
						mTimeRight.setPressed(false);
						mCurrentAction = null;
						return true;
					}
				}

				break;
			}
			// Reached for other keys, and for a release whose focused block does not match the
			// stored action, for example after focus moved between press and release. The pending
			// action and the arrow highlight are cleared before the default handling runs.
			mCurrentAction = null;
			replacePressedView(null);
			handled = super.onKeyUp(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (isProgressShowing()) {
			handled = super.onKeyDown(keyCode, event);
		} else {
			// Left and right on a focused block are consumed here and take effect only on release.
			// Other keys, or no focused block, fall through to the default handling.
			handled = true;
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (mDateBlock.hasFocus()) {
					mCurrentAction = new AtomicInteger(ACTION_DATE_DEC);
					mDateLeft.setPressed(true);
					// replacePressedView first unpresses the previously pressed arrow, so at most
					// one arrow stays highlighted.
					replacePressedView(mDateLeft);
				} else if (mTimeBlock.hasFocus()) {
					mCurrentAction = new AtomicInteger(ACTION_TIME_DEC);
					mTimeLeft.setPressed(true);
					replacePressedView(mTimeLeft);
				} else {
					handled = super.onKeyDown(keyCode, event);
				}
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (mDateBlock.hasFocus()) {
					mCurrentAction = new AtomicInteger(ACTION_DATE_INC);
					mDateRight.setPressed(true);
					replacePressedView(mDateRight);
				} else if (mTimeBlock.hasFocus()) {
					mCurrentAction = new AtomicInteger(ACTION_TIME_INC);
					mTimeRight.setPressed(true);
					replacePressedView(mTimeRight);
				} else {
					handled = super.onKeyDown(keyCode, event);
				}
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
			}
		}

		return handled;
	}

	/**
	 * releases the previously pressed view and remembers the new one.
	 * 
	 * @param press
	 */
	private void replacePressedView(View press) {
		if (mLastPressedView != null) {
			mLastPressedView.setPressed(false);
		}
		mLastPressedView = press;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == mDateBlock) {
			// Losing focus clears both arrow highlights of that block. A pending mCurrentAction is
			// then dropped in onKeyUp because the focused-block check no longer matches it.
			if (!hasFocus) {
				mDateLeft.setPressed(false);
				mDateRight.setPressed(false);
			}
		}
		if (v == mTimeBlock) {
			if (!hasFocus) {
				mTimeLeft.setPressed(false);
				mTimeRight.setPressed(false);
			}
		}
	}

	/**
	 * Shows the date at the given index and requests its time slots, then enables only the arrows
	 * that lead to another entry. Example with 3 dates: index 0 disables left, index 2 disables
	 * right and index 1 enables both; a single date disables both. The statistics click is logged
	 * even when the index is out of range.
	 */
	private void updateDate(int index) {
		if (mDates == null || mDates.isEmpty()) {
			mDateLeft.setEnabled(false);
			mDateRight.setEnabled(false);
			mDate.setText("");
			return;
		}
		TBS.Page.ctrlClicked(CT.Button, "下单-更改日期");
		if (index >= 0 && index <= mDates.size() - 1) {
			mDate.setText(mDates.get(index).name);
			mDateIndex = index;
			// mTimes and mTimeIndex keep the previous date's values until the time reply replaces
			// them. The progress view blocks input in the meantime.
			queryStoreDeliveryTime(mShopId, mDates.get(index).value, index);
		}
		if (mDates.size() <= 1) {
			mDateLeft.setEnabled(false);
			mDateRight.setEnabled(false);
		} else if (index <= 0) {
			mDateLeft.setEnabled(false);
			mDateRight.setEnabled(true);
		} else if (index >= mDates.size() - 1) {
			mDateLeft.setEnabled(true);
			mDateRight.setEnabled(false);
		} else {
			mDateLeft.setEnabled(true);
			mDateRight.setEnabled(true);
		}
	}

	/**
	 * Follows the same arrow rules as updateDate but sends no remote query. An out-of-range index
	 * keeps the previous text and mTimeIndex.
	 */
	private void updateTime(int index) {
		if (mTimes == null || mTimes.isEmpty()) {
			mTimeLeft.setEnabled(false);
			mTimeRight.setEnabled(false);
			mTime.setText("");
			return;
		}
		TBS.Page.ctrlClicked(CT.Button, "下单-更改时间");
		if (index >= 0 && index <= mTimes.size() - 1) {
			mTime.setText(mTimes.get(index).name);
			mTimeIndex = index;
		}
		if (mTimes.size() <= 1) {
			mTimeLeft.setEnabled(false);
			mTimeRight.setEnabled(false);
		} else if (index <= 0) {
			mTimeLeft.setEnabled(false);
			mTimeRight.setEnabled(true);
		} else if (index >= mTimes.size() - 1) {
			mTimeLeft.setEnabled(true);
			mTimeRight.setEnabled(false);
		} else {
			mTimeLeft.setEnabled(true);
			mTimeRight.setEnabled(true);
		}
	}

	@Override
	public void onError(BaseRemoteBusiness caller, Object context,
			int requestType, ApiID id, ApiResult result) {

		// Either failure closes the dialog.
		switch (requestType) {
		case DeliveryBusiness.T_GET_DATE:
			// Clearing the id first keeps dismiss from cancelling a request that has already
			// ended.
			mDateApiID = null;
			hideProgress();
			ToastUtil.show("获取配送日期出错");
			dismiss();
			break;
		case DeliveryBusiness.T_GET_TIME:
			mTimeApiID = null;
			hideProgress();
			ToastUtil.show("获取配送时间失败");
			dismiss();
			break;
		}
	}

	@Override
	public void onSuccess(BaseRemoteBusiness caller, Object context,
			int requestType, Object result) {
		// Both reply types go through the same parser. A null or empty result counts as a failure
		// for either one and closes the dialog.
		List<DeliveryBusiness.TimeSection> value = DeliveryBusiness
				.parseResult(String.valueOf(result));
		if (value == null || value.isEmpty()) {
			ToastUtil.show("获取配送时间失败");
			hideProgress();
			dismiss();
			return;
		}
		switch (requestType) {
		case DeliveryBusiness.T_GET_DATE:
			mDateApiID = null;
			mDates = value;
			updateDate(0);
			queryStoreDeliveryTime(mShopId, value.get(0).value, 0);
			break;
		case DeliveryBusiness.T_GET_TIME:
			mTimeApiID = null;
			hideProgress();
			mTimes = value;
			updateTime(0);
			hideProgress();
			break;
		default:
			hideProgress();
			break;
		}

	}

	private void queryStoreDeliveryDate(final String shopId) {
		// The progress view stays visible until a time reply or an error arrives, because the date
		// reply does not hide it before it queries the times.
		showProgress();
		mDateApiID = mBusiness.getDate(shopId);
	}

	private void queryStoreDeliveryTime(final String shopId, final String date,
			final int dateIndex) {
		showProgress();
		mTimeApiID = mBusiness.getTime(shopId, date, dateIndex);
	}

	private void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		mProgress.setVisibility(View.GONE);
	}

	private boolean isProgressShowing() {
		return mProgress.getVisibility() == View.VISIBLE;
	}

	/**
	 * make sure the resource be recovered correctly.
	 */
	@Override
	public void dismiss() {
		// Pending requests are cancelled and the business object is detached, destroyed and
		// cleared. Showing the dialog again must therefore go through getTimeAndshow, which
		// rebuilds mBusiness.
		super.dismiss();
		if (mBusiness != null) {
			if (mDateApiID != null) {
				mBusiness.cancelRequest(mDateApiID);
			}
			if (mTimeApiID != null) {
				mBusiness.cancelRequest(mTimeApiID);
			}
			mBusiness.setRemoteBusinessRequestListener(null);
			mBusiness.destroy();
			mDateApiID = null;
			mTimeApiID = null;
			mBusiness = null;
		}

	}

	public interface OnOKClikListener {
		/**
		 * Receives the value fields of the chosen date and time sections, not their displayed
		 * names.
		 */
		public void onDeliveryTimeChosen(String date, String time);
	}
}
