/*
 * Collects a product listing through a form and posts it to the server's SAVEPRODUCT method. Some
 * values travel as view tags rather than fields: the uploaded photo reference on headerImageView,
 * the type code on productTypeView and the channel codes on salesChannelView. Each is set by an
 * upload or dialog callback and read back by submitProduct. A photo goes from the camera or
 * gallery intent through onActivityResult into uploadImage, and network replies reach the screen
 * through handler. onCreate must run bindViews before initData and initPhotoDialog, since both use
 * the fields bindViews fills.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.model.ChannelCodes;
import com.ralrovel.spzs.model.InvestmentProduct;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.StoragePaths;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.util.PreferenceUtil;
import com.ralrovel.spzs.view.PhotoSelectDialog;
import com.ralrovel.spzs.view.PickerCallbacks;
import com.ralrovel.spzs.view.ProductTypeDialog;
import com.ralrovel.spzs.view.ChannelPickerDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品发布页面
 */
public class ProductPublishActivity extends BaseActivity implements OnClickListener {
	
	private TextView productTypeView; // 产品分类
	private TextView salesChannelView;// 销售渠道

	private EditText nameEdit;          // 产品名称
	private EditText standardEdit;      // 产品规格
	private EditText describeEdit;      // 产品描述
	private EditText addressEdit;       // 详细地址
	private EditText unitEdit;          // 单位名称
	private EditText faxEdit;           // 传真
	private EditText emailEdit;         // 企业邮箱
	private EditText linkmanEdit;       // 联系人
	private EditText phoneEdit;         // 手机号
	private EditText urlEdit;           // 公司网址
	private EditText postcodeEdit;      // 邮政编码

	private ImageView headerImageView;  // 拍照返回的图片
	private Button submitButton;        // 提交

	private ProductTypeDialog productTypeDialog;    // 产品分类对话框
	private ChannelPickerDialog salesChannelDialog; // 销售渠道对话框
	private PhotoSelectDialog photoSelectDialog;    // 拍照对话框

	private String photoFileName;
	private String photoPath;
	private String imagePath;
	
