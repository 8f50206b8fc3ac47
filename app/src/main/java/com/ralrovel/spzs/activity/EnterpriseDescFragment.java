/*
 * Shows one company's profile page inside a pager: a description, contact details, and up to three
 * certificate thumbnails and three product thumbnails. When the view is created, loadData calls
 * initData. initData sends three separate requests for company info, certificates and products,
 * each keyed by the "UserId" argument. Their callbacks fill the views and collect large-image
 * URLs, and those URLs later feed full-screen popup pagers that open on the tapped thumbnail. The
 * host supplies a listener that is told when company info arrives, and a pager (set with setPager)
 * so the message page can be opened from here.
 */
package com.ralrovel.spzs.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrovel.spzs.AppContext;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.activity.index.BaseFragment;
import com.ralrovel.spzs.adapter.CertificationPopViewAdapter;
import com.ralrovel.spzs.adapter.ProductPopViewAdapter;
import com.ralrovel.spzs.model.Company;
import com.ralrovel.spzs.model.LoginManager;
import com.ralrovel.spzs.model.UserInfo;
import com.ralrovel.spzs.net.HttpClient;
import com.ralrovel.spzs.util.CallUtil;
import com.ralrovel.spzs.util.DisplayHelper;
import com.ralrovel.spzs.util.ImageSizeHelper;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业信息
 **/
