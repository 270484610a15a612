/*
 * Base adapter over ActivityLock.ResolveData rows. updateList replaces the contents of data in
 * place and redraws, so a subclass must point data at its list first.
 */
package com.renrino.photonapplock.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.renrino.photonapplock.app.ActivityLock;

import java.util.List;

public abstract class ArrayAdapterTemplate extends ArrayAdapter {

	List<ActivityLock.ResolveData> data = null;
	
	
	public ArrayAdapterTemplate(Context context, int layoutResourceId, List<ActivityLock.ResolveData> dataOriginal) {
		super(context, layoutResourceId, dataOriginal);
	}
	
	public void updateList(List<ActivityLock.ResolveData> data) {
		this.data.clear();
		this.data.addAll(data);
		this.notifyDataSetChanged();

	}
}
