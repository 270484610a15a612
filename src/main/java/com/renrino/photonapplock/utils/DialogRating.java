package com.renrino.photonapplock.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.renrino.photonapplock.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Activity that exists only to host the five-star rating prompt and finishes when it closes.
 */
public class DialogRating extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) return; // the system restores the dialog with the screen
		RatingFragment frag = new RatingFragment();
		frag.context = this;


		frag.show(getSupportFragmentManager(), "");

	}

	/**
	 * One to three stars open the feedback dialog, four or five the rating confirmation, as the
	 * unlock screen's review layout does.
	 */
	public static class RatingFragment extends DialogFragment {

		public Activity context;
		RatingFragment frag = this;

		static final int[] STAR_IDS = {R.id.star1_icon, R.id.star2_icon, R.id.star3_icon,
			R.id.star4_icon, R.id.star5_icon};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {
			// A fragment restored by the system has no context set, so the attached activity takes
			// its place.
			if (context == null) context = getActivity();

			// Inflate the layout for this fragment
			View dialogView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.dialog_rating, root);

			for (int i = 0; i < STAR_IDS.length; i++) {
				// Stars are numbered 1 to 5 in STAR_IDS order. The final copy gives each listener
				// its own number.
				final int starNum = i + 1;
				dialogView.findViewById(STAR_IDS[i]).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The next dialog is started before dismissal, because onDismiss finishes
						// the host activity.
						if (starNum <= 3)
							startActivity(new Intent(context, DialogFeedback.class));
						else
							startActivity(new Intent(context, DialogRatingConfirmation.class));

						frag.dismiss();
					}
				});
			}

			// The cast holds only while this app's Application class is the process's application.
			Application application = (Application) context.getApplication();
			Tracker mTracker = application.getDefaultTracker();
			mTracker.setScreenName("Rating");
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());

			return dialogView;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			// A window feature must be requested before the dialog's content is set, so it is done
			// here rather than in onCreateView.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			return dialog;
		}

		/**
		 * Every exit path ends in dismissal, so the host activity always finishes with the prompt.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			context.finish();
		}

	}
}
