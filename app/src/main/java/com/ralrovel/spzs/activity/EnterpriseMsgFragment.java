/*
 * Shows a single leave-message button. A click opens LeaveMsgActivity with a "productInfo" bundle
 * built from this fragment's CompanyName and UserId arguments.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.activity.index.BaseFragment;

/**
 * 企业留言：给该企业留言
 */
public class EnterpriseMsgFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise_msg, container, false);
        Button leaveButton = findView(view, R.id.btnLeaveMsg);
        leaveButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), LeaveMsgActivity.class);
        Bundle bundle = new Bundle();
        // The company name travels under the key "productName" and productId is fixed at 0.
        // getArguments() must have been set, or these reads throw a NullPointerException.
        bundle.putString("productName", getArguments().getString("CompanyName"));
        bundle.putInt("userId", getArguments().getInt("UserId"));
        bundle.putInt("productId", 0);
        intent.putExtra("productInfo", bundle);
        startActivity(intent);
    }
}
