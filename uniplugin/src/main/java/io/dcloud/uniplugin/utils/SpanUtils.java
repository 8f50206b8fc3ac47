/*
 * Builds spannable text with one stretch recolored, using a color resource looked up through the
 * UniBox singleton's context; either the first match of a key or an explicit index range is
 * colored.
 */
package io.dcloud.uniplugin.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import io.dcloud.uniplugin.uni.UniBox;

public class SpanUtils {

    public static SpannableStringBuilder changeTextColor(String text, int colorRes, String key) {

        try {
            if (TextUtils.isEmpty(text)) {
                return SpannableStringBuilder.valueOf("");
            }
            if (TextUtils.isEmpty(key)) {
                return SpannableStringBuilder.valueOf(text);
            }

            // Only the first match is colored; for example, text "abcab" with key "ab" colors
            // indices 0 to 2.
            int s = text.indexOf(key);
            if (s < 0) {
                return SpannableStringBuilder.valueOf(text);
            }
            int e = s + key.length();


            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

            // With EXCLUSIVE_INCLUSIVE, text later inserted at the span's end takes the color, but
            // text inserted at its start does not.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(UniBox.getInstance().getContext().getResources().getColor(colorRes)), s, e, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            return spannableStringBuilder;

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Reached only after an exception, so the text comes back uncolored.
        return SpannableStringBuilder.valueOf(text);
    }

    public static SpannableStringBuilder changeTextColor(String text, int colorRes, int s, int e) {

        try {

            if (TextUtils.isEmpty(text)) {
                return SpannableStringBuilder.valueOf("");
            }

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);

            // Indices outside the text, or s greater than e, make setSpan throw; the catch then
            // returns plain text.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(UniBox.getInstance().getContext().getResources().getColor(colorRes)), s, e, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            return spannableStringBuilder;

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return SpannableStringBuilder.valueOf(text);
    }
}
