/*
 * Confirmation dialog asking the user to spend a fixed 30 gold coins to view agent details.
 */
package com.ralrovel.spzs.view;

import android.content.Context;
import android.view.View;

import com.ralrovel.spzs.model.UserInfo;

/**
 * 支付金信币查看代理信息的提示框
 */
public class ChargeDialog extends ConfirmDialog {

	/**
	 * 查看一条代理信息需要的金信币
	 */
	private static final int GOLD_NUM = 30;

	private ChargeListener chargeListener = null;

	public ChargeDialog(Context context, int theme, UserInfo userInfo) {
		super(context, theme);
		setTitleText("查看代理信息");
		setMessageText("查看该代理信息需要支付" + GOLD_NUM + "个金信币~\n确认支付？");
	}

	public void setChargeListener(ChargeListener listener) {
		chargeListener = listener;
	}

	@Override
	public void onClick(View view) {
		// On confirm with a listener set, both callbacks receive 30 in turn and the dialog stays
		// open; any other click, or confirm with no listener, only dismisses.
		if (view == confirmButton && chargeListener != null) {
			chargeListener.onCharge(GOLD_NUM);
			chargeListener.onChargeSelected(GOLD_NUM);
		} else {
			dismiss();
		}
	}

	/**
	 * 确认支付监听器
	 */
	public interface ChargeListener {
		/**
		 * Both methods default to no-ops, so an implementation overrides only the one it needs.
		 */
		default void onCharge(int goldNum) {
		}

		default void onChargeSelected(int goldNum) {
		}
	}
}
