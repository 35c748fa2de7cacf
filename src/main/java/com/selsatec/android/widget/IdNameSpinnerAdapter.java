/*
 * Fills the adapter from the provider's getItems and maps the selection to and from the given
 * Spinner's position; setSelectedId finds that position from the id's index in getIds.
 */
package com.selsatec.android.widget;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selsatec.epc.common.dto.IdName;

public class IdNameSpinnerAdapter extends ArrayAdapter {

	private Spinner spinner;
	private IdNameProvider source;
	
	public IdNameSpinnerAdapter(Context context, int id, IdNameProvider source,
			Spinner spinner) {
		super(context, id, source.getItems());
		this.spinner = spinner;
		this.source = source;
	}

	public IdName getSelectedItem() {
		return (IdName) getItem(spinner.getSelectedItemPosition());
	}

	public Object getSelectedId() {
		return getSelectedItem().getId();
	}

	public void setSelectedId(Object id) {
		// getIds must list ids in the same order as getItems; an id that is not there gives index
		// -1.
		int index = source.getIds().indexOf(id);
		spinner.setSelection(index);
	}
}
