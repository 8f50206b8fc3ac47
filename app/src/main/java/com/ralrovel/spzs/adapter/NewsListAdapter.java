/*
 * Fills the shared three-text row of TextListAdapter for each news item with its title, source and
 * last-modified string. The date is shown exactly as stored, with no formatting.
 */
package com.ralrovel.spzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralrovel.spzs.model.News;

import java.util.List;

/**
 * 资讯列表适配器
 */
public class NewsListAdapter extends TextListAdapter<News> {

	public NewsListAdapter(Context context, List<News> newsList) {
		super(LayoutInflater.from(context), newsList);
	}

	@Override
	void bind(News news, TextView titleView, TextView infoView, TextView dateView) {
		titleView.setText(news.getTitle());
		infoView.setText(news.getSource());
		dateView.setText(news.getLastModified());
	}
}