public class EnterpriseDescFragment extends BaseFragment implements View.OnClickListener,
        CheckBox.OnCheckedChangeListener {
    /**
     * Set to true in onCreateView before loadData runs, so loading only starts once every view
     * field has been looked up.
     */
    private boolean viewCreated;                    //标记View是否创建
    private View rootView = null;
    private Bundle args = null;
    private TextView descText = null;               //简介
    private TextView hotLineText = null;             //联系电话
    private TextView contactText = null;//联系人
    private TextView phoneText = null;         //手机
    private CheckBox expandCheckBox = null;          //展开收起
    private ImageView certImage1 = null;            //资质照片1
    private ImageView certImage2 = null;
    private ImageView certImage3 = null;
    /**
     * Filled in initView in the order 1, 2, 3, so index i here matches the i-th certificate URL
     * bound in showCertificates.
     */
    private List<ImageView> certImages = null;
    private ImageView productImage1 = null;            //产品照片1
    private ImageView productImage2 = null;
    private ImageView productImage3 = null;
    private List<ImageView> productImages = null;
    private ImageLoader imageLoader = null;
    private Company enterpriseInfo = null;
    private LinearLayout hotLineLayout = null;       //热线
    private LinearLayout leaveMsgLayout = null;      //留言
    private ViewPager pager = null;                 //主界面ViewPager
    private ViewPager certificationPager = null;    //查看资质信息ViewPager
    private ViewPager productPager = null;          //查看产品信息ViewPager
    private CertificationPopViewAdapter certificationAdapter = null;
    private ProductPopViewAdapter productAdapter = null;
    private View certificationPopView = null;
    private View productPopView = null;
    private DisplayHelper displayHelper = null;
    /**
     * Cleared only when the company info request succeeds. Until then, each loadData call with the
     * view created and the page visible reruns initData, which sends all three requests again.
     */
    private boolean needsInfoLoad = true;
    /**
     * Large-image URLs appended by showCertificates in thumbnail order, later used to build the
     * certificate popup pager; initData replaces the list with a new empty one each time it runs.
     */
    private List<String> certificationUrls = null;
    private List<String> productUrls = null;
    //获取登陆用户的session
    private UserInfo session = null;

    /**
     * Called on the UI thread after the company info has been bound to the views; the host sets it
     * before the fragment starts loading.
     */
    private EnterpriseInfoListener infoListener = null;


    /**
     * 创建资质证照信息
     */
    private List<View> createCertificationViews(List<String> list) {
        // Builds one pager page per URL, in list order, so page index equals thumbnail index; an
        // empty list gives no pages. The product popup reuses this same layout and method.
        // ImageLoader fills each image asynchronously.
        List<View> views = new ArrayList<View>();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (String path : list) {
            View view = inflater.inflate(R.layout.layout_certification_pop_item, null);
            ImageView certImage = (ImageView) view.findViewById(R.id.ivCertification);
            imageLoader.displayImage(path, certImage);
            Logger.debug("=====资历图片大图链接====>", path);
            views.add(view);
        }

        return views;
    }

    /**
     * 构建请求企业信息JSON
     *
     * @param loginUserId 登陆者id
     * @param companyUid  企业ID
     * @return JSON
     */
    private JSONObject buildCompanyInfoParams(int loginUserId, int companyUid) {
        // Every request body built here has the shape {"Param": {...}, "ClientInfo": "Android"}. A
        // visitor who is not logged in is sent with UserId 0 (see initData). The keys are non-null
        // and the values are ints, so put does not throw here.
        JSONObject root = new JSONObject();
        JSONObject param = new JSONObject();

        try {
            param.put("UserId", loginUserId);
            param.put("CompanyUID", companyUid);
            root.put("Param", param);
            root.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * 获取企业资质信息
     *
     * @param companyId 企业ID
     */
    private void loadCertificates(int companyId) {
        // Sent as a POST. The success path goes through showCertificates on the callback thread,
        // which switches to the UI thread itself. Failure shows the server text as a toast, but
        // only when it is non-empty and the fragment is still attached.
        HttpClient.getInstance().post("http://www.merchant-portal.example/Ashx/IWebService.ashx?method=CertificateList", buildCertificateListParams(companyId),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onFailure(final String response) {
                        // getActivity() returns null once the fragment is detached, so the
                        // callback returns without touching any UI.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (StringUtils.isNotEmpty(response)) {
                                    showShortToast(response);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        showCertificates(json);
                    }
                });
    }

    /**
     * 显示商家信息
     */
    private void bindCompanyInfo(Company companyInfo) {
        //公司描述
        descText.setText("    " + companyInfo.getDescription());
        //显示展开按钮
        expandCheckBox.setVisibility(View.VISIBLE);
        //联系方式
        bindContactInfo(companyInfo);
        //联系人
        contactText.setText(companyInfo.getContactName());
    }

    /**
     * 解析资质证照数据
     *
     * @param json JSON对象
     */
    private void showCertificates(JSONObject json) {
        // Runs on the HTTP callback thread; only the image binding is posted to the UI thread.
        if (getActivity() == null) return;
        try {
            JSONArray imageArray = json.getJSONArray("Result");
            if (imageArray.length() > 0) {
                // Reads exactly the first three entries, one per thumbnail. For example, with two
                // entries, i=2 makes getJSONObject throw JSONException; the catch prints it, and
                // the two URLs already added are still bound below. An empty array adds nothing.
                for (int i = 0; i < 3; i++) {
                    JSONObject imageJSON = imageArray.getJSONObject(i);
                    String imagePath = imageJSON.optString("PicPath");
                    // Stores the large variant, so the thumbnails below load the same large URL
                    // that the popup later uses.
                    certificationUrls.add("http://www.merchant-portal.example" + imagePath + ImageSizeHelper.getLargeImageSuffix(getActivity()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Binds URL i to thumbnail i; any slot without a URL keeps whatever its layout
                // shows.
                int count = certificationUrls.size();
                for (int i = 0; i < count; i++) {
                    imageLoader.displayImage(certificationUrls.get(i), certImages.get(i));
                }
            }
        });
    }

    /**
     * 获取企业产品
     *
     * @param companyId 企业ID
     */
    private void loadProducts(int companyId) {
        // Sent as a GET, unlike the POSTs for info and certificates. Both callbacks hide the
        // loading indicator that initData shows, except a success that arrives after detach, which
        // returns first.
        HttpClient.getInstance().get("http://www.merchant-portal.example/Ashx/IWebService.ashx?method=ProductList", buildProductListParams(companyId),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onFailure(String response) {
                        if (StringUtils.isNotEmpty(response)) {
                            showShortToast(response);
                        }
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        // A detached fragment returns here, before hideLoading.
                        if (getActivity() == null) return;
                        parseProducts(json);
                        hideLoading();
                    }
                });
    }

    /**
     * 获取企业信息
     *
     * @param loginUserId 登陆者ID
     * @param companyUid  企业ID
     */
    private void loadCompanyInfo(int loginUserId, int companyUid) {
        // Company info is requested with the viewer's id, so the response can reflect that viewer
        // (for example, the favorite flag read by the host).
        HttpClient.getInstance().post("http://www.merchant-portal.example/Ashx/IWebService.ashx?method=CompanyInfo", buildCompanyInfoParams(loginUserId, companyUid),
                new HttpClient.ResponseCallback() {
                    @Override
                    public void onFailure(final String response) {
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (StringUtils.isNotEmpty(response)) {
                                    showShortToast(response);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(JSONObject json) {
                        // Cleared before the attach check, so even a response that arrives after
                        // detach stops later loadData calls from fetching again.
                        needsInfoLoad = false;
                        // Parsed on the callback thread and kept in enterpriseInfo; only the
                        // binding and the listener call run on the UI thread.
                        enterpriseInfo = Company.parse(json);
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindCompanyInfo(enterpriseInfo);
                                // EnterpriseInfoActivity uses this callback to set its favorite
                                // icon and state.
                                infoListener.onCompanyInfoLoaded(enterpriseInfo);
                            }
                        });
                    }
                });
    }

    /**
     * 绑定企业联系方式
     *
     * @param company 企业信息
     */
    private void bindContactInfo(Company company) {
        // A level above 0 shows the hotline and mobile numbers; a level of 0 or below puts the
        // same placeholder text in both.
        if (company.getLevel() > 0) {
            hotLineText.setText(company.getHotLine()); //联系电话
            phoneText.setText(company.getPhone());
        } else {
            hotLineText.setText("您目前无法查看！");
            phoneText.setText("您目前无法查看！");
        }
    }

    /**
     * 解析产品数据，显示产品照片
     *
     * @param json 企业相册JSON
     */
    private void parseProducts(JSONObject json) {
        try {
            JSONArray imageArray = json.getJSONArray("Result");
            if (imageArray.length() > 0) {
                // Uses the same first-three rule as showCertificates, so a shorter array stops at
                // the JSONException. Each entry's ProcPic path gives a small URL shown at once and
                // a large URL kept for the popup.
                for (int i = 0; i < 3; i++) {
                    JSONObject imageJSON = imageArray.getJSONObject(i);
                    String imagePath = imageJSON.optString("ProcPic");
                    imageLoader.displayImage("http://www.merchant-portal.example" + imagePath + ImageSizeHelper.getSmallImageSuffix(getActivity()), productImages.get(i));
                    productUrls.add("http://www.merchant-portal.example" + imagePath + ImageSizeHelper.getLargeImageSuffix(getActivity()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建获取证照信息参数
     *
     * @param companyId 企业ID
     * @return JSON
     */
    private JSONObject buildCertificateListParams(int companyId) {
        // Asks for page 1 with size 3, matching the three thumbnail slots; the company id goes in
        // as UserId.
        JSONObject root = new JSONObject();
        JSONObject param = new JSONObject();

        try {
            param.put("UserId", companyId);
            param.put("Type", 0);
            param.put("Page", 1);
            param.put("Size", 3);
            root.put("Param", param);
            root.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * 构建请求企业产品JSON
     *
     * @param companyId 企业ID
     * @return JSON
     */
    private JSONObject buildProductListParams(int companyId) {
        // Asks for up to 10 products, although parseProducts reads only the first three. Keys are
        // sent exactly as spelled, including the lower-case "page".
        JSONObject root = new JSONObject();
        JSONObject param = new JSONObject();

        try {
            param.put("Type", "");
            param.put("Keywords", "");
            param.put("UserId", companyId);
            param.put("page", 1);
            param.put("Size", 10);
            root.put("Param", param);
            root.put("ClientInfo", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root;
    }

    /**
     * 显示证照大图PopWindow
     *
     * @param pageIndex 第一张图片显示位置
     */
    private void showCertificationPopup(int pageIndex) {
        // Each call creates a new PopupWindow but reuses certificationPopView and its pager. The
        // adapter is built once, from the URLs present at the first open, and kept after that.
        PopupWindow popupWindow = new PopupWindow(getActivity());

        if (null == certificationAdapter) {
            certificationAdapter = new CertificationPopViewAdapter(createCertificationViews(certificationUrls));
            certificationPager.setAdapter(certificationAdapter);
        }
        // pageIndex is 0–2 from onClick, so the pager opens on the tapped thumbnail.
        certificationPager.setCurrentItem(pageIndex);

        popupWindow.setContentView(certificationPopView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Being outside-touchable and having a background, the popup also closes when the user
        // taps outside it.
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Same flow as showCertificationPopup but for product images; the pages are still built with
     * createCertificationViews, here from productUrls.
     */
    private void showProductPopup(int pageIndex) {
        PopupWindow popupWindow = new PopupWindow(getActivity());

        if (null == productAdapter) {
            productAdapter = new ProductPopViewAdapter(createCertificationViews(productUrls));
            productPager.setAdapter(productAdapter);
        }
        productPager.setCurrentItem(pageIndex);

        popupWindow.setContentView(productPopView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * The host's ViewPager, set by the activity before the fragment shows; onClick uses it to jump
     * to page 3.
     */
    ViewPager getPager() {
        return pager;
    }

    void setPager(ViewPager pager) {
        this.pager = pager;
    }

    public void setInfoListener(EnterpriseInfoListener listener) {
        this.infoListener = listener;
    }

    @Override
    protected void initView() {
        super.initView();

        //初始化控件
        descText = (TextView) rootView.findViewById(R.id.tvEnterpriseDesc);
        hotLineText = (TextView) rootView.findViewById(R.id.tvHotLine);
        contactText = (TextView) rootView.findViewById(R.id.tvContact);
        phoneText = (TextView) rootView.findViewById(R.id.tvPhone);
        expandCheckBox = (CheckBox) rootView.findViewById(R.id.cbExpand);
        hotLineLayout = (LinearLayout) rootView.findViewById(R.id.linearHotLine);
        leaveMsgLayout = (LinearLayout) rootView.findViewById(R.id.linearLeaveMsg);

        certImage1 = (ImageView) rootView.findViewById(R.id.ivCertification1);
        certImage2 = (ImageView) rootView.findViewById(R.id.ivCertification2);
        certImage3 = (ImageView) rootView.findViewById(R.id.ivCertification3);
        // List order fixes the index mapping that showCertificates relies on.
        certImages = new ArrayList<ImageView>();
        certImages.add(certImage1);
        certImages.add(certImage2);
        certImages.add(certImage3);

        productImage1 = (ImageView) rootView.findViewById(R.id.ivProduct1);
        productImage2 = (ImageView) rootView.findViewById(R.id.ivProduct2);
        productImage3 = (ImageView) rootView.findViewById(R.id.ivProduct3);
        productImages = new ArrayList<ImageView>();
        productImages.add(productImage1);
        productImages.add(productImage2);
        productImages.add(productImage3);

        // The pagers live inside the popup layouts, so onCreateView must inflate those layouts
        // before initView runs.
        certificationPager = (ViewPager) certificationPopView.findViewById(R.id.certification_viewpager);
        productPager = (ViewPager) productPopView.findViewById(R.id.product_viewpager);
    }

    @Override
    protected void initListener() {
        super.initListener();

        //设置点击事件
        expandCheckBox.setOnCheckedChangeListener(this);
        hotLineLayout.setOnClickListener(this);
        leaveMsgLayout.setOnClickListener(this);
        certImage1.setOnClickListener(this);
        certImage2.setOnClickListener(this);
        certImage3.setOnClickListener(this);
        productImage1.setOnClickListener(this);
        productImage2.setOnClickListener(this);
        productImage3.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Also reached again through loadData while needsInfoLoad is true; each run recreates both
        // URL lists and resends all three requests.
        super.initData();

        //获取传递过来的数据
        args = getArguments();

        //初始化session
        session = UserInfo.load(getActivity());
        displayHelper = new DisplayHelper(getActivity());

        AppContext.init(getActivity());
        imageLoader = ImageLoader.getInstance();

        certificationUrls = new ArrayList<String>();
        productUrls = new ArrayList<String>();


        // A logged-in user with a stored id sends that id; anyone else sends 0. For example, a
        // session id of -1 sends 0. The company id always comes from the "UserId" argument.
        if (session.getUserId() != -1 && LoginManager.getInstance().isLogin()) {
            loadCompanyInfo(session.getUserId(), args.getInt("UserId"));
        } else {
            loadCompanyInfo(0, args.getInt("UserId"));
        }

        loadCertificates(args.getInt("UserId"));
        loadProducts(args.getInt("UserId"));

        // Shown after the requests start; only the product request's callbacks hide it.
        showLoading();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // All three conditions must hold: the views exist, the page is visible (visible comes from
        // BaseFragment), and the company info has not loaded yet.
        if (viewCreated && visible && needsInfoLoad) {
            initData();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            //选中
            expandCheckBox.setText("收起");
            // When expanded, max lines is set to the current line count so the whole description
            // shows.
            descText.setMaxLines(descText.getLineCount());
        } else {
            //未选中
            expandCheckBox.setText("展开");
            // When collapsed, the description is limited to seven lines again.
            descText.setMaxLines(7);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLeaveMsg: //客服
                // Index 3 is the message page in the activity's fragment list.
                getPager().setCurrentItem(3);
                break;
            case R.id.ivCertification1: //资质图片1
                showCertificationPopup(0);
                break;
            case R.id.ivCertification2: //资质图片2
                showCertificationPopup(1);
                break;
            case R.id.ivCertification3: //资历图片3
                showCertificationPopup(2);
                break;
            case R.id.ivProduct1:
                showProductPopup(0);
                break;
            case R.id.ivProduct2:
                showProductPopup(1);
                break;
            case R.id.ivProduct3:
                showProductPopup(2);
                break;

            case R.id.linearHotLine: //热线
                // Dials whatever text hotLineText currently shows.
                CallUtil.call(getActivity(), hotLineText.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局
        rootView = inflater.inflate(R.layout.fragment_enterprise_desc, null);
        // Both popup layouts are inflated once per view creation and reused by every popup opened
        // afterwards.
        certificationPopView = inflater.inflate(R.layout.layout_certification_pop, null);
        productPopView = inflater.inflate(R.layout.layout_product_pop, null);
        // Must be set before loadData, or loadData would skip initData.
        viewCreated = true;
        initView();
        initListener();
        loadData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("=====EnterpriseDescFragment====>", "onDestory");
    }

    /**
     * Implemented by the host to react to loaded company data; it is always invoked on the UI
     * thread.
     */
    public static interface EnterpriseInfoListener {
        public void onCompanyInfoLoaded(Company company);
    }
}
