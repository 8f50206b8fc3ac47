/*
 * Adapter for a fixed strip of video thumbnails. The slot count is set at construction and the
 * slots start empty; addBitmap fills them one at a time and refreshes only that cell. Each cell is
 * a tenth of the display wide, so ten fill one screen.
 */
package io.dcloud.uniplugin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.uniplugin.utils.DensityUtils;

/**
 * 视频缩略图，一屏10张
 */
public class MyRlVideoPageAdapter extends RecyclerView.Adapter<MyRlVideoPageAdapter.ViewHolder> {
    private final Context mContext;
    private final Bitmap[] bitmaps;

    public MyRlVideoPageAdapter(Context context, int frame) {
        mContext = context;
        // Every slot is null until addBitmap fills it, and a null slot binds as an empty
        // ImageView.
        bitmaps = new Bitmap[frame];
    }

    public void addBitmap(int index, Bitmap bitmap) {
        // index must lie in 0..frame-1, else ArrayIndexOutOfBoundsException is thrown.
        bitmaps[index] = bitmap;
        notifyItemChanged(index);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView iv = new ImageView(mContext);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // On a 1080-px-wide display each cell is 108 px wide, and its height follows the
        // RecyclerView.
        iv.setLayoutParams(new ViewGroup.LayoutParams(DensityUtils.getDisplayWidth() / 10, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewHolder(iv);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(bitmaps[position]);
    }

    @Override
    public int getItemCount() {
        return bitmaps.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
