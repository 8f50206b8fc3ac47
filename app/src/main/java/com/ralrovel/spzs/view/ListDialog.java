/*
 * Base list dialog for the pickers: the constructor chooses single or multiple choice and wires
 * either item clicks or the confirm button, and subclasses fill the rows through setItems. The
 * items list is the adapter's backing list, so it is changed in place rather than replaced.
 */
package com.ralrovel.spzs.view;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.db.CategoryDatabase;
import com.ralrovel.spzs.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * 各选择对话框共用的列表对话框：单选时点击即选中；多选时勾选后点确定，选中项以"[a, b]"回调
 */
class ListDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

	protected ListView listView = null;
	/**
	 * Shared with the adapter; assigning a new list to this field would leave the adapter showing
	 * the old one.
	 */
	protected List<String> items = new ArrayList<String>();
	protected PickerCallbacks.ItemSelectListener listener = null;
	private ArrayAdapter<String> adapter = null;

	ListDialog(Context context, int theme, String title, boolean multiple,
			PickerCallbacks.ItemSelectListener listener) {
		super(context, theme);
		this.listener = listener;
		setContentView(R.layout.dialog_list);
		((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
		listView = (ListView) findViewById(R.id.lvDialog);
		adapter = new ArrayAdapter<String>(context, multiple ? android.R.layout.simple_list_item_multiple_choice
				: android.R.layout.simple_list_item_1, items);
		listView.setAdapter(adapter);
		View confirmButton = findViewById(R.id.btnDialogConfirm);
		// In multiple mode item clicks only toggle checks; in single mode the confirm button is
		// hidden and a click selects at once.
		if (multiple) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			confirmButton.setOnClickListener(this);
		} else {
			listView.setOnItemClickListener(this);
			confirmButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 一级行业分类的名称
	 */
	static List<String> categoryNames(Context context) {
		List<String> names = new ArrayList<String>();
		// Opens a new CategoryDatabase on each call and keeps the order in which the database
		// returns categories.
		for (Category category : new CategoryDatabase(context).getCategories()) {
			names.add(category.getName());
		}
		return names;
	}

	protected void setItems(List<String> list) {
		items.clear();
		items.addAll(list);
		// notifyDataSetChanged is needed because the adapter's list was changed directly.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In single mode the dialog closes before the listener runs.
		dismiss();
		listener.onItemSelected(items.get(position));
	}

	@Override
	public void onClick(View view) {
		List<String> selected = new ArrayList<String>();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < items.size(); i++) {
			// SparseBooleanArray.get returns false for positions never checked, so untouched rows
			// are skipped.
			if (checked.get(i)) {
				selected.add(items.get(i));
			}
		}
		// With nothing checked the click does nothing and the dialog stays open; with rows 0 and 2
		// checked among a, b, c the listener receives "[a, c]".
		if (!selected.isEmpty()) {
			dismiss();
			listener.onItemSelected(selected.toString());
		}
	}
}
