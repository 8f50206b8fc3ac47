/*
 * Base for the app's screens. onCreate asks for runtime permissions, tints the status bar,
 * registers the screen in ActivityStack and prepares a loading dialog; the empty initViews,
 * initListeners, initData and onPermissionsGranted hooks are for subclasses to fill. The
 * permission flow goes from checkPermissions either straight to onPermissionsGranted or to a
 * request with code 0. That request's result arrives in onRequestPermissionsResult and ends in
 * onPermissionsGranted or in a dialog that leads to the app settings page. Dialogs are kept in
 * fields so they can be dismissed later.
 */
package com.ralrovel.spzs.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.StatusBarTintManager;
import com.ralrovel.spzs.util.PermissionChecker;
import com.ralrovel.spzs.view.LoadingDialog2;
import com.ralrovel.spzs.view.MessageDialog;
import com.ralrovel.spzs.view.TransparentDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * <p/>
 * Description: Activity基类
 */
public class BaseActivity extends Activity {

	/**
	 * Tag that subclasses pass to Logger in their onPause and onResume.
	 */
	public final String logTag = "Baidu Mobstat";

	/**
	 * Replaced by a new dialog on each showLoadingDialog or showProcessingDialog call, so
	 * dismissLoadingDialog only closes the most recent one.
	 */
	private LoadingDialog2 loadingDialog = null;
	/**
	 * Dialog opened last by showMessageDialog; dismissCurrentDialog closes it and clears this
	 * field.
	 */
	private Dialog currentDialog;
	/**
	 * 权限检查类
	 */
	public PermissionChecker permissionChecker;
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
		}
	};

	// 初始化控件和实例
	protected void initViews() {

	}

	// 初始化控件监听器
	protected void initListeners() {

	}

	//检查运行时权限，没有权限则去申请，如果有了权限直接进入之后的流程
	protected void checkPermissions(Bundle savedInstanceState){
		// If a subclass overrides getRequiredPermissions to return null, both the request and
		// onPermissionsGranted are skipped, and permissionChecker stays null.
		if(getRequiredPermissions() != null){
			permissionChecker = new PermissionChecker(this);
			boolean lacksPermissions = permissionChecker.lacksPermissions(getRequiredPermissions());
			if(lacksPermissions){
				//缺少权限则申请权限
				requestRuntimePermissions(getRequiredPermissions());
			}else{
				//如果所有权限都已经具有了，则进入之后的操作
				onPermissionsGranted();
			}
		}
	}

	//把onCreate中的findViewById调用封起来
	protected <T extends View> T findView(int id) {
		// The cast is unchecked, so a wrong target type fails with ClassCastException where the
		// caller assigns the result, not here.
		return (T) findViewById(id);
	}

	//初始化数据
	protected void initData() {

	}

	// Toast显示信息
	protected void showToast(String toastText) {
		Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
	}

	protected void openActivity(BaseActivity fromActivity, Class<?> toActivity) {
		Intent intent = new Intent(fromActivity, toActivity);
		startActivity(intent);
	}

	// Toast显示信息+显示时间
	protected void showLongToast(String toastText) {
		Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
	}

	protected void setupPullLabels(PullToRefreshListView listView) {
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载…");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载…");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在载入…");
	}


	// loading dialog
	// 弹出Loading Dialog
	protected void showLoadingDialog() {

		loadingDialog = new LoadingDialog2(this, R.style.loading_dialog);
		loadingDialog.setMessage("正在努力加载，请稍等……");
		// 弹出对话框
		loadingDialog.show();
	}

	// 取消Loding Dialog
	protected void dismissLoadingDialog() {
		// Does nothing when no dialog exists or it is already hidden, so callers may call it more
		// than once.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	// 弹出处理中Dialog
	protected void showProcessingDialog() {
		loadingDialog = new LoadingDialog2(this, R.style.loading_dialog);
		loadingDialog.setMessage("正在处理中，请稍候……");
		// 弹出对话框
		loadingDialog.show();
	}

	/**
	 * 显示对话框
	 *
	 * @param title        标题
	 * @param content      主要内容
	 * @param type         2：只显示提示文字的透明对话框；其他：交给MessageDialog的类型
	 * @param textBtnLeft  左边文字按钮
	 * @param textBtnRight 右边文字按钮
	 * @param listener     {@link MessageDialog.MessageDialogListener}事件监听
	 */
	public void showMessageDialog(String title,
	                              String content,
	                              int type,
	                              String textBtnLeft,
	                              String textBtnRight,
	                              MessageDialog.MessageDialogListener listener) {
		// Type 2 builds a borderless hint: a white 20sp label padded 60 by 20 pixels on a rounded
		// background. The dialog is shown first and its content is set afterwards. Title, button
		// texts and listener are ignored in this branch.
		if (type == 2) {
			currentDialog = new TransparentDialog(this, R.style.DialogTransparentStyle);
			currentDialog.show();

			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setBackgroundResource(R.drawable.shape_semicircle_hint);

			TextView tvHint = new TextView(this);
			tvHint.setText(content);
			tvHint.setTextSize(20);
			tvHint.setTextColor(Color.WHITE);
			tvHint.setPadding(60, 20, 60, 20);

			linearLayout.addView(tvHint);
			currentDialog.setContentView(linearLayout);
		} else {
			currentDialog = new MessageDialog(this, title, content, type);
			MessageDialog dialog = (MessageDialog) currentDialog;
			dialog.setListener(listener);
			// If show throws a RuntimeException it is only logged, and the button texts are still
			// applied.
			try {
				currentDialog.show();
			} catch (RuntimeException e) {
				Log.d("debug_msg", "Dialog没有有效的引用");
			}

			dialog.setButtonTexts(textBtnLeft, textBtnRight);
		}
	}


	/**
	 * 申请动态权限
	 */
	public void requestRuntimePermissions(String... permissions) {
		ActivityCompat.requestPermissions(this, permissions, 0);
	}

	/**
	 * 完成了所有的必要权限后执行操作
	 */
	public void onPermissionsGranted() {

	}

	/**
	 * 判断所有的权限是否被授予
	 */
	public boolean allPermissionsGranted(int[] grantResults) {
		// Returns true for an empty array, so a result with no entries counts as granted.
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}


	/**
	 * The default set is READ_PHONE_STATE alone; subclasses override this to ask for other
	 * permissions, or return null to skip the check.
	 */
	public String[] getRequiredPermissions() {
		return new String[]{
				Manifest.permission.READ_PHONE_STATE
		};
	}

	/**
	 * 权限申请的结果回调，需要再次判断所有的权限是否均被授予
	 *
	 * @param requestCode  请求码，0
	 * @param permissions  所有申请的权限的列表
	 * @param grantResults 所有权限的状态列表
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Any other request code, or any denied permission, goes to the else branch and shows the
		// settings dialog.
		if (requestCode == 0 && allPermissionsGranted(grantResults)) {
			permissionsGranted = true;
			onPermissionsGranted();
		} else {  // 否则弹窗提示用户可以去设置界面手动授予权限
			permissionsGranted = false;
			showPermissionDeniedDialog();
		}
	}
	private boolean permissionsGranted = true;

	public void showPermissionDeniedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("帮助");
		builder.setMessage("当前应用缺少必要权限。\n\n请点击\"设置\"-\"权限\"-打开所需权限。\n\n最后点击两次后退按钮，即可返回。");
		builder.setNegativeButton("暂不授权", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 打开app具体设置
				openAppSettings();
			}
		});
		// Not cancelable, so the user has to pick one of the two buttons to close it.
		builder.setCancelable(false);
		builder.show();
	}
	/**
	 * 跳转到系统app设置界面
	 */
	public void openAppSettings(){
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.parse("package:" + getPackageName());
		intent.setData(uri);
		startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs inside super.onCreate, before subclasses call setContentView, so when every
		// permission is already granted onPermissionsGranted runs before any views exist.
		checkPermissions(savedInstanceState);

		setupStatusBar();

		ActivityStack.getInstance().addActivity(this);

		loadingDialog = new LoadingDialog2(this, R.style.loading_dialog);
		loadingDialog.setOnDismissListener(dismissListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each destroyed screen clears the whole shared in-memory cache of ImageLoader, not just
		// its own images.
		ImageLoader.getInstance().clearMemoryCache();
	}

	public void setupStatusBar() {
		// On KitKat and newer the status bar is made translucent and tinted with main_red; older
		// versions keep the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// Translucent status bar
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			StatusBarTintManager tintManager = new StatusBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.main_red);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissLoadingDialog();
	}

	public void dismissCurrentDialog() {
		if (currentDialog != null) {
			try {
				currentDialog.dismiss();
			} catch (RuntimeException e) {
				Log.d("debug_msg", "Dialog没有有效的引用");
			}
			// The reference is cleared even if dismiss threw, so a second call does nothing.
			currentDialog = null;
		}
	}
}
