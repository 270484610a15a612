/*
 * Dialog that lets the user unlock by answering the stored recovery question. It shows
 * MyData.getRecoveryHint() and checks the typed answer with MyData.checkRecoveryPassword. On a
 * right answer it clears the failed-attempts count and the back-press counter, makes the master
 * profile current and records the unlock time. It then tells the host through
 * PasswordRecoveryDialogListener and closes. A wrong answer only shows a toast and leaves the
 * dialog open for another try.
 */
package com.renrino.photonapplock.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.data.MyData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class DialogPasswordRecoverySolve extends DialogFragment {
	DialogPasswordRecoverySolve frag = this;
	public Activity context;
	EditText recoveryAnswer;

	PasswordRecoveryDialogListener mListener;

	public interface PasswordRecoveryDialogListener {
		public void onCorrectAnswer(DialogFragment dialog);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host receives onCorrectAnswer after a right answer, if it implements this
			// interface.
			mListener = (PasswordRecoveryDialogListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface; the listener stays null
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root,
		Bundle savedInstanceState) {
		if (context == null) context = getActivity();
		// Inflate the layout for this fragment
		View dialogView = ((LayoutInflater) context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_recovery, root);

		TextView recoveryTextView = (TextView) dialogView.findViewById(R.id.recoveryQuestion);
		recoveryTextView.setText(MyData.getRecoveryHint());
		recoveryAnswer = (EditText) dialogView.findViewById(R.id.recoveryAnswer);


		Button cancelButton = (Button) dialogView.findViewById(R.id.recoveryCancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				frag.dismiss();
			}
		});

		Button nextButton = (Button) dialogView.findViewById(R.id.recoveryNext);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer is checked exactly as typed, with no trimming.
				String password = recoveryAnswer.getText().toString();
				if (MyData.checkRecoveryPassword(password)) {
					// recovery answer accepted, we can unlock
					MyData.preferences.edit().putInt("failedAttempts", 0).apply();
					MyData.backpressed = 0;
					// The master profile becomes current and lastUnlockTime is set to now, so both
					// are in place when onCorrectAnswer runs.
					MyData.setCurrentProfileID(MyData.MASTER_PROFILE);
					MyData.lastUnlockTime = System.currentTimeMillis();


					mListener.onCorrectAnswer(DialogPasswordRecoverySolve.this);
					frag.dismiss();
				} else
					Toast.makeText(context, getResources().getString(R.string.wrong_recovery_dialog), Toast.LENGTH_SHORT).show();
			}
		});

		// The screen view is logged each time the view is built, including after a recreation.
		Application application = (Application) context.getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName("PasswordRecovery");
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
	}


}
