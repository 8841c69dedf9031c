/*
 * Shows and hides one non-cancelable progress dialog for an activity. Both showing and dismissing
 * are posted with runOnUiThread, so the dialog is created, updated and dismissed on the UI thread.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressHelper
{
	private ProgressDialog progressDialog;
	private Activity activity;

	public ProgressHelper(Activity activity)
	{
		this.activity = activity;
	}

	public boolean isShowing()
	{
		return progressDialog != null && progressDialog.isShowing();
	}

	public void showPayingMessage()
	{
		showMessage("正在支付。。。");
	}

	private void showMessage(final CharSequence message)
	{
		Runnable myRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// A dialog already showing only gets its message updated; otherwise a new dialog
				// replaces the field.
				if (progressDialog == null || !progressDialog.isShowing())
				{
					{
						dismissDialog();
						progressDialog = new ProgressDialog(activity);
						progressDialog.setCancelable(false);
						progressDialog.setMessage(message);
						progressDialog.show();
					}
				}
				else
				{
					progressDialog.setMessage(message);
				}
			}
		};
		activity.runOnUiThread(myRunnable);
	}

	public void dismissDialog()
	{
		Runnable myRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The field is nulled after dismiss so isShowing reports false and the next
					// showMessage creates a fresh dialog; any exception from dismiss is swallowed.
					if (isShowing())
					{

						progressDialog.dismiss();
						progressDialog = null;
					}

				}
				catch (Exception e)
				{

				}

			}
		};
		activity.runOnUiThread(myRunnable);
	}

}
