/*
 * InputFilter that keeps only those typed or pasted characters which, each on its own, fully match
 * the given regex.
 */
package io.dcloud.uniplugin.callback;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 只允许输入符合正则的字符，其余的去掉
 */
public class LimitInputFilter implements InputFilter {
    private final String regex;

    public LimitInputFilter(String regex) {
        this.regex = regex;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            // Each character is tested as a one-character string and matches needs a full match,
            // so the regex must describe a single character, e.g. [0-9].
            if (String.valueOf(source.charAt(i)).matches(regex)) {
                sb.append(source.charAt(i));
            }
        }
        // null accepts the input unchanged; otherwise the kept characters replace it, e.g. typing
        // a1 with [0-9] inserts 1.
        return sb.length() == end - start ? null : sb;
    }
}
