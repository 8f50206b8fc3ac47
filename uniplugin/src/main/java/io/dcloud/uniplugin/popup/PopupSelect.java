/*
 * Bottom sheet that lists label results in a RecyclerView for picking one. A tap goes straight
 * through MyPopSelectAdapter to the listener passed into create, and nothing here closes the sheet
 * on selection. Each create call rebuilds the window and adapter on the shared instance, and show
 * dims the activity to half opacity until the sheet is dismissed.
 */
package io.dcloud.uniplugin.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.dcloud.uniplugin.bean.LabelResult;
import io.dcloud.uniplugin.utils.DensityUtils;

import java.util.List;

import uni.dcloud.io.uniplugin_module.R;

public class PopupSelect extends BasePopup {

    private static PopupSelect instance;

    public static PopupSelect getInstance() {
        if (instance == null)
            instance = new PopupSelect();
        return instance;
    }

    private Activity mContext;

    private RecyclerView rl;

    public PopupSelect create(Activity mContext, List<LabelResult.ResultDTO> list, MyPopSelectAdapter.OnItemClickListener listener) {
        this.mContext = mContext;
        View view = View.inflate(mContext, R.layout.item_pop_select, null);

        rl = view.findViewById(R.id.rl);
        rl.setLayoutManager(new LinearLayoutManager(mContext));
        MyPopSelectAdapter adapter = new MyPopSelectAdapter(mContext, list);
        rl.setAdapter(adapter);
        // A null or empty list keeps the height from the layout file.
        if (list != null && list.size() > 0) {
            // 55dp per item, capped at 300dp
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl.getLayoutParams();
            // 55 dp per row, capped at 300 dp. For example, 4 items give 220 dp, while 7 items
            // give 385 dp, which is capped to 300 dp, so about 5.5 rows are visible and the rest
            // scroll.
            int height = list.size() * 55;
            params.height = DensityUtils.dp2px(mContext, height > 300 ? 300 : height);
            rl.setLayoutParams(params);
        }

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.pop_anim_chose_map);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores full opacity after any dismissal, undoing the dim from show.
                backgroundAlpha(mContext, 1f);
            }
        });

        // The adapter reads the listener at click time, so attaching it last still covers every
        // row.
        adapter.setOnItemClickListener(listener);
        return this;
    }

    @Override
    public void show() {
        try {
            backgroundAlpha(mContext, 0.5f);
            popupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
