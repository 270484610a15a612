/*
 * Activity whose only job is to host a feedback confirmation dialog. On approve the fragment tells
 * its listener and then calls Utils.sendFeedback; on cancel it only tells the listener. The
 * listener is the host activity when that activity implements ConfirmationDialogListener,
 * otherwise DialogRatingConfirmation.ANSWER_STORED. When the dialog is dismissed, the fragment
 * finishes its host if the host is a DialogFeedback, so this screen closes together with its
 * dialog.
 */
package com.renrino.photonapplock.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.renrino.photonapplock.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class DialogFeedback extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getApplicationContext().getPackageManager();



		if (savedInstanceState != null) return; // the system restores the dialog with the screen
		FeedbackFragment frag = new FeedbackFragment();
		// The host is handed over directly. A recreated fragment has no such field and falls back
		// to getActivity() in onCreateView.
		frag.context = this;


		frag.show(getSupportFragmentManager(), "");

	}

	public static class FeedbackFragment extends DialogFragment {

		// Use this instance of the interface to deliver action events
		DialogRatingConfirmation.DialogConfirmationFragment.ConfirmationDialogListener mListener;
		public Activity context;
		FeedbackFragment frag = this;

		// Override the Fragment.onAttach() method to instantiate the ConfirmationDialogListener
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				// A host that doesn't implement the listener interface gets the shared
				// ANSWER_STORED listener instead.
				mListener = (DialogRatingConfirmation.DialogConfirmationFragment.ConfirmationDialogListener) activity;
			} catch (ClassCastException e) {
				mListener = DialogRatingConfirmation.ANSWER_STORED;
			}
		}


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {
			if (context == null) context = getActivity();

			// Inflate the layout for this fragment
			View dialogView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.dialog_confirmation, root);

			Button confirmButton = (Button) dialogView
				.findViewById(R.id.approveButton);
			Button cancelButton = (Button) dialogView
				.findViewById(R.id.cancelButton);


			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is told before dismiss, while the fragment is still attached.
					if (mListener != null)
						mListener.onDialogNegativeClick(FeedbackFragment.this);

					frag.dismiss();
				}
			});


			confirmButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.onDialogPositiveClick(FeedbackFragment.this);

					// Feedback is sent only after the listener has heard the positive answer.
					Utils.sendFeedback(context);

					frag.dismiss();
				}
			});

			// context is the host set before show() or, once restored, the activity. The
			// Application cast assumes this app's Application class.
			Application application = (Application) context.getApplication();
			Tracker mTracker = application.getDefaultTracker();
			// The screen view is logged every time the view is built, including after a
			// recreation.
			mTracker.setScreenName("Feedback");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());

			return dialogView;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			return dialog;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			// When the dialog is shown from any other activity, it closes without finishing that
			// activity.
			if (context instanceof DialogFeedback)
				context.finish();
		}

	}
}
