/*
 * Browses a category tree stored locally in two panes and opens an investment list for the chosen
 * level. initData reads categories, subcategories and products from CategoryDatabase, builds 14
 * left-pane items, each with an icon and a string from the sub_caregory array, and selects the
 * first one. selectCategory filters subcategories by the category ID and products by each
 * subcategory ID, then shows them as expanded groups under a "全部" header row. Header, group and
 * child taps call openInvestment with the category ID alone, with the subcategory ID appended, or
 * with the product ID appended as well. These handlers read categoryId, currentSubs and
 * groupedProducts from the last selectCategory call, so a selection has to exist first.
 */
package com.ralrovel.spzs.activity.index;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovel.spzs.R;
import com.ralrovel.spzs.activity.InvestmentActivity;
import com.ralrovel.spzs.adapter.CategoryAdapter;
import com.ralrovel.spzs.adapter.CategoryExpandableAdapter;
import com.ralrovel.spzs.db.CategoryDatabase;
import com.ralrovel.spzs.model.Category;
import com.ralrovel.spzs.model.CategoryItem;
import com.ralrovel.spzs.model.Product;
import com.ralrovel.spzs.model.SubCategory;
import com.ralrovel.spzs.util.DisplayUtil;
import com.ralrovel.spzs.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ProjectFragment extends BaseFragment implements View.OnClickListener,
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	private View rootView = null;
	/**
	 * Saved in onCreateView before initView, which inflates the header with it, and before
	 * initData, which passes it to CategoryAdapter.
	 */
	private LayoutInflater inflater = null;
	private ListView categoryListView = null;
	private ExpandableListView productListView = null;
	private View headerView = null;
	private TextView headerText = null;
	private CategoryAdapter categoryAdapter = null;
	private List<Category> categories = null;
	private List<SubCategory> subCategories = null;
	private List<Product> products = null;
	/**
	 * Subcategories of the selected category. Index i here pairs with index i of groupedProducts
	 * and with group position i in the click handlers.
	 */
	private List<SubCategory> currentSubs = null;
	private List<Product> currentProducts = null;
	private List<List<Product>> groupedProducts = null;
	private List<CategoryItem> categoryItems = null;
	/**
	 * ID of the selected category as a string; it is the prefix of every categoryType that is
	 * sent.
	 */
	private String categoryId = "";
	private String subId = "";
	private String productId = "";
	private String clickedName = null;
	/**
	 * Name sent when the header is tapped; initData sets it, and each category tap updates it.
	 */
	private String selectedName = "";
	private CategoryExpandableAdapter expandableAdapter = null;
	/**
	 * One icon per left-pane item, by index. buildCategoryItems reads entries 0 to 13, matching
	 * its 14 items.
	 */
	private int[] iconIds = new int[] { R.drawable.list_jiulei,
			R.drawable.list_xiuxian, R.drawable.list_yinliao,
			R.drawable.list_naidou, R.drawable.list_guantou,
			R.drawable.list_fangbian, R.drawable.list_ganxian,
			R.drawable.list_chatang, R.drawable.list_liangyou,
			R.drawable.list_shuiguo, R.drawable.list_chongtiao,
			R.drawable.list_diwen, R.drawable.list_shuichan,
			R.drawable.list_baojian };
	private CategoryDatabase categoryDb = null;

	/**
	 * 获取子分类ID
	 * 
	 * @param groupPosition
	 *                分组位置
	 * @return 子分类ID
	 */
	private String getSubCategoryId(List<SubCategory> currentSubs,
			int groupPosition) {
		return String.valueOf(currentSubs.get(groupPosition).getId());
	}

	/**
	 * 获取产品ID
	 * 
	 * @param groupPosition
	 *                分组位置
	 * @param childPosition
	 *                子项位置
	 * @return 产品ID
	 */
	private String getProductId(List<List<Product>> groupedProduct,
			int groupPosition, int childPosition) {
		return String.valueOf(groupedProduct.get(groupPosition)
				.get(childPosition).getId());
	}

	/**
	 * 构造分类列表项集合
	 * 
	 * @param categories
	 *                分类数据
	 * @param subCategoryNames
	 *                分类名数组
	 */
	private List<CategoryItem> buildCategoryItems(List<Category> categories,
			String[] subCategoryNames) {
		categoryItems = new ArrayList<CategoryItem>();
		CategoryItem categoryItem = null;
		// subList(0, 14) throws if there are fewer than 14 categories, so at least 14 are
		// required, and subCategoryNames also needs at least 14 entries. Categories after the
		// fourteenth are not shown.
		for (int i = 0, n = categories.subList(0, 14).size(); i < n; i++) {
			categoryItem = new CategoryItem();
			categoryItem.setName(categories.get(i).getName());
			categoryItem.setId(categories.get(i).getId());
			categoryItem.setSubCategories(subCategoryNames[i]);
			// Each icon is decoded into a Bitmap here, once per item per initData.
			categoryItem.setIcon(BitmapFactory.decodeResource(getResources(),
					iconIds[i]));
			categoryItems.add(categoryItem);
		}
		return categoryItems;
	}

	/**
	 * 选择分类
	 * 
	 * @param catPos
	 *                分类位置
	 */
	private void selectCategory(int catPos) {
		clickedName = categoryItems.get(catPos).getName();
		productListView.setVisibility(View.VISIBLE);
		categoryId = getCategoryId(catPos);
		Logger.debug("====+++++>", categoryId);
		categoryAdapter.setSelectedPosition(catPos);
		categoryAdapter.notifyDataSetChanged();
		// Matching is by ID: a subcategory belongs when its parentId equals this category's ID,
		// and a product belongs when its parentId equals the subcategory's ID.
		int catId = categories.get(catPos).getId();
		currentSubs = new ArrayList<SubCategory>();
		for (SubCategory subCategory : subCategories) {
			if (subCategory.getParentId() == catId) {
				currentSubs.add(subCategory);
			}
		}
		// One product list is added per subcategory, in currentSubs order, so a subcategory with
		// no products still gets an empty group.
		groupedProducts = new ArrayList<List<Product>>();
		for (SubCategory subCategory : currentSubs) {
			currentProducts = new ArrayList<Product>();
			int subId = subCategory.getId();
			for (Product product : products) {
				if (product.getParentId() == subId) {
					currentProducts.add(product);
				}
			}
			groupedProducts.add(currentProducts);
		}
		expandableAdapter = new CategoryExpandableAdapter(getActivity(),
				currentSubs, groupedProducts);
		expandableAdapter.setType(1);
		// The header is added only once and stays across adapter changes; its text height is first
		// set to 40dp converted to pixels.
		if (productListView.getHeaderViewsCount() == 0) {
			ViewGroup.LayoutParams params = headerText.getLayoutParams();
			params.height = DisplayUtil.dip2px(getActivity(), 40.0f);
			headerText.setLayoutParams(params);
			productListView.addHeaderView(headerView);
		}
		productListView.setAdapter(expandableAdapter);
		// Every group is expanded after the adapter is set, and onGroupClick returning true keeps
		// them from collapsing.
		for (int i = 0, n = expandableAdapter.getGroupCount(); i < n; i++) {
			productListView.expandGroup(i);
		}
	}

	/**
	 * 打开招商项目列表
	 * 
	 * @param categoryName
	 *                分类名称
	 * @param categoryType
	 *                分类ID拼接：一级分类ID、一级+二级、一级+二级+三级
	 */
	private void openInvestment(String categoryName, String categoryType) {
		Intent intent = new Intent(getActivity(), InvestmentActivity.class);
		intent.putExtra("categoryType", categoryType);
		intent.putExtra("categoryName", categoryName);
		startActivity(intent);
	}

	/**
	 * 获取分类ID
	 * 
	 * @param position
	 *                分类位置
	 */
	private String getCategoryId(int position) {
		return String.valueOf(categoryItems.get(position).getId());
	}

	@Override
	protected void initView() {
		super.initView();
		categoryListView = (ListView) rootView
				.findViewById(R.id.categoryListView);
		productListView = (ExpandableListView) rootView
				.findViewById(R.id.expandableListView);
		headerView = inflater.inflate(R.layout.layout_category_pop_header,
				null);
		headerText = (TextView) headerView.findViewById(R.id.tvHeader);
		headerText.setText("全部");
	}

	@Override
	protected void initListener() {
		super.initListener();
		categoryListView.setOnItemClickListener(categoryClickListener);
		productListView.setOnChildClickListener(this);
		productListView.setOnGroupClickListener(this);
		headerText.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		categoryDb = new CategoryDatabase(getActivity());
		categories = categoryDb.getCategories();
		subCategories = categoryDb.getSubCategories();
		products = categoryDb.getProducts();
		String[] subCategoryNames = getResources().getStringArray(
				R.array.sub_caregory);
		categoryItems = buildCategoryItems(categories, subCategoryNames);
		categoryAdapter = new CategoryAdapter(inflater, categoryItems);
		categoryListView.setAdapter(categoryAdapter);
		// The initial header name is set together with selecting category 0 on the next line.
		selectedName = "酒类";
		selectCategory(0);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		Logger.debug("childPosition------->", "" + childPosition);
		subId = getSubCategoryId(currentSubs, groupPosition);
		productId = getProductId(groupedProducts, groupPosition, childPosition);
		clickedName = groupedProducts.get(groupPosition).get(childPosition)
				.getName();
		// The IDs are joined without separators: category 3, subcategory 12 and product 45 give
		// "31245".
		openInvestment(clickedName, categoryId + subId + productId);
		return false;
	}

	@Override
	public void onClick(View v) {
		// The header text is the only view registered with this listener, so a tap opens the whole
		// selected category.
		openInvestment(selectedName, categoryId);
	}

	/**
	 * 分类列表项点击事件
	 */
	private AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectedName = categoryItems.get(position).getName();
			selectCategory(position);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_project, container,
				false);
		// Stored before initView, which inflates the header with it.
		this.inflater = inflater;
		initView();
		initListener();
		initData();
		return rootView;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		Logger.debug("groupPosition------->", "" + groupPosition);
		subId = getSubCategoryId(currentSubs, groupPosition);
		clickedName = currentSubs.get(groupPosition).getName();
		openInvestment(clickedName, categoryId + subId);
		// Returning true consumes the tap, so the group neither collapses nor expands.
		return true;
	}
}
