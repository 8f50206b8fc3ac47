/*
 * Product category dialog on ListDialog, filled with categoryNames. After the base click handling
 * it looks up the clicked name's ID through CategoryDatabase and passes it as a string to an
 * optional ProductTypeListener.
 */
package com.ralrovel.spzs.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.ralrovel.spzs.db.CategoryDatabase;
import com.ralrovel.spzs.model.Category;

/**
 * 产品分类单选对话框，回调分类名称和分类代码（一级分类ID）
 */
public class ProductTypeDialog extends ListDialog {

	private ProductTypeListener typeListener = null;

	public ProductTypeDialog(Context context, int theme, PickerCallbacks.ItemSelectListener listener) {
		super(context, theme, "产品分类", false, listener);
		setItems(categoryNames(context));
	}

	public void setProductTypeListener(ProductTypeListener listener) {
		typeListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The base listener from the constructor runs first; the code lookup runs only when a
		// ProductTypeListener was set.
		super.onItemClick(parent, view, position, id);
		if (typeListener != null) {
			// items holds the names from categoryNames, so the position yields the visible name,
			// and each click opens the database to turn that name into its ID.
			typeListener.onProductTypeSelected(String.valueOf(Category.idOf(
					new CategoryDatabase(getContext()).getDatabase(), items.get(position))));
		}
	}

	/**
	 * 分类代码监听器
	 */
	public interface ProductTypeListener {
		void onProductTypeSelected(String typeCode);
	}
}
