/*
 * Shows a confirm-style AlertDialog built from a custom layout, with optional title, confirm and
 * cancel buttons, and reports which button was tapped through a boolean callback.
 */
package io.dcloud.uniplugin.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import uni.dcloud.io.uniplugin_module.R;

public class DialogUtils {

    /**
     * Receives true for the confirm button and false for the cancel button. Dismissing by back
     * press or an outside tap calls neither.
     */
    public interface CallBack {
        void onClickListener(boolean isOk);
    }

    /**
     * Passing an empty or null submit or cancel text hides that button. For example, submit "OK"
     * with cancel "" gives a single-button dialog with no divider. Any exception, such as the
     * Activity's window being gone, is printed and no dialog appears.
     */
    public static void showDialog(Activity mActivity, String title, String content, String submit, String cancel
            , boolean cancelable, CallBack cb) {
        try {
            View inflate = View.inflate(mActivity, R.layout.item_pop_msg2, null);
            AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setView(inflate).create();
            alertDialog.setCancelable(cancelable);
            // The same flag controls both back-press and outside-tap dismissal.
            alertDialog.setCanceledOnTouchOutside(cancelable);
            TextView tvYes = inflate.findViewById(R.id.tv_yes);
            TextView tvNo = inflate.findViewById(R.id.tv_no);
            TextView tvTitle = inflate.findViewById(R.id.tv_title);
            TextView tvContent = inflate.findViewById(R.id.tv_msg);
            tvYes.setVisibility(TextUtils.isEmpty(submit) ? View.GONE : View.VISIBLE);
            tvNo.setVisibility(TextUtils.isEmpty(cancel) ? View.GONE : View.VISIBLE);
            View vLine = inflate.findViewById(R.id.v_line);
            // The divider between the buttons is shown only when both buttons are visible.
            vLine.setVisibility(TextUtils.isEmpty(submit) || TextUtils.isEmpty(cancel) ? View.GONE : View.VISIBLE);
            if (TextUtils.isEmpty(title)) tvTitle.setVisibility(View.GONE);
            else tvTitle.setText(title);
            tvContent.setText(content);
            tvYes.setText(submit);
            tvNo.setText(cancel);
            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before calling back, so the callback can safely open another
                    // dialog.
                    alertDialog.dismiss();
                    if (cb != null) cb.onClickListener(true);
                }
            });
            tvNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    if (cb != null) cb.onClickListener(false);
                }
            });
            Window dialogWindow = alertDialog.getWindow();
            // A transparent window background lets the inflated layout's own background and shape
            // show, instead of the default dialog frame.
            if (dialogWindow != null)
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
