/*
 * Shows label results in a RecyclerView, one row per entry with its label name. A tapped row's
 * entry is passed to the listener given to setOnItemClickListener, if one is set. The list is held
 * by reference, not copied.
 */
package io.dcloud.uniplugin.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.uniplugin.bean.LabelResult;

import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

public class MyPopSelectAdapter extends RecyclerView.Adapter<MyPopSelectAdapter.ViewHolder> {

    private Context mContext;
    private List<LabelResult.ResultDTO> data;

    private OnItemClickListener clickListener;

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public MyPopSelectAdapter(Context context, List<LabelResult.ResultDTO> labels) {
        mContext = context;
        data = labels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout params of the row's root element in the XML
        // are not applied.
        View view = View.inflate(mContext, R.layout.item_pop_rl_select, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // A new click listener is attached on every bind and captures the position of that bind.
        // clickListener is read at click time, so a listener set after binding still receives
        // clicks. Any exception, such as an index outside the list, is printed and the row is left
        // as it was.
        try {
            holder.tv_msg.setText(data.get(position).getLabelName());
            holder.ll_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(data.get(position));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must be non-null, because its size is read directly
        // here.
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_msg;
        LinearLayout ll_all;

        public ViewHolder(View itemView) {
            super(itemView);

            // ll_all is the row container that takes the tap, and tv_msg shows the label name.
            ll_all = itemView.findViewById(R.id.ll_all);
            tv_msg = itemView.findViewById(R.id.tv_msg);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(LabelResult.ResultDTO data);
    }


}
