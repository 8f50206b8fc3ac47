/*
 * Dialog with a 24-hour time picker that sets a daily alarm. Confirming schedules a repeating
 * RTC_WAKEUP alarm at the chosen time, saves the time as HH:mm under remindTime, tells the
 * listener and closes. remindIntent builds the PendingIntent that opens the owner context's own
 * class. Its request code and intent are fixed, so a later call gives a matching PendingIntent
 * that can cancel the alarm.
 */
package com.ralrovel.spzs.view;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TimePicker;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.util.PreferenceUtil;

import java.util.Calendar;
import java.util.Locale;

/**
 * 签到提醒时间对话框：选定时间后每天在该时间提醒签到
 */
public class LoadingDialog extends Dialog {

	private TimePicker timePicker = null;
	private OnRemindSetListener listener = null;
	private Context owner = null;

	public LoadingDialog(Context context, int theme, OnRemindSetListener listener) {
		super(context, theme);
		this.listener = listener;
		// owner is the context passed in, kept because its class decides which screen the alarm
		// opens.
		this.owner = context;
		setContentView(R.layout.dialog_remind);
		timePicker = (TimePicker) findViewById(R.id.tpRemind);
		timePicker.setIs24HourView(true);
		findViewById(R.id.btnRemindConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TimePicker.getHour and getMinute need API 23 or later.
				setRemind(timePicker.getHour(), timePicker.getMinute());
			}
		});
	}

	private void setRemind(int hour, int minute) {
		Context context = getContext();
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		// Seconds are set to 0, so picking the current minute already lies in the past. At 09:30,
		// choosing 08:00 or 09:30 gives tomorrow, and choosing 10:00 gives today.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DATE, 1);
		}
		PendingIntent pendingIntent = remindIntent(owner);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm repeats every INTERVAL_DAY from the first time; since API 19 the platform
		// treats repeating alarms as inexact and may shift them slightly.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent);
		// Zero-padded: hour 8 and minute 5 are saved and reported as "08:05".
		String time = String.format(Locale.CHINA, "%02d:%02d", hour, minute);
		PreferenceUtil.put(context, "Preferences", "remindTime", time);
		// The listener gets the same PendingIntent that was scheduled, so it holds what it needs
		// to cancel the alarm.
		listener.onRemindSet(pendingIntent, time);
		dismiss();
	}

	/**
	 * 提醒时打开签到页面（activity 为签到页面）；取消提醒用同一个意图
	 */
	public static PendingIntent remindIntent(Context activity) {
		// Request code 0 and an intent for the caller's own class make every call for the same
		// class match the scheduled PendingIntent. FLAG_IMMUTABLE is required when targeting
		// Android 12 or later.
		return PendingIntent.getActivity(activity, 0, new Intent(activity, activity.getClass()),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * 提醒设置完成监听器
	 */
	public interface OnRemindSetListener {
		void onRemindSet(PendingIntent pendingIntent, String time);
	}
}
