/*
 * Adapts a list of profiles to a ListView of at most four rows: one row per profile and, while
 * there are fewer than four profiles, a trailing "add" row with its own layout. getView binds each
 * profile row so that tapping its name opens RenameFragment and tapping its icon button starts
 * ActivityUnlockSet for a result under DeleteConfirmFragment.ITEM_DELETED_REQUEST.
 * DeleteConfirmFragment deletes a profile and then finishes its hosting activity with RESULT_OK.
 * RenameFragment renames a profile and then updates either the bound row or the whole list. Both
 * dialogs send start and finish events to the analytics tracker, and both rebuild their fields
 * from the saved bundle when the system recreates them.
 */
package com.renrino.photonapplock.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrino.photonapplock.R;
import com.renrino.photonapplock.app.ActivityLock;
import com.renrino.photonapplock.app.ActivityUnlockSet;
import com.renrino.photonapplock.data.MyData;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.List;

public class ArrayAdapterProfile extends ArrayAdapter<MyData.Profile> {

	/**
	 * Row kinds returned by getItemViewType. getViewTypeCount reports two, so ListView only
	 * recycles a row into a position of the same kind.
	 */
	public static final int TYPE_ITEM = 0;
	public static final int TYPE_ADD = 1;
	List<MyData.Profile> data = null;
	ArrayAdapterProfile adapter = this;
	Context context;
	int layoutResourceId;
	/**
	 * Static, so every instance shares it, and each new adapter replaces it with its own
	 * activity's inflater.
	 */
	static LayoutInflater inflater;


	Tracker mTracker;


	/**
	 * context must be an Activity, because it is cast to get both the inflater and the Application
	 * that holds the default tracker. Opening the rename dialog further casts it to
	 * AppCompatActivity.
	 */
	public ArrayAdapterProfile(Context context, int layoutResourceId, List<MyData.Profile> data) {

		super(context, layoutResourceId, data);

		this.context = context;
		this.data = data;
		this.layoutResourceId = layoutResourceId;
		inflater = ((Activity) context).getLayoutInflater();

		Application application = (Application) ((Activity) context).getApplication();
		mTracker = application.getDefaultTracker();


	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		final ItemHolder holder;

		// A new row gets its holder filled once for its kind. An add row keeps a holder whose
		// fields stay null, and the binding switch below does nothing for TYPE_ADD.
		if (row == null) {
			holder = new ItemHolder();

			switch (getItemViewType(position)) {
			case TYPE_ITEM: {
				row = inflater.inflate(layoutResourceId, parent, false);
				holder.profileName = (TextView) row.findViewById(R.id.firstLine);
				holder.buttonLock = (ImageButton) row.findViewById(R.id.button_lock);

				// The edit icon is set only at inflation; recycled rows keep it, so binding only
				// recolors it.
				holder.buttonLock.setImageDrawable(new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_create).sizeDp(24));
				break;
			}

			case TYPE_ADD: {
				row = inflater.inflate(R.layout.listview_profile_add, parent, false);

				final TextView profileName = (TextView) row.findViewById(R.id.firstLine);

				profileName.setCompoundDrawables(
					new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_add).sizeDp(24).color(Color.GRAY), null, null, null);

				break;
			}
			}

