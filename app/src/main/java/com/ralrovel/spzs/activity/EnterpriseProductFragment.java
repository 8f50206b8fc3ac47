/*
 * Fetches the enterprise's products when the view is created and shows them in a list. A tap opens
 * ProductInfoActivity with the tapped product. The request asks for page 1 with a size of 20,
 * using the UserId argument. The products field is shared between the network callback, which
 * fills it, and the click handler, which reads it.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.activity.index.BaseFragment;
import com.ralrovel.spzs.adapter.ProductListAdapter3;
import com.ralrovel.spzs.model.Product2;
import com.ralrovel.spzs.net.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 企业产品：该企业发布的产品，点击查看详情
 */
public class EnterpriseProductFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView = null;
    /**
     * Stays null until onSuccess. Rows only exist after the adapter is set in that same callback,
     * so a click always finds it filled.
     */
    private List<Product2> products = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_enterprise_list, container, false);
        listView = findView(view, R.id.listView);
        listView.setOnItemClickListener(this);
        loadProducts();
        return view;
    }

    private void loadProducts() {
        // The request body has the shape
        // {"Param":{"Type":"","Keywords":"","UserId":id,"page":1,"Size":20},"ClientInfo":"Android"}.
        JSONObject root = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            param.put("Type", "");
            param.put("Keywords", "");
            param.put("UserId", getArguments().getInt("UserId"));
            param.put("page", 1);
            param.put("Size", 20);
            root.put("Param", param);
            root.put("ClientInfo", "Android");
        } catch (JSONException e) {
            // If a put fails, the request is still sent with whatever fields were added before the
            // failure.
            e.printStackTrace();
        }
        HttpClient.getInstance().post("http://www.merchant-portal.example/Ashx/IWebService.ashx?method=ProductList", root,
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        // The adapter is built from this same list, so list positions match
                        // indexes into products.
                        products = Product2.parseList(json);
                        listView.setAdapter(new ProductListAdapter3(getActivity(), products));
                    }

                    @Override
                    public void onFailure(String error) {
                        // On failure the list stays empty and only a short toast shows the error.
                        showShortToast(error);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ProductInfoActivity.class);
        // The Product2 object is passed as an extra, so it must be Serializable or Parcelable for
        // this putExtra overload.
        intent.putExtra("SelectItem", products.get(position));
        startActivity(intent);
    }
}
