package com.renrino.photonapplock.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.app.ActivityUnlockSolve;
import com.renrino.photonapplock.data.MyData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Date;

/**
 * Activity that exists only to host the rating confirmation dialog.
 */
public class DialogRatingConfirmation extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) return; // the system restores the dialog with the screen
		// context is set before show, so the fragment has this activity even before it is
		// attached.
		DialogConfirmationFragment frag = new DialogConfirmationFragment();
		frag.context = this;


		frag.show(getSupportFragmentManager(), "");

	}

	/**
	 * Listener of this dialog and of DialogFeedback's when their own host activity shows them
	 * (after DialogRating): either answer stores today's date under LASTREVIEWPROMPT, as
	 * ActivityUnlockSolve does for the stars on the unlock screen.
	 */
	static final DialogConfirmationFragment.ConfirmationDialogListener ANSWER_STORED =
		new DialogConfirmationFragment.ConfirmationDialogListener() {
			@Override
			public void onDialogPositiveClick(DialogFragment dialog) {
				// Both answers do the same thing: the date is stored whatever the user picks.
				onDialogNegativeClick(dialog);
			}

			@Override
			public void onDialogNegativeClick(DialogFragment dialog) {
				// The date is a zero-padded year-month-day string, which sorts in date order when
				// compared as text.
				MyData.prefEditor.putString("LASTREVIEWPROMPT",
					DateFormat.format("yyyy-MM-dd", (new Date()).getTime()).toString()).apply();
			}
		};

	/**
	 * Asks the user to rate the app in the store. Also shown directly over ActivityUnlockSolve,
	 * which must stay open when the dialog closes.
	 */
	public static class DialogConfirmationFragment extends DialogFragment {

		public interface ConfirmationDialogListener {
			void onDialogPositiveClick(DialogFragment dialog);

			void onDialogNegativeClick(DialogFragment dialog);
		}

		// Use this instance of the interface to deliver action events
		ConfirmationDialogListener mListener;
		public Activity context;
		DialogConfirmationFragment frag = this;

		// Override the Fragment.onAttach() method to instantiate the ConfirmationDialogListener
		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			try {
				// A host that implements the listener gets the answers. Any other host falls back
				// to ANSWER_STORED.
				mListener = (ConfirmationDialogListener) activity;
			} catch (ClassCastException e) {
				mListener = ANSWER_STORED;
			}
		}


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {
			// A fragment restored by the system has no context set, so the attached activity takes
			// its place.
			if (context == null) context = getActivity();

			// Inflate the layout for this fragment
			View dialogView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.dialog_confirmation, root);
			((TextView) dialogView.findViewById(R.id.instruction_text)).setText(R.string.rate_message);

			Button confirmButton = (Button) dialogView
				.findViewById(R.id.approveButton);
			Button cancelButton = (Button) dialogView
				.findViewById(R.id.cancelButton);


			// The listener is told before dismissal, so it still sees a live fragment.
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.onDialogNegativeClick(DialogConfirmationFragment.this);

					frag.dismiss();
				}
			});


			confirmButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.onDialogPositiveClick(DialogConfirmationFragment.this);

					// Once the user goes to the store, the review prompt is not shown again.
					MyData.setHasReview(true);

					Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + context.getPackageName()));
					// Started for a result with ActivityUnlockSolve's request code, so that screen
					// can recognise the result when it is the host.
					context.startActivityForResult(intent, ActivityUnlockSolve.ASK_RATE_REQUEST);

					// Dismissed only after the store is started, because dismissal may finish the
					// host activity.
					frag.dismiss();
				}
			});

			// context is the host set before show() or, once restored, the activity. The
			// Application cast assumes this app's Application class.
			Application application = (Application) context.getApplication();
			Tracker mTracker = application.getDefaultTracker();
			mTracker.setScreenName("RatingConfirmation");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());

			return dialogView;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			return dialog;
		}

		/**
		 * Only the hosting DialogRatingConfirmation closes with the dialog; the unlock screen
		 * stays.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (context instanceof DialogRatingConfirmation)
				context.finish();
		}

	}
}