	/**
	 * Message codes for handler; obj carries the toast text.
	 */
	private final int WHAT_SUCCESS = 0;             // 提交成功
	private final int WHAT_FAILURE = 1;             // 提交失败
	/**
	 * Built with the activity, so it runs messages on the main thread. Network callbacks send here
	 * to dismiss the loading dialog, show obj as a toast, and finish the screen only on
	 * WHAT_SUCCESS.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			dismissLoadingDialog();
			if (msg.obj != null)
				showToast(msg.obj.toString());
			switch (msg.what) {
			case WHAT_SUCCESS:
				ProductPublishActivity.this.finish();
				break;
			case WHAT_FAILURE:
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Uploads a single file. On success it previews the local image from imagePath and stores the
	 * first returned entry as the image view's tag, which submitProduct requires and sends as
	 * ProcPic. Both callers set imagePath to the same path first, and posting to handler moves
	 * this UI work to the main thread.
	 */
	private void uploadImage(String path) {
		showLoadingDialog();
		List<String> list = new ArrayList<>();
		list.add(path);
		PreferenceUtil.uploadFiles(list, new PreferenceUtil.UploadCallback() {

					@Override
					public void onSuccess(final List<String> list) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								dismissLoadingDialog();
								Glide.with(ProductPublishActivity.this).load(imagePath)
										.into(headerImageView);
								headerImageView.setTag(list.get(0));
							}
						});
					}
				});
	}
	
	// 获得控件，绑定监听事件
	private void bindViews() {

		findView(R.id.ivReturn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProductPublishActivity.this.finish();
			}
		});
		
		((TextView) findView(R.id.tvTitle)).setText("发布招商产品");
		
		productTypeView = ((TextView) findView(R.id.tv_product_type));
		salesChannelView = ((TextView) findView(R.id.tv_sales_channel));

		nameEdit = ((EditText) findView(R.id.et_name));
		standardEdit = ((EditText) findView(R.id.et_standard));
		describeEdit = ((EditText) findView(R.id.et_describe));
		addressEdit = ((EditText) findView(R.id.et_address));
		unitEdit = ((EditText) findView(R.id.et_unit));
		faxEdit = ((EditText) findView(R.id.et_fax));
		emailEdit = ((EditText) findView(R.id.et_email));
		linkmanEdit = ((EditText) findView(R.id.et_linkman));
		phoneEdit = ((EditText) findView(R.id.et_phone));
		urlEdit = ((EditText) findView(R.id.et_url));
		postcodeEdit = ((EditText) findView(R.id.et_postcode));

		headerImageView = ((ImageView) findView(R.id.iv_header));

		submitButton = ((Button) findView(R.id.btn_submit));

		findView(R.id.linear_product_type).setOnClickListener(this);       // 点击产品分类对话框
		findView(R.id.linear_sales_channel).setOnClickListener(this);      // 点击销售渠道对话框
		submitButton.setOnClickListener(this);                                 // 点击提交
		headerImageView.setOnClickListener(this);                              // 点击选择图片

		// The name callback fills the visible text and the code listener fills the tag;
		// submitProduct checks only the tag.
		productTypeDialog = new ProductTypeDialog(this, R.style.MyDialogStyle,      // 产品分类对话框
				new PickerCallbacks.ItemSelectListener() {

					@Override
					public void onItemSelected(String typeName) {
						productTypeView.setText(typeName);
					}
				});

		productTypeDialog.setProductTypeListener(new ProductTypeDialog.ProductTypeListener() {

			@Override
			public void onProductTypeSelected(String typeCode) {
				productTypeView.setTag(typeCode);
			}
		});

		salesChannelDialog = new ChannelPickerDialog(this,           // 销售渠道对话框
				R.style.MyDialogStyle, new PickerCallbacks.ItemSelectListener() {

					@Override
					public void onItemSelected(String channelNames) {
						// channelNames is expected in a list's string form. The first and last
						// characters are dropped and the rest split on ", ", so "[A, B]" shows "A,
						// B" and yields names A and B. It must be at least two characters long or
						// substring throws.
						salesChannelView.setText(channelNames.substring(1, channelNames.length() - 1));
						// 分销渠道名称
						String[] channels = channelNames.substring(1,channelNames.length() - 1).split(", ");
						for (String name : channels) {
							Logger.log("------>", name);
						}
						// 分销渠道代码
						salesChannelView.setTag(ChannelCodes.encode(ChannelCodes.load(ProductPublishActivity.this),channels));

					}
				});
	}

	// 提交产品
	private void submitProduct() {
		// 照片URL(必填)
		if (headerImageView.getTag() == null || TextUtils.isEmpty(headerImageView.getTag().toString())) {
			showToast("请添加照片");
			return;
		}
		// Required fields are checked one at a time in screen order. The first empty one shows its
		// toast and stops the submit, so nothing is sent until all pass. The photo tag exists only
		// after a successful upload.
		String photoUrl = headerImageView.getTag().toString();
		
		// 产品名称(必填)
		String productName = nameEdit.getText().toString();
		if (TextUtils.isEmpty(productName)) {
			showToast("产品名称不能为空");
			return;
		}
		
		// 产品规格(必填)
		String productSpecification = standardEdit.getText().toString();
		if (TextUtils.isEmpty(productSpecification)) {
			showToast("产品规格不能为空");
			return;
		}
		
		// 产品分类(必填)
		if (productTypeView.getTag() == null
				|| TextUtils.isEmpty(productTypeView.getTag().toString())) {
			showToast("请选择产品的分类");
			return;
		}
		// The tag holds the code from ProductTypeListener, not the shown name.
		String productType = productTypeView.getTag().toString();
		
		// 销售渠道(必填)
		if (salesChannelView.getTag() == null
				|| TextUtils.isEmpty(salesChannelView.getTag().toString())) {
			showToast("请选择销售渠道");
			return;
		}
		String salesChannel = salesChannelView.getTag().toString();
		
		// 产品描述(必填)
		String productDescription = describeEdit.getText().toString();
		if (TextUtils.isEmpty(productDescription)) {
			showToast("请描述产品");
			return;
		}

		// 详细地址(必填)
		String address = addressEdit.getText().toString();
		if (TextUtils.isEmpty(address)) {
			showToast("详细地址不能为空");
			return;
		}
		
		// 企业名称(必填)
		String companyName = unitEdit.getText().toString();
		if (TextUtils.isEmpty(companyName)) {
			showToast("企业名称不能为空");
			return;
		}
		
		// 联系人(必填)
		String linkman = linkmanEdit.getText().toString();
		if (TextUtils.isEmpty(linkman)) {
			showToast("联系人不能为空");
			return;
		}
		
		// 手机号(必填)
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone) ) {
			showToast("手机号不能为空");
			return;
		}
		
		// 产品名称
		if (TextUtils.isEmpty(productName)) {
			showToast("产品名称不能为空");
			return;
		}
		
		// 保存产品
		showLoadingDialog();
		// Fax, postcode, website and email are optional and sent as typed, possibly empty. The
		// phone field goes under Phone, and Mobile is always sent empty.
		HashMap<String, String> param = new HashMap<>();
		
		param.put("UserId", String.valueOf(UserInfo.load(ProductPublishActivity.this).getUserId()));// 用户ID
		param.put("ProcTitle", productName);              // 产品名称
		param.put("ProcPic", photoUrl);                   // 产品照片
		param.put("ProcDesc", productDescription);        // 产品描述

		param.put("LinkMan", linkman);                    // 联系人
		param.put("CompanyName", companyName);            // 企业名称
		param.put("Phone", phone);                        // 联系电话
		param.put("Mobile", "");                          // 手机号
		param.put("Fax", faxEdit.getText().toString());   // 传真
		param.put("Address", address);                    // 详细地址(必填)
		param.put("PostNumber", postcodeEdit.getText().toString());// 邮政编码
		param.put("Companynet", urlEdit.getText().toString());     // 公司网址
		param.put("Email", emailEdit.getText().toString());        // 企业邮箱
		param.put("Params", productSpecification);                 // 产品规格
		param.put("SalesChannel", salesChannel);                   // 销售渠道
		param.put("TypeList", productType);                        // 产品分类

		JSONObject json = new JSONObject();
		JSONObject args = new JSONObject();
		try {
			Set<String> keys = param.keySet();
			// Copies the map into the Param object; key order does not matter in a JSON object.
			for (String k : keys) {
				args.put(k, param.get(k));
			}
			json.put("Param", args);
			json.put("ClientInfo", "Android");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpClient.getInstance().post(
				"https://www.shop-service.example/Ashx/IWebService.ashx?method=SAVEPRODUCT", json,new HttpClient.ResponseCallback() {

					@Override
					public void onFailure(String errMsg) {
						Logger.log("errormsg", errMsg);
						// An empty error message is replaced with a default so the toast is never
						// blank.
						if (TextUtils.isEmpty(errMsg)) {
							errMsg = "发布失败";
						}
						Message msg = handler.obtainMessage();
						msg.what = WHAT_FAILURE;
						msg.obj = errMsg;
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(JSONObject response) {
						Message msg = handler.obtainMessage();
						// Success means Code equals 1. Any other code, including a missing one
						// (optInt gives 0), is shown as a failure using the server's Message, or a
						// default text when that is empty.
						int code = response.optInt("Code");
						String message = response.optString("Message");
						if (TextUtils.isEmpty(message)) {
							message = "发布失败";
						}
						if (code == 1) {
							msg.what = WHAT_SUCCESS;
							msg.obj = "发布成功";
							handler.sendMessage(msg);
						} else {
							msg.what = WHAT_FAILURE;
							msg.obj = message;
							handler.sendMessage(msg);
						}
					}
				});

	}

	// 初始化选择图片的对话框
	private void initPhotoDialog() {
		View photoDialog = LayoutInflater.from(this).inflate(
				R.layout.dialog_bottom_select_photo, null);
		photoDialog.findViewById(R.id.take_photo_button).setOnClickListener(new OnClickListener() {      // 拍照
					@Override
					public void onClick(View v) {
						String sdStatus = Environment.getExternalStorageState();
						// The camera starts only when external storage is mounted. The dialog
						// closes either way, so without storage the tap does nothing visible.
						if (sdStatus != null && sdStatus.equals(Environment.MEDIA_MOUNTED)) {

							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							String timeStamp = new SimpleDateFormat(
									"yyyyMMddHHmmssSSS").format(new Date());
							// The name joins the loaded UserInfo's string form, a prefix and a
							// timestamp down to milliseconds, so successive shots get distinct
							// names.
							photoFileName = UserInfo.load(ProductPublishActivity.this) + "headimg_"+ timeStamp + ".png";
							photoPath = StoragePaths.imageDir + photoFileName;
							imagePath = StoragePaths.imageDir + photoFileName;
							Uri uri = Uri.fromFile(new File(imagePath));
							// EXTRA_OUTPUT makes the camera write the image to this file. Request
							// code 7 is handled in onActivityResult, which reads imagePath back.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							startActivityForResult(intent, 7);
						}
						photoSelectDialog.dismiss();
					}
				});

		photoDialog.findViewById(R.id.pick_photo_button).setOnClickListener(new OnClickListener() {       // 选取照片
					@Override
					public void onClick(View v) {
						String sdStatus = Environment.getExternalStorageState();
						if (sdStatus != null && sdStatus.equals(Environment.MEDIA_MOUNTED)) {
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							// Request code 6: the gallery returns a content URI that
							// onActivityResult resolves to a file path.
							startActivityForResult(intent, 6);
						}
						photoSelectDialog.dismiss();

					}
				});

		photoDialog.findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener() {            // 取消
					@Override
					public void onClick(View v) {
						photoSelectDialog.dismiss();
					}
				});

		photoSelectDialog = new PhotoSelectDialog(this, photoDialog);
		
	}

	
	@Override
	protected void initData() {
		// Edit mode: when a product is passed in, the button reads 修改 and the image, name and
		// company fields are filled from it. The image view's tag is not set here, so
		// submitProduct still asks for a photo until a new one is uploaded.
		if (getIntent().hasExtra("InvestmentProduct")) {
			submitButton.setText("修改");
			InvestmentProduct product = (InvestmentProduct) getIntent().getSerializableExtra("InvestmentProduct");
			ImageLoader.getInstance().displayImage("http://www.shop-service.example" + product.getImagePath(), headerImageView);

			// 产品名称
			nameEdit.setText(product.getName());

			// 单位名称
			unitEdit.setText(product.getCompanyName());

		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. Instead each case checks for its own output: a returned
		// intent for the gallery, an existing file for the camera.
		switch (requestCode) {
		case 6: // 获取图库的图片
			if (data == null)
				return;

			Uri uri = data.getData();
			String[] filePathColumn = { MediaStore.MediaColumns.DATA };
			// Resolves the picked URI to a file path through the DATA column and reads the first
			// row.
			Cursor cursor = this.getContentResolver().query(uri,
					filePathColumn, null, null, null);
			if (cursor == null)
				return;
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String path = cursor.getString(columnIndex);
			cursor.close();

			File f = new File(path);
			if (f.exists()) {
				// imagePath must be set before the upload because uploadImage previews imagePath,
				// not its argument.
				imagePath = path;
				String timeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
				photoFileName = UserInfo.load(ProductPublishActivity.this) + "yyzzpicture_"+ timeStamp + ".png";
				photoPath = path;
				uploadImage(path);
			}
			break;

		case 7: // 拍照
			// imagePath was set when the camera launched. If the camera wrote nothing, the file is
			// absent and no upload starts.
			File file = new File(imagePath);
			if (!file.exists())
				return;
			uploadImage(imagePath);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_header:
			photoSelectDialog.show();
			break;
		case R.id.linear_product_type:
			productTypeDialog.show();
			break;
		case R.id.linear_sales_channel:
			salesChannelDialog.show();
			break;
		case R.id.btn_submit:
			submitProduct();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_publish);
		// bindViews must come first: initData writes to submitButton and the edit fields, and the
		// photo dialog is opened from the image view's click handler.
		bindViews();
		initData();
		initPhotoDialog();
	}
}
