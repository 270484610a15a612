/*
 * Activity, started with a package name in the "package" extra, that asks whether to lock that
 * app. It resolves the app's label, falling back to "New App" when the package isn't found. It
 * then shows LockAppFragment with three buttons: cancel; options, which opens ActivityLock for the
 * same package; and lock, which locks the package under the master profile and shows a toast.
 * Every dismissal of the dialog finishes the activity, so the prompt closes together with its
 * dialog.
 */
package com.renrino.photonapplock.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.app.ActivityLock;
import com.renrino.photonapplock.data.MyData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class DialogLockPrompt extends AppCompatActivity {

	String appName = "";


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String packageName = getIntent().getStringExtra("package");

		// find app name
		appName = "New App"; // default name
		// The label is resolved before the savedInstanceState check, because a recreated fragment
		// reads appName back from this activity.
		PackageManager pm = getApplicationContext().getPackageManager();
		ApplicationInfo ai = null;
		try {
			// Flags 0 ask for no extra data. A NameNotFoundException leaves ai null, so appName
			// keeps its default.
			ai = pm.getApplicationInfo(packageName, 0);

		} catch (PackageManager.NameNotFoundException e) {

		}

		if (ai != null)
			appName = pm.getApplicationLabel(ai).toString();


		if (savedInstanceState != null) return; // the system restores the dialog with the screen
		LockAppFragment frag = new LockAppFragment();
		frag.context = this;
		frag.appName = appName;
		frag.packageName = packageName;


		frag.show(getSupportFragmentManager(), "");

	}

	public static class LockAppFragment extends DialogFragment {

		LockAppFragment frag = this;
		public Activity context;
		public String appName;
		public String packageName;


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {
			// A null context means the system recreated the fragment. appName and packageName are
			// then read back from the host activity and its intent, which requires the host to be
			// a DialogLockPrompt.
			if (context == null) {
				context = getActivity();
				appName = ((DialogLockPrompt) context).appName;
				packageName = context.getIntent().getStringExtra("package");
			}

			// Inflate the layout for this fragment
			View dialogView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.dialog_generic, root);


			Button cancelButton = (Button) dialogView.findViewById(R.id.button_1);
			Button optionsButton = (Button) dialogView.findViewById(R.id.button_2);
			Button lockButton = (Button) dialogView.findViewById(R.id.button_3);
			cancelButton.setText(getResources().getString(R.string.cancel));
			optionsButton.setText(getResources().getString(R.string.options));
			lockButton.setText("Lock");

			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					frag.dismiss();

				}
			});

			optionsButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// ActivityLock gets the same package extra. The prompt then dismisses itself,
					// which finishes this activity as well.
					Intent intent = new Intent(context, ActivityLock.class);
					intent.putExtra("package", packageName);
					startActivity(intent);



					frag.dismiss();

				}
			});
			lockButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Locking always goes into the master profile, whatever profile is current.
					MyData.lockApp(MyData.MASTER_PROFILE, packageName);

					Toast.makeText(context, appName + getResources().getString(R.string.toast_app_locked), Toast.LENGTH_SHORT).show();


					frag.dismiss();

				}
			});


			TextView mainText = (TextView) dialogView.findViewById(R.id.instruction_text);
			mainText.setText(getResources().getString(R.string.lock_prompt) + appName + "?");


			Application application = (Application) context.getApplication();
			Tracker mTracker = application.getDefaultTracker();
			// The screen view is logged each time the view is built.
			mTracker.setScreenName("LockPrompt");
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
			// Finishing here covers every way out: cancel, options, lock, and a back press or an
			// outside tap that cancels the dialog.
			context.finish();
		}

	}
}
