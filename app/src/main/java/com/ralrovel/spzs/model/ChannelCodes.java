/*
 * Loads the sales channel names from resources and converts a set of channel names into
 * comma-joined numeric codes, where each code is the name's index in the array plus one.
 */
package com.ralrovel.spzs.model;

import android.content.Context;

import com.ralrovel.spzs.R;

/**
 * 销售渠道名称与代码（R.array.sales_channel，代码为序号+1）
 */
public class ChannelCodes {

    private String[] names;

    /**
     * encode reads names, so it needs an instance returned by load.
     */
    public static ChannelCodes load(Context context) {
        ChannelCodes codes = new ChannelCodes();
        codes.names = context.getResources().getStringArray(R.array.sales_channel);
        return codes;
    }

    /**
     * 渠道名称转为逗号分隔的渠道代码
     */
    public static String encode(ChannelCodes codes, String[] channels) {
        StringBuilder result = new StringBuilder();
        for (String channel : channels) {
            for (int i = 0; i < codes.names.length; i++) {
                // Input names are trimmed before comparison. For example, names ["A","B","C"] with
                // channels [" C","A"] give "3,1": the output follows the input order and unknown
                // names are skipped.
                if (codes.names[i].equals(channel.trim())) {
                    result.append(result.length() > 0 ? "," : "").append(i + 1);
                }
            }
        }
        return result.toString();
    }
}
