/*
 * Receives SMS broadcasts and passes to a listener the body of each message part whose sender
 * address ends with the configured number. The class neither registers itself nor extracts a code;
 * both are left to its user.
 */
package com.ralrovel.spzs.localfunc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * 接收指定号码发来的验证码短信
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    public interface OnSmsCodeListener {
        /**
         * @param messageBody 短信内容
         */
        void onSmsCode(String messageBody);
    }

    private String sender;
    private OnSmsCodeListener listener;

    public SMSBroadcastReceiver(String sender) {
        this.sender = sender;
    }

    public void setOnSmsCodeListener(OnSmsCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getMessagesFromIntent turns each PDU into a message, so a long SMS arrives as several
        // parts and each part is reported on its own.
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            String address = message.getOriginatingAddress();
            // A suffix match lets an address with a country prefix match. For example, a sender of
            // "10690" matches "+8610690". With no listener set, every message is dropped.
            if (listener != null && address != null && address.endsWith(sender)) {
                listener.onSmsCode(message.getMessageBody());
            }
        }
    }
}
