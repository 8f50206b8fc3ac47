/*
 * Bottom sheet with three actions. The tv_reset tap goes to the host BaseActivity's own click
 * handler, tv_out closes the sheet and finishes the activity, and tv_cancel only closes the sheet.
 * A single shared instance is reused, and create must run with the current activity before show,
 * because show and onClick use the activity stored there.
 */
package io.dcloud.uniplugin.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import io.dcloud.uniplugin.activity.BaseActivity;

import uni.dcloud.io.uniplugin_module.R;

public class PopupCamOut extends BasePopup {

    /**
     * Created lazily without synchronization. It keeps the last activity passed to create until
     * create is called again.
     */
    private static PopupCamOut instance;

    public static PopupCamOut getInstance() {
        if (instance == null)
            instance = new PopupCamOut();
        return instance;
    }

    private Activity mContext;

    public PopupCamOut create(BaseActivity mContext) {
        this.mContext = mContext;
        View view = View.inflate(mContext, R.layout.item_pop_cam_out, null);
        // The activity itself is the listener here, so the reset tap is handled there and not by
        // onClick below.
        view.findViewById(R.id.tv_reset).setOnClickListener(mContext);
        view.findViewById(R.id.tv_out).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable, so taps outside the sheet
        // close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.pop_anim_chose_map);
        // Restores full opacity after every kind of dismissal, including outside taps and the back
        // key, which undoes the 0.5 dim set in show.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(mContext, 1f);
            }
        });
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

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_out) {
            // Dismissing first runs the listener that restores opacity before the activity
            // finishes.
            dismiss();
            mContext.finish();
        } else if (view.getId() == R.id.tv_cancel) {
            dismiss();
        }
    }

}
