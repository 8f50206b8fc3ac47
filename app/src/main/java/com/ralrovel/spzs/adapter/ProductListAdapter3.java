/*
 * ListView adapter for Product2 items in the product_list_item layout, with a checkbox per row
 * tracked by one SelectionState for the whole list. Unlike ProductListAdapter, the category name
 * is looked up from the type id every time a row is bound, through InvestmentProduct.getTypeName.
 * Editing mode and the selected ids are passed straight through to the SelectionState.
 */
package com.ralrovel.spzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.model.InvestmentProduct;
import com.ralrovel.spzs.model.Product2;
import com.ralrovel.spzs.util.ImageSizeHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 产品列表适配器（产品库、我的产品），我的产品可批量勾选
 */
public class ProductListAdapter3 extends BaseAdapter {

	private Context context = null;
	private List<Product2> products = null;
	/**
	 * One selection object serves every row; each row's checkbox is bound to it with that row's
	 * product id.
	 */
	private SelectionState selection = new SelectionState();

	public ProductListAdapter3(Context context, List<Product2> products) {
		this.context = context;
		this.products = products;
	}

	public void setEditing(boolean editing) {
		selection.setEditing(editing);
	}

	/**
	 * The format of the returned string is decided by SelectionState.
	 */
	public String getSelectedIds() {
		return selection.getIds();
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.product_list_item, parent, false);
		}
		// The category lookup for this row runs one database query on each bind, including rebinds
		// of recycled rows.
		Product2 product = products.get(position);
		ImageLoader.getInstance().displayImage("http://www.server.example" + product.getImage()
				+ ImageSizeHelper.getSmallImageSuffix(context), (ImageView) convertView.findViewById(R.id.ivProduct));
		((TextView) convertView.findViewById(R.id.tvProductName)).setText(product.getName());
		((TextView) convertView.findViewById(R.id.tvProductType)).setText(InvestmentProduct.getTypeName(context, product.getTypeId()));
		// Called on every getView, recycled rows included, with the product id of the current
		// position.
		selection.bind((CheckBox) convertView.findViewById(R.id.cbSelect), product.getId());
		return convertView;
	}
}
