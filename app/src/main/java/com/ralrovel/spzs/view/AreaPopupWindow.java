/*
 * Two-step area picker shown as a list popup. It first lists provinces from the local area table;
 * tapping one either lists that province's child areas or, if it has none, reports the choice at
 * once. Names are appended to areaText as the user goes, so province and city are reported joined
 * with no separator. level tracks which list is showing, and reset returns to provinces.
 */
package com.ralrovel.spzs.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.ralrovel.spzs.db.CategoryDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择弹窗：第一级选省，第二级选该省的市/区，选定后回调"省市"
 */
public class AreaPopupWindow extends ListPopup {

	/**
	 * 已选的地区
	 */
	public StringBuilder areaText = new StringBuilder();

	/**
	 * 当前级别：1省，2市
	 */
	public int level = 1;

	private Context context = null;
	private OnAreaSelectedListener listener = null;

	public AreaPopupWindow(Context context, OnAreaSelectedListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		reset();
	}

	/**
	 * 省份（province 为 null 时）或某省下的市/区
	 */
	static List<String> loadAreas(Context context, String province) {
		List<String> names = new ArrayList<String>();
		// With no province the query takes the top rows (parentId 0); otherwise it joins each row
		// to its parent by the parent's name. Both keep table id order, and every call opens the
		// database through a new CategoryDatabase.
		Cursor cursor = new CategoryDatabase(context).getDatabase().rawQuery(province == null
				? "SELECT name FROM area WHERE parentId = 0 ORDER BY id"
				: "SELECT a.name FROM area a, area p WHERE a.parentId = p.id AND p.name = ? ORDER BY a.id",
				province == null ? null : new String[] { province });
		while (cursor.moveToNext()) {
			names.add(cursor.getString(0));
		}
		cursor.close();
		return names;
	}

	/**
	 * 回到省份列表
	 */
	public void reset() {
		areaText.setLength(0);
		level = 1;
		setItems(loadAreas(context, null));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = items.get(position);
		areaText.append(name);
		// At level 2 no further lookup is made, so any tap there finishes the pick: a province
		// with cities moves to level 2, and the next tap reports province plus city.
		List<String> cities = level == 1 ? loadAreas(context, name) : new ArrayList<String>();
		if (cities.isEmpty()) {
			// The listener gets the text before dismiss; AreaPopup's dismiss handler clears
			// areaText, so reading it afterwards would give an empty string.
			listener.onAreaSelected(areaText.toString());
			dismiss();
		} else {
			level = 2;
			setItems(cities);
		}
	}

	/**
	 * 地区选定监听器
	 */
	public interface OnAreaSelectedListener {
		void onAreaSelected(String area);
	}
}