			row.setTag(holder);
		} else {
			holder = (ItemHolder) row.getTag();
		}

		// The tracker is fetched on each bind and handed to the rename dialog; this local shadows
		// the field.
		final Application application = (Application) ((Activity) context).getApplication();
		final Tracker mTracker = application.getDefaultTracker();

		switch (getItemViewType(position)) {
		case TYPE_ITEM: {

			final MyData.Profile profile = data.get(position);


			holder.profileName.setText(profile.name);
			// Listeners are set on every bind, because a recycled row would otherwise act on the
			// profile it showed before.
			holder.profileName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog gets context, row holder and profile directly rather than through
					// fragment arguments. The holder lets a rename update just this row.
					RenameFragment frag = new RenameFragment();
					frag.context = context;
					frag.holder = holder;
					frag.profile = profile;
					frag.mTracker = mTracker;


					frag.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
				}
			});

			holder.buttonLock.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ActivityUnlockSet.class);

					intent.putExtra("profile", profile.profileID);
					intent.putExtra("profilename", profile.name);

					// The master profile opens without a delete option. The request code is the
					// one DeleteConfirmFragment defines for its RESULT_OK.
					if (profile.profileID.equals(MyData.MASTER_PROFILE))
						intent.putExtra("hasDelete", false);
					else
						intent.putExtra("hasDelete", true);

					((Activity) context).startActivityForResult(intent, DeleteConfirmFragment.ITEM_DELETED_REQUEST);

				}
			});

			// The color derived from the profile ID is reapplied on every bind, to both the name
			// text and the icon tint, so a recycled row never keeps another profile's color.
			int color = Utils.getColorFromProfile(context, profile.profileID);
			holder.profileName.setTextColor(color);
			holder.buttonLock.setColorFilter(color);

			if (profile.profileID.equals(MyData.MASTER_PROFILE)) {
			}


			break;
		}
		case TYPE_ADD: {
			break;
		}
		}

		return row;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions at or past the list size are the add row only while fewer than four profiles
		// exist. With two profiles, position 2 is TYPE_ADD. With four, every position from 0 to 3
		// is TYPE_ITEM.
		return (data.size() < 4 && position >= data.size()) ? TYPE_ADD : TYPE_ITEM;
	}

	@Override
	public int getCount() {
		// One extra slot is added for the add row, capped at four rows. 0 profiles give 1 row
		// (just the add row) and 3 give 4. 5 also give 4, so only the first four profiles show and
		// there is no add row.
		return Math.min(data.size() + 1, 4);
	}



	/**
	 * Confirmation dialog for deleting one profile. The caller sets context, profileID,
	 * profileName and mTracker before show().
	 */
	public static class DeleteConfirmFragment extends DialogFragment {
		public Context context;
		public ArrayAdapterProfile adapter;
		public String profileID;
		public String profileName;
		DeleteConfirmFragment frag = this;
		public Tracker mTracker;
		/**
		 * Request code that the adapter uses when starting ActivityUnlockSet.
		 */
		public static final int ITEM_DELETED_REQUEST = 42356;

		// The profile is kept in the saved state, so a dialog the system restores still knows it.
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("profile", profileID);
			outState.putString("profilename", profileName);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {
			// A null context means the system recreated the dialog without the caller's fields.
			// They are then rebuilt from the activity and from the bundle written in
			// onSaveInstanceState.
			if (context == null) {
				context = getActivity();
				profileID = savedInstanceState.getString("profile");
				profileName = savedInstanceState.getString("profilename");
				mTracker = ((Application) getActivity().getApplication()).getDefaultTracker();
			}

			// Inflate the layout for this fragment
			View dialogView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.dialog_generic, root);

			Button confirmButton = (Button) dialogView.findViewById(R.id.button_2);
			Button cancelButton = (Button) dialogView.findViewById(R.id.button_1);
			Button optionButton = (Button) dialogView.findViewById(R.id.button_3);
			// The generic layout has three buttons; only cancel and delete are used here.
			optionButton.setVisibility(View.GONE);

			confirmButton.setText(getResources().getString(R.string.menu_delete));
			cancelButton.setText(getResources().getString(R.string.cancel));


			TextView mainText = (TextView) dialogView.findViewById(R.id.instruction_text);
			mainText.setText(context.getText(R.string.profile_delete)
				+ " " + profileName + " " + context.getText(R.string.profile_delete2));

			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					frag.dismiss();
				}
			});


			confirmButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The finish event is sent before the deletion. After deleting, the dialog is
					// dismissed, and the hosting activity gets RESULT_OK and is finished, so
					// whoever started it for a result receives that code.
					mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Profile")
						.setAction("Delete")
						.setLabel("Finish")
						.build());

					MyData.deleteProfile(profileID);

					frag.dismiss();


					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();

				}
			});



			// The start event is sent every time the view is built, including after the system
			// recreates the dialog.
			mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Profile")
				.setAction("Delete")
				.setLabel("Start")
				.build());

			return dialogView;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			// Title removal must be requested before the dialog's content is set, which happens
			// only after this method returns the dialog.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			return dialog;
		}

	}

	/**
	 * Rename dialog for one profile; the caller must set context, holder, profile and mTracker
	 * before show(). A dialog the system restores takes its profile from the saved state and,
	 * having no holder, redraws the list after a rename.
	 */
	public static class RenameFragment extends DialogFragment {
		public Context context;
		public ItemHolder holder;
		public MyData.Profile profile;
		Button buttonNext;
		RenameFragment frag = this;
		Tracker mTracker;


		/**
		 * Validates the edit text on each change and on accept. The accept button is disabled
		 * first and re-enabled only when the name passes; an invalid name sets an error on the
		 * field and returns "". A name that is blank after trimming fails. Any other name passes
		 * if it equals oldName or is unique, so keeping "Work" as "Work" is accepted. The returned
		 * name is untrimmed, so " Work " keeps its spaces.
		 */
		String validateAndExtractText(final EditText text, String oldName) {
			final String profileName = text.getText().toString();

			ActivityLock.MyLog("reading " + profileName);
			buttonNext.setEnabled(false);


			String ret = "";
			boolean validated = true;
			if (profileName.trim().length() == 0) {
				text.setError(getText(R.string.name_blank));
				validated = false;

			} else if (!(profileName.equals(oldName) || MyData.isProfileNameUnique(profileName))) {

				text.setError(getText(R.string.name_not_unique));
				validated = false;

			} else // all good
				text.setError(null);

			if (validated) {
				buttonNext.setEnabled(true);
				ret = profileName;
			}
			return ret;
		}


		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putString("profile", profile.profileID);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup root,
			Bundle savedInstanceState) {
			// As in DeleteConfirmFragment, a null context marks a recreated dialog. The profile is
			// looked up again by the ID saved in onSaveInstanceState, while holder stays null.
			if (context == null) {
				context = getActivity();
				profile = MyData.getUserProfile(savedInstanceState.getString("profile"));
				mTracker = ((Application) getActivity().getApplication()).getDefaultTracker();
			}

			// Inflate the layout for this fragment
			View dialogView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.dialog_textbox, root);

			final EditText text = (EditText) dialogView.findViewById(R.id.edittext);
			Utils.setFocusAndEnableKeyboard(context, text, profile.name);

			text.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Revalidating on every keystroke keeps the accept button and the field's
					// error in step with the text.
					validateAndExtractText(text, profile.name);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});


			Button cancelButton = (Button) dialogView.findViewById(R.id.button_1);
			cancelButton.setText(getResources().getString(R.string.cancel));
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					frag.dismiss();
				}
			});

				
			buttonNext = (Button) dialogView.findViewById(R.id.button_2);
			buttonNext.setText(getResources().getString(R.string.rename_accept));
			buttonNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Validates once more to get the name. "" means the name was rejected, so
					// nothing changes and the dialog stays open.
					final String newName = validateAndExtractText(text, profile.name);
					if (!newName.equals("")) {

						mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("Profile")
							.setAction("Rename")
							.setLabel("Finish")
							.build());


						profile.changeName(newName);
						if (holder != null) {
							holder.profileName.setText(newName);
						} else {
							// holder is set only when the dialog was opened from the adapter. A
							// recreated dialog instead finds the activity's R.id.listView and
							// redraws it, which needs that view with an ArrayAdapter behind it.
							ListView list = (ListView) getActivity().findViewById(R.id.listView);
							((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
						}

						Toast.makeText(context, getResources().getString(R.string.toast_key_name_change), Toast.LENGTH_SHORT).show();

						frag.dismiss();
					}

				}
			});
			TextView mainText = (TextView) dialogView.findViewById(R.id.instruction_text);
			mainText.setText(getResources().getString(R.string.rename_instruction_start) + profile.name + getResources().getString(R.string.rename_instruction_end));

			text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// The keyboard's Done key accepts only when the button is enabled. Otherwise
					// false is returned and the keyboard's default action runs.
					if (actionId == EditorInfo.IME_ACTION_DONE && buttonNext.isEnabled()) {
						buttonNext.performClick();
						handled = true;
					}
					return handled;
				}
			});

			mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Profile")
				.setAction("Rename")
				.setLabel("Start")
				.build());

			return dialogView;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = super.onCreateDialog(savedInstanceState);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			return dialog;
		}

	}

	/**
	 * Caches a row's views in its tag so rebinding skips findViewById; for add rows every field
	 * stays null.
	 */
	public static class ItemHolder {
		TextView profileName;
		ImageButton buttonEdit;
		ImageButton buttonLock;
	}
}
