/*
 * Fills a grid of ad images. Each cell's root view is itself the ImageView. The shared ImageLoader
 * loads each image from the server host plus the item's relative path plus a small-size suffix
 * chosen by ImageSizeHelper.
 */
package com.ralrovel.spzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.model.AdItem;
import com.ralrovel.spzs.util.ImageSizeHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页中部广告格子适配器
 */
public class AdGridAdapter extends BaseAdapter {

	private Context context = null;
	private List<AdItem> adItems = null;

	public AdGridAdapter(Context context, List<AdItem> adItems) {
		this.context = context;
		this.adItems = adItems;
	}

	@Override
	public int getCount() {
		return adItems.size();
	}

	@Override
	public Object getItem(int position) {
		return adItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated only when there is no recycled view. The layout root must be an
		// ImageView, as the cast below requires.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ad_grid_item, parent, false);
		}
		// This is plain concatenation, so getImageUrl must start with "/" or the host and path run
		// together.
		ImageLoader.getInstance().displayImage("http://www.app-server.example" + adItems.get(position).getImageUrl()
				+ ImageSizeHelper.getSmallImageSuffix(context), (ImageView) convertView);
		return convertView;
	}
}
