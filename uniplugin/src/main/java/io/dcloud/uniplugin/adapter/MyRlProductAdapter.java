/*
 * RecyclerView adapter for the product picker. setData replaces and addData appends
 * SelectProductResult items, and each item is bound to a row with title, specification and a
 * Glide-loaded image. Row clicks report the holder's current position to an optional listener,
 * which can turn it back into the item with getItem.
 */
package io.dcloud.uniplugin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.dcloud.uniplugin.bean.SelectProductResult;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

public class MyRlProductAdapter extends RecyclerView.Adapter<MyRlProductAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Holds its own list: addAll copies the elements in, so callers may reuse or change the lists
     * they pass.
     */
    private final List<SelectProductResult.ResultDTO> data = new ArrayList<>();
    private OnItemClickListener clickListener;

    public MyRlProductAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setData(List<SelectProductResult.ResultDTO> list) {
        data.clear();
        // addData does the only refresh, so a replace redraws once; a null list leaves the adapter
        // empty.
        addData(list);
    }

    public void addData(List<SelectProductResult.ResultDTO> list) {
        // A null list adds nothing, but the refresh below still runs.
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public SelectProductResult.ResultDTO getItem(int position) {
        return data.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout_* params on the XML root of item_rl_product are
        // not applied.
        return new ViewHolder(View.inflate(mContext, R.layout.item_rl_product, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SelectProductResult.ResultDTO dto = data.get(position);
        holder.tv_title.setText(dto.getTitle());
        // An empty or null specification gives blank text rather than a bare 规格： label.
        holder.tv_msg.setText(TextUtils.isEmpty(dto.getParam()) ? "" : "规格：" + dto.getParam());
        Glide.with(mContext).load(dto.getImgUrl()).into(holder.iv_img);
        // A new listener is set on each bind. It reads getAdapterPosition at click time instead of
        // the bound position, which can be stale after inserts or removals; it returns -1
        // (NO_POSITION) for a row that is being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_img;
        TextView tv_title;
        TextView tv_msg;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_img = itemView.findViewById(R.id.iv_img);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_msg = itemView.findViewById(R.id.tv_msg);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
