/*
 * Full-screen progress popup with a VideoProgressBar, a message and percentage text, shown
 * centered while the activity is dimmed to half opacity. The setters hand their view updates to
 * RunOnThreadSwitchUtils.onMainRun instead of touching the views directly. create must run first
 * to bind the views and the activity to the shared instance, and every kind of dismissal restores
 * the activity's opacity through the dismiss listener.
 */
package io.dcloud.uniplugin.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import io.dcloud.uniplugin.utils.RunOnThreadSwitchUtils;
import io.dcloud.uniplugin.view.VideoProgressBar;

import uni.dcloud.io.uniplugin_module.R;

public class PopupProgress extends BasePopup {

    private static PopupProgress instance;

    public static PopupProgress getInstance() {
        if (instance == null)
            instance = new PopupProgress();
        return instance;
    }

    private View decorView;
    private Activity mContext;
    private VideoProgressBar progressBar;
    private TextView tv_msg;
    private TextView tv_progress;

    public PopupProgress create(Activity mContext) {
        this.mContext = mContext;
        this.decorView = mContext.getWindow().getDecorView();

        View view = View.inflate(mContext, R.layout.item_pop_progress, null);
        progressBar = view.findViewById(R.id.progressBar);
        tv_msg = view.findViewById(R.id.tv_msg);
        tv_progress = view.findViewById(R.id.tv_progress);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With focus and outside touch off, taps do not close it. Only the inherited dismiss does.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(mContext, 1f);
            }
        });
        return this;
    }

    /**
     * The bar and the text are updated in the same runnable, so they change together. For example,
     * 75 sets the bar to 75 and the text to "75%". The value is not clamped here.
     */
    public void setProgress(int progress) {
        RunOnThreadSwitchUtils.getInstance().onMainRun(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
                tv_progress.setText(progress + "%");
            }
        });
    }

    /**
     * Updates only the bar's buffer value and leaves the percentage text unchanged.
     */
    public void setBufferProgress(int progress) {
        RunOnThreadSwitchUtils.getInstance().onMainRun(new Runnable() {
            @Override
            public void run() {
                progressBar.setBufferProgress(progress);
            }
        });
    }

    /**
     * Returns this so the call can be chained, as in setMsg(text).show(). Because the text change
     * goes through onMainRun, it may not yet be applied when the chained call runs.
     */
    public PopupProgress setMsg(String msg) {
        RunOnThreadSwitchUtils.getInstance().onMainRun(new Runnable() {
            @Override
            public void run() {
                tv_msg.setText(msg);
            }
        });
        return this;
    }

    @Override
    public void show() {
        try {
            // The dim is applied before the window appears. The dismiss listener set in create
            // undoes it.
            backgroundAlpha(mContext, 0.5f);
            popupWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
