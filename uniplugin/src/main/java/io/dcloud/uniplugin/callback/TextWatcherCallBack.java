/*
 * TextWatcher whose before and on-change methods are empty, so subclasses such as
 * LimitInputTextWatcher only implement afterTextChanged.
 */
package io.dcloud.uniplugin.callback;

import android.text.TextWatcher;

/**
 * 只需实现afterTextChanged的TextWatcher
 */
public abstract class TextWatcherCallBack implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
