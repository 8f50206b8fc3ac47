/*
 * Builds the slide-in used when a filter popup opens: the view starts one full height of itself
 * above its place and moves down to it over 300 ms.
 */
package com.ralrovel.spzs.util;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 筛选弹窗的下拉动画
 */
public class AnimUtils {

    public static Animation getDropDownAnimation(Context context) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(300);
        return animation;
    }
}
