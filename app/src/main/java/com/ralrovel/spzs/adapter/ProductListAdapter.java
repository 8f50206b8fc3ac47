/*
 * ListView adapter over investment products that inflates product_list_item and fills in each
 * row's image, name and category name. The image URL is a fixed host, plus the product's image
 * path, plus a size suffix from ImageSizeHelper. Loading the image is handed to the shared
 * ImageLoader instance.
 */
package com.ralrovel.spzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.model.InvestmentProduct;
import com.ralrovel.spzs.util.ImageSizeHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 招商信息列表适配器
 */
public class ProductListAdapter extends BaseAdapter {

	protected Context context = null;
	protected List<InvestmentProduct> products = null;

	public ProductListAdapter(Context context, List<InvestmentProduct> products) {
		this.context = context;
		this.products = products;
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
		// The position doubles as the id, so ids do not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; every field in it is rewritten below, so nothing from
		// the previous item remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.product_list_item, parent, false);
		}
		// The category shown comes from getProductType, which is filled only when the product came
		// through InvestmentProduct.parseList; products built with fromJson alone have none.
		InvestmentProduct product = products.get(position);
		ImageLoader.getInstance().displayImage("http://www.merchant-portal.example" + product.getImagePath()
				+ ImageSizeHelper.getSmallImageSuffix(context), (ImageView) convertView.findViewById(R.id.ivProduct));
		((TextView) convertView.findViewById(R.id.tvProductName)).setText(product.getName());
		((TextView) convertView.findViewById(R.id.tvProductType)).setText(product.getProductType());
		return convertView;
	}
}
