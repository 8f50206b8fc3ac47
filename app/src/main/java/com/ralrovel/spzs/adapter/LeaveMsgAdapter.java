/*
 * Fills the shared three-text row of TextListAdapter for each leave message, putting its title,
 * sender and post date into the title, info and date views as stored strings.
 */
package com.ralrovel.spzs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralrovel.spzs.model.LeaveMsg;

import java.util.List;

/**
 * 我的留言列表适配器
 */
public class LeaveMsgAdapter extends TextListAdapter<LeaveMsg> {

	public LeaveMsgAdapter(Context context, List<LeaveMsg> leaveMsgs) {
		super(LayoutInflater.from(context), leaveMsgs);
	}

	@Override
	void bind(LeaveMsg msg, TextView titleView, TextView infoView, TextView dateView) {
		titleView.setText(msg.getTitle());
		infoView.setText(msg.getSender());
		dateView.setText(msg.getPostDate());
	}
}
