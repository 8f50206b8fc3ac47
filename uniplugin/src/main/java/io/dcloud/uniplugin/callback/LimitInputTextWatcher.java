/*
 * Text watcher that cuts an EditText down to max characters, shows msg as a toast when it cuts,
 * and writes the length as count/max into tvCount.
 */
package io.dcloud.uniplugin.callback;

import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

import io.dcloud.uniplugin.utils.ToastUtils;

/**
 * 限制输入字数，显示已输入字数
 */
public class LimitInputTextWatcher extends TextWatcherCallBack {
    private final EditText et;
    private final TextView tvCount;
    private final int max;
    private final String msg;

    public LimitInputTextWatcher(EditText et, TextView tvCount, int max, String msg) {
        this.et = et;
        this.tvCount = tvCount;
        this.max = max;
        this.msg = msg;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > max) {
            // Deleting inside afterTextChanged calls this watcher again; that second pass finds
            // length equal to max and only updates the count.
            s.delete(max, s.length());
            ToastUtils.showToast(et.getContext(), msg);
        }
        // e.g. 12 characters with max 50 shows 12/50.
        tvCount.setText(s.length() + "/" + max);
    }
}
