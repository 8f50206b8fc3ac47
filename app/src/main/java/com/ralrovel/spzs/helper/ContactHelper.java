/*
 * Opens a QQ chat with the given number through a custom-scheme VIEW intent. If no installed app
 * handles the intent, a short toast asks the user to install QQ.
 */
package com.ralrovel.spzs.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 联系在线客服（QQ）
 */
public class ContactHelper {

    private Context context;

    public ContactHelper(Context context) {
        this.context = context;
    }

    public void startChat(String qq) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "请先安装QQ", Toast.LENGTH_SHORT).show();
        }
    }
}
