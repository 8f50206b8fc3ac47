/*
 * Shows agent entries in the shared text row: the title on top, the agent area in the info slot
 * and the post date in the date slot. Inflation and recycling come from TextListAdapter.
 */
package com.ralrovel.spzs.adapter;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralrovel.spzs.model.Agent;

import java.util.List;

/**
 * 代理信息列表适配器
 */
public class AgentListAdapter extends TextListAdapter<Agent> {

	public AgentListAdapter(LayoutInflater inflater, List<Agent> agents) {
		super(inflater, agents);
	}

	@Override
	void bind(Agent agent, TextView titleView, TextView infoView, TextView dateView) {
		titleView.setText(agent.getTitle());
		infoView.setText(agent.getAgentArea());
		dateView.setText(agent.getPostDate());
	}
}
