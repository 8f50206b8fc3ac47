/*
 * Two-step area picker built on ListDialog's single-choice list: province is null while the
 * province list is shown and holds the chosen province once its cities are listed.
 */
package com.ralrovel.spzs.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/**
 * 地区选择对话框：先选省，再选该省的市/区，回调"省市"
 */
public class AreaPickerDialog extends ListDialog {

	private String province = null;

	public AreaPickerDialog(Context context, int theme, PickerCallbacks.ItemSelectListener listener) {
		super(context, theme, "选择地区", false, listener);
	}

	@Override
	public void show() {
		// Resets to the province level on every show, so reopening never starts inside a
		// previously chosen province.
		province = null;
		setItems(AreaPopupWindow.loadAreas(getContext(), null));
		super.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = items.get(position);
		// Cities are loaded only at the province level; a province with no sub-areas is returned
		// alone, and at the city level the result is province plus city, e.g. A then B gives AB.
		List<String> cities = province == null ? AreaPopupWindow.loadAreas(getContext(), name) : null;
		if (cities == null || cities.isEmpty()) {
			dismiss();
			listener.onItemSelected(province == null ? name : province + name);
		} else {
			province = name;
			setItems(cities);
		}
	}
}
