/*
 * Share dialog with two buttons that both send the same plain-text ACTION_SEND intent: one through
 * the system chooser, the other directly to the Weibo app, or a toast when that app is absent. The
 * constructor also builds a Weibo SDK API holder in the public weiboShareHelper field.
 */
package com.ralrovel.spzs.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.ralrovel.spzs.R;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 分享应用的对话框：分享到新浪微博，或通过短信等其他应用分享
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	/**
	 * 微博开放平台的AppKey
	 */
	private static final String WEIBO_APP_KEY = "0";

	private static final String SHARE_TEXT = "我正在使用【食品招商】，找代理、找项目、看资讯，快来一起用吧！";

	/**
	 * 微博分享，分享结果由所在Activity的onNewIntent交给它处理
	 */
	public WeiboShareHelper weiboShareHelper = null;

	public ShareDialog(Context context) {
		super(context, R.style.loading_dialog);
		weiboShareHelper = new WeiboShareHelper(context);
		setContentView(R.layout.dialog_share);
		findViewById(R.id.btnShareWeibo).setOnClickListener(this);
		findViewById(R.id.btnShareOther).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Closed first for either button, including the case where only a toast follows.
		dismiss();
		Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);
		// Any view other than btnShareOther takes the Weibo branch.
		if (view.getId() == R.id.btnShareOther) {
			getContext().startActivity(Intent.createChooser(intent, "分享到"));
		} else if (intent.setPackage("com.sina.weibo").resolveActivity(getContext().getPackageManager()) != null) {
			getContext().startActivity(intent);
		} else {
			Toast.makeText(getContext(), "您还没有安装新浪微博客户端", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 微博分享接口的持有者
	 */
	public static class WeiboShareHelper {

		public IWeiboShareAPI mWeiboShareAPI = null;

		WeiboShareHelper(Context context) {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, WEIBO_APP_KEY);
		}
	}
}
