/*
 * Shows a product catalogue as two linked lists: a category list on the left and a sectioned
 * product list on the right. getProductList or getProductListByVolume fetches the catalogue with
 * Volley, and productListener stores the sections in unitInfos. It then builds both adapters,
 * copies cart counts from the LitePal ShopCartInfo table and selects a category. The add and
 * remove buttons write the new count to that table through getShopCartInfo, refresh the totals
 * with setPrice, and for adds fly a ball to the cart label. isScroll and selectPosition keep
 * left-list clicks and right-list scrolling from fighting each other. listLoaded stops code that
 * needs the adapters from running before the first good response.
 */
package com.renberel.fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renberel.adapter.ProductAdapter;
import com.renberel.adapter.ProductLeftAdapter;
import com.renberel.base.BaseFragment;
import com.renberel.entity.ProductInfo;
import com.renberel.entity.ShopCartInfo;
import com.renberel.entity.UnitInfo;
import com.renberel.entity.UnitListInfo;
import com.renberel.suyou.HomeActivity;
import com.renberel.suyou.R;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.ToastUtil;
import com.renberel.view.unitlistview.PinnedHeaderListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class ProductFragment extends BaseFragment {

	private ListView lv_lt;
	private PinnedHeaderListView pinlv_rt;
	private ProductLeftAdapter leftAdapter;
	private ProductAdapter productAdapter;
	/**
	 * Cleared just before each programmatic setSelection on the right list. The next onScroll
	 * callback then skips re-highlighting and sets this back to true, so the jump cannot select a
	 * different section.
	 */
	private boolean isScroll = true;
	/**
	 * Replaced by each successful response. The section and position tags on clicked product views
	 * are indexes into this list.
	 */
	private ArrayList<UnitInfo> unitInfos = new ArrayList<UnitInfo>();
	private TextView tv_shop;
	private LinearLayout ll_search;
	private RelativeLayout rl_area;
	private RelativeLayout rl_information;
	private RelativeLayout rl_price;
	private ProgressBar pro_load;
	private LinearLayout ll_defult_sort, ll_volume_sort;
	private TextView tv_defult_sort, tv_volume_sort;
	private ImageView iv_defult_sort, iv_volume_sort;
	private TextView tv_all_price, tv_a_num;

	@Override
	public View getAndInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_product, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		lv_lt = (ListView) view.findViewById(R.id.lv_lt);
		pinlv_rt = (PinnedHeaderListView) view.findViewById(R.id.pinlv_rt);
		tv_shop = (TextView) view.findViewById(R.id.tv_shop);
		ll_search = (LinearLayout) view.findViewById(R.id.ll_search);
		rl_area = (RelativeLayout) view.findViewById(R.id.rl_area);
		tv_all_price = (TextView) view.findViewById(R.id.tv_all_price);
		tv_a_num = (TextView) view.findViewById(R.id.tv_a_num);
		rl_information = (RelativeLayout) view.findViewById(R.id.rl_information);
		pro_load = (ProgressBar) view.findViewById(R.id.pro_load);
		ll_defult_sort = (LinearLayout) view.findViewById(R.id.ll_defult_sort);
		ll_volume_sort = (LinearLayout) view.findViewById(R.id.ll_volume_sort);
		tv_defult_sort = (TextView) view.findViewById(R.id.tv_defult_sort);
		iv_defult_sort = (ImageView) view.findViewById(R.id.iv_defult_sort);
		tv_volume_sort = (TextView) view.findViewById(R.id.tv_volume_sort);
		iv_volume_sort = (ImageView) view.findViewById(R.id.iv_volume_sort);
		rl_price = (RelativeLayout) view.findViewById(R.id.rl_price);

		// All six clickable views share viewOnClickListener, which dispatches on the view id.
		lv_lt.setOnItemClickListener(onItemClickListener);
		pinlv_rt.setOnScrollListener(onScrollListener);
		ll_search.setOnClickListener(viewOnClickListener);
		rl_area.setOnClickListener(viewOnClickListener);
		rl_information.setOnClickListener(viewOnClickListener);
		ll_defult_sort.setOnClickListener(viewOnClickListener);
		ll_volume_sort.setOnClickListener(viewOnClickListener);
		rl_price.setOnClickListener(viewOnClickListener);
	}

	@Override
	public void loadData() {
		// Only starts the request; the lists and adapters exist once productListener has handled a
		// good response.
		getProductList();
	}

	@Override
	public void resetData() {
		// Totals are always refreshed. The count and category sync do nothing until listLoaded is
		// true.
		setPrice();
		verifProduct(listLoaded);
		selectCategory(listLoaded);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-reads the cart table on every start so totals and row counts match the stored rows.
		setPrice();
		verifProduct(listLoaded);
	}

	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_search:
				// The first four cases only forward an id to the host activity with no payload.
				callbackActivityWhenFragmentItemClick(R.id.product_search, null);
				break;
			case R.id.rl_area:
				callbackActivityWhenFragmentItemClick(R.id.product_area, null);
				break;
			case R.id.rl_price:
				callbackActivityWhenFragmentItemClick(R.id.product_rl_price, null);
				break;
			case R.id.rl_information:
				callbackActivityWhenFragmentItemClick(R.id.product_infor, null);
				break;
			case R.id.ll_defult_sort:
				// The spinner shows and both sort buttons stay disabled until productListener or
				// errorListener re-enables them, so a second sort request cannot start while one
				// is pending.
				pro_load.setVisibility(View.VISIBLE);
				ll_volume_sort.setEnabled(false);
				ll_defult_sort.setEnabled(false);
				getProductList();
				changeSort(tv_defult_sort, iv_defult_sort);
				break;
			case R.id.ll_volume_sort:
				pro_load.setVisibility(View.VISIBLE);
				ll_volume_sort.setEnabled(false);
				ll_defult_sort.setEnabled(false);
				changeSort(tv_volume_sort, iv_volume_sort);
				// The string is appended as the order query parameter as is.
				getProductListByVolume("1");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Puts both sort labels and icons in the off style, then styles the given pair as active, so
	 * only one of the two looks selected.
	 */
	private void changeSort(TextView tv, ImageView iv) {
		tv_defult_sort.setTextColor(getResources().getColor(R.color.text_hint));
		iv_defult_sort.setImageResource(R.mipmap.icon_sort_off);
		tv_volume_sort.setTextColor(getResources().getColor(R.color.text_hint));
		iv_volume_sort.setImageResource(R.mipmap.icon_sort_off);
		tv.setTextColor(getResources().getColor(R.color.text_normal));
		iv.setImageResource(R.mipmap.icon_sort_off_on);
	}

	/**
	 * Does nothing before the list loads. If the host holds a non-empty category id, the matching
	 * section is highlighted on the left and the right list jumps to it. Otherwise the section at
	 * selectPosition is reapplied.
	 */
	private void selectCategory(boolean listLoaded) {
		if (listLoaded) {
			// Assumes the host activity is a HomeActivity; any other host makes this cast throw.
			HomeActivity homeActivity = (HomeActivity) getActivity();
			String categoryId = homeActivity.getCategoryId();
			if (categoryId != null && categoryId.length() > 0) {
				for (int j = 0; j < unitInfos.size(); j++) {
					// If several sections carry the same id, each match runs in turn and the last
					// one decides the selection and scroll.
					if (categoryId.equals(unitInfos.get(j).getCategoryId())) {
						isScroll = false;
						for (int i = 0; i < unitInfos.size(); i++) {
							if (i == j) {
								selectPosition = i;
								leftAdapter.getItem(i).setIsChoose(true);
								unitInfos.get(i).setIsChoose(true);
							} else {
								leftAdapter.getItem(i).setIsChoose(false);
								unitInfos.get(i).setIsChoose(false);
							}
						}
						leftAdapter.notifyDataSetChanged();

						// Same offset rule as in onItemClick: with sections of 3 and 5 items, j =
						// 2 gives (3+1)+(5+1) = 10.
						int rightSection = 0;
						for (int i = 0; i < j; i++) {
							rightSection += productAdapter.getCountForSection(i) + 1;
						}
						pinlv_rt.setSelection(rightSection);
					}
				}
				// Cleared even when no section matched, so later calls fall back to
				// selectPosition.
				homeActivity.setCategoryId("");
			} else {
				isScroll = false;
				for (int i = 0; i < unitInfos.size(); i++) {
					if (i == selectPosition) {
						leftAdapter.getItem(i).setIsChoose(true);
						unitInfos.get(i).setIsChoose(true);
					} else {
						leftAdapter.getItem(i).setIsChoose(false);
						unitInfos.get(i).setIsChoose(false);
					}
				}
				leftAdapter.notifyDataSetChanged();

				int rightSection = 0;
				for (int i = 0; i < selectPosition; i++) {
					rightSection += productAdapter.getCountForSection(i) + 1;
				}
				pinlv_rt.setSelection(rightSection);
			}
		}
	}

	/**
	 * Needs a non-empty list because it marks the first section chosen; productListener only calls
	 * it when data has at least one section. New adapters are built on every response.
	 */
	private void setListData(ArrayList<UnitInfo> list) {

		list.get(0).setIsChoose(true);
		productAdapter = new ProductAdapter(getActivity(), onClickListener, addListener, deleteListener, moreListener, iconListener);
		pinlv_rt.setAdapter(productAdapter);
		productAdapter.setDataToAdapter(list);
		productAdapter.notifyDataSetChanged();

		leftAdapter = new ProductLeftAdapter(getActivity());
		lv_lt.setAdapter(leftAdapter);
		leftAdapter.setDataToAdapter(list);
		leftAdapter.notifyDataSetChanged();

	}

	/**
	 * Cart totals, rebuilt from zero by every setPrice call.
	 */
	private double allprice;
	private int allcount;

	/**
	 * Sums actualPrice × count and the counts over every cart row. actualPrice is a string parsed
	 * by Double.valueOf, so a non-numeric value throws NumberFormatException. For example, rows
	 * 2.5 × 2 and 1.99 × 1 give a price of 6.99 and a count of 3.
	 */
	private void setPrice() {
		allprice = 0;
		allcount = 0;
		// Also replaces the shopCartInfos field with the full table.
		shopCartInfos = DataSupport.findAll(ShopCartInfo.class);
		if (shopCartInfos != null && shopCartInfos.size() > 0) {
			for (int i = 0; i < shopCartInfos.size(); i++) {
				Double price = Double.valueOf(shopCartInfos.get(i).getActualPrice());
				double all = price * shopCartInfos.get(i).getCount();
				allprice += all;
				allcount = allcount + shopCartInfos.get(i).getCount();
			}
		} else {
			allprice = 0;
			allcount = 0;
		}
		// new BigDecimal(double) keeps the exact binary value, so half-up rounding to two places
		// applies to that value rather than to decimal text.
		allprice = new BigDecimal(allprice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		tv_a_num.setText("" + allcount);
		// doubleValue drops trailing zeros, so a total of 7.50 shows as "7.5".
		tv_all_price.setText("" + allprice);

	}

	/**
	 * Section last chosen by a left click or a matched category id. selectCategory reuses it when
	 * the host has no category id.
	 */
	private int selectPosition = 0;

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Set before setSelection so the scroll it causes does not re-highlight another
			// section.
			isScroll = false;

			// Only the clicked row is flagged, both on the adapter item and on the unitInfos
			// entry.
			for (int i = 0; i < unitInfos.size(); i++) {
				if (i == position) {
					selectPosition = position;
					leftAdapter.getItem(i).setIsChoose(true);
					unitInfos.get(i).setIsChoose(true);
				} else {
					leftAdapter.getItem(i).setIsChoose(false);
					unitInfos.get(i).setIsChoose(false);
				}
			}
			leftAdapter.notifyDataSetChanged();

			// each preceding section takes its items plus one header row
			int rightSection = 0;
			// For example, clicking position 2 with sections of 4 and 2 items selects right row
			// (4+1)+(2+1) = 8.
			for (int i = 0; i < position; i++) {
				rightSection += productAdapter.getCountForSection(i) + 1;
			}
			pinlv_rt.setSelection(rightSection);

		}
	};

	/**
	 * Highlights the left row whose section holds the first visible right row. currentSection is
	 * the section just found and shownSection the last one shown, so the left adapter is refreshed
	 * only when the section changes.
	 */
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		int shownSection = 0;
		int currentSection = 0;
		// Row the left list was last moved to by onScroll. It starts at 0 and changes only by the
		// steps below.
		int leftSelection = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

				// When the right list rests with its last row visible, the left list is moved to a
				// fixed index.
				if (pinlv_rt.getLastVisiblePosition() == (pinlv_rt.getCount() - 1)) {
					lv_lt.setSelection(130);
				}

				if (lv_lt.getFirstVisiblePosition() == 0) {
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// A false flag is used up here: this one callback is skipped and the flag is set back
			// to true.
			if (isScroll) {
				for (int i = 0; i < unitInfos.size(); i++) {
					// The section of the first visible right row is looked up on each pass. Only
					// that section is flagged and recorded as currentSection.
					if (i == productAdapter.getSectionForPosition(pinlv_rt.getFirstVisiblePosition())) {
						unitInfos.get(i).setIsChoose(true);
						currentSection = i;
					} else {
						unitInfos.get(i).setIsChoose(false);
					}
				}
				// The left adapter is refreshed only when the section changes, not on every scroll
				// frame.
				if (currentSection != shownSection) {
					leftAdapter.notifyDataSetChanged();
					shownSection = currentSection;
					// If the new section is the last visible left row, the left target moves 3
					// rows down. If it is the first visible row, the target moves 1 row up.
					if (shownSection == lv_lt.getLastVisiblePosition()) {
						leftSelection += 3;
						lv_lt.setSelection(leftSelection);
					}
					if (currentSection == lv_lt.getFirstVisiblePosition()) {
						leftSelection -= 1;
						lv_lt.setSelection(leftSelection);
					}
					// Near the bottom of the right list, the left list takes the same fixed jump
					// as in the idle case.
					if (firstVisibleItem + visibleItemCount == totalItemCount - 1) {
						lv_lt.setSelection(130);
					}

				}

			} else {
				isScroll = true;
			}
		}
	};

	/**
	 * Ball view of the latest add animation; each tap creates a new one.
	 */
	private ImageView ball;
	private List<ShopCartInfo> shopCartInfos = new ArrayList<ShopCartInfo>();
	private ShopCartInfo shopCartInfo = new ShopCartInfo();
	/**
	 * The count plus one is checked and stored by getShopCartInfo first. The in-memory count and
	 * the list change only when that write succeeded.
	 */
	private View.OnClickListener addListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int section = (Integer) v.getTag(R.string.product_section);
			int position = (Integer) v.getTag(R.string.product_position);
			unitListInfo = unitInfos.get(section).getData().get(position);

			int shopcount = unitListInfo.getShopcount();
			shopcount = shopcount + 1;

			LogUtil.d("error_shopcount", "" + shopcount);

			// False means the new count is above stock, or the insert or update changed no row.
			if (getShopCartInfo(unitListInfo, shopcount)) {

				unitInfos.get(section).getData().get(position).setShopcount(shopcount);

				productAdapter.notifyDataSetChanged();

				int[] startLocation = new int[2];
				// The ball starts from the button's position in window coordinates.
				v.getLocationInWindow(startLocation);

				ball = new ImageView(getActivity());
				ball.setImageResource(R.drawable.circle_theme);
				setAnim(ball, startLocation);

				// Totals are recomputed from the cart table, not from the in-memory count.
				setPrice();
			} else {
				ToastUtil.show(getActivity(), "库存不足", 100);
			}

		}
	};
	private UnitListInfo unitListInfo;

	/**
	 * Asks getShopCartInfo for the count minus one. A count of 0 there deletes the product's cart
	 * row.
	 */
	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int section = (Integer) v.getTag(R.string.product_section);
			int position = (Integer) v.getTag(R.string.product_position);
			unitListInfo = unitInfos.get(section).getData().get(position);
			int shopcount = unitInfos.get(section).getData().get(position).getShopcount();
			shopcount = shopcount - 1;

			if (getShopCartInfo(unitListInfo, shopcount)) {
				unitInfos.get(section).getData().get(position).setShopcount(shopcount);

				productAdapter.notifyDataSetChanged();

				setPrice();
				// The host is notified only when the write succeeded.
				callbackActivityWhenFragmentItemClick(R.id.product_delete, "+");
			}

		}
	};
	private UnitInfo info;
	private String productId, price, actualPrice, productName, couponName, scale, unit;
	private int maxcount;
	private String isLimit;
	private List<UnitListInfo> listInfos = new ArrayList<>();
	private boolean listLoaded;

	private String imageUrl;
	/**
	 * Writes one product's target count into the cart table and reports whether a row changed.
	 * Negative counts become 0, and the product's fields are first copied into the member fields.
	 * If a row exists, a count of 0 deletes it and any other count updates it. With no row, a new
	 * one is inserted, even for a count of 0.
	 */
	private boolean getShopCartInfo(UnitListInfo unitListInfo, int count) {
		boolean issuccessful = false;
		if (count < 0) {
			count = 0;
		}
		if (unitListInfo != null) {

			productId = unitListInfo.getProductId();
			price = unitListInfo.getPrice();
			actualPrice = unitListInfo.getActualPrice();
			productName = unitListInfo.getProductName();

			// Stock arrives as a string; a non-numeric value makes Integer.valueOf throw
			// NumberFormatException.
			maxcount = Integer.valueOf(unitListInfo.getCount());
			// A null rule name is stored as an empty string.
			couponName = unitListInfo.getRuleName() == null ? "" : unitListInfo.getRuleName();

			// Scale and unit are joined as text, for example "500" and "g" give "500g".
			scale = unitListInfo.getScale() + unitListInfo.getUnit().toString();
			unit = unitListInfo.getUnit();
			isLimit = unitListInfo.getHasLimitRule();

			// Only the first image URL is kept; a null or empty array stores "".
			String[] imageUrls = unitListInfo.getImageUrls();
			if (imageUrls != null && imageUrls.length > 0) {
				imageUrl = imageUrls[0];
			} else {
				imageUrl = "";
			}

			// With a stock of 5, a count of 5 is written and a count of 6 shows a toast and
			// returns false without touching the table.
			if (count <= maxcount) {
				shopCartInfos = DataSupport.where("productid = ? ", productId).find(ShopCartInfo.class);

				LogUtil.d("error_shopCartInfos", "" + shopCartInfos.size());

				if (shopCartInfos.size() <= 0) {
					shopCartInfo = new ShopCartInfo(productId, price, actualPrice, productName, couponName, scale, imageUrl, count, maxcount, isLimit);

					LogUtil.d("error_shopCartInfo", shopCartInfo.toString());

					if (shopCartInfo.save()) {
						issuccessful = true;
					}
				} else {
					if (count == 0) {
						// Removes every row with this product id.
						int deletecount = DataSupport.deleteAll(ShopCartInfo.class, "productid = ? ", productId);
						if (deletecount > 0) {
							issuccessful = true;
						}

					} else {
						ContentValues values = new ContentValues();
						values.put("count", count);
						values.put("maxcoutn", maxcount);
						values.put("price", price);
						values.put("actualPrice", actualPrice);
						values.put("couponName", couponName);
						values.put("islimit", isLimit);
						// Overwrites count, prices, rule name and limit flag on all rows with this
						// product id.
						int updateCount = DataSupport.updateAll(ShopCartInfo.class, values, "productid = ? ", productId);
						if (updateCount > 0) {
							issuccessful = true;
						}
					}

				}
			} else {
				ToastUtil.show(getActivity(), "库存不足", 200);
				issuccessful = false;
			}

		}
		return issuccessful;

	}

	private String cartProductId;
	/**
	 * Scratch fields reused by the loops in verifProduct.
	 */
	private int shopCount;

	/**
	 * Rebuilds every product's shopcount from the cart table. All counts are first set to 0, so
	 * products no longer in the cart show 0. productAdapter must exist, which listLoaded
	 * guarantees.
	 */
	private void verifProduct(boolean listLoaded) {
		if (listLoaded) {
			cartInfoList = DataSupport.findAll(ShopCartInfo.class);
			if (cartInfoList != null && cartInfoList.size() > 0) {
				for (int j = 0; j < unitInfos.size(); j++) {
					listInfos = unitInfos.get(j).getData();
					for (int k = 0; k < listInfos.size(); k++) {
						listInfos.get(k).setShopcount(0);
					}
				}

				// Each cart row's count is copied to every product with the same id in any
				// section. If several rows share an id, the last one read wins.
				for (int i = 0; i < cartInfoList.size(); i++) {
					cartProductId = cartInfoList.get(i).getProductId();
					shopCount = cartInfoList.get(i).getCount();

					for (int j = 0; j < unitInfos.size(); j++) {
						listInfos = unitInfos.get(j).getData();
						for (int k = 0; k < listInfos.size(); k++) {
							if (cartProductId.equals(listInfos.get(k).getProductId())) {
								listInfos.get(k).setShopcount(shopCount);
							}

						}
					}
				}
			} else {
				// An empty cart leaves every product at 0.
				for (int j = 0; j < unitInfos.size(); j++) {
					listInfos = unitInfos.get(j).getData();
					for (int k = 0; k < listInfos.size(); k++) {
						listInfos.get(k).setShopcount(0);
					}
				}
			}

			productAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Snapshot of the cart rows read by verifProduct.
	 */
	private List<ShopCartInfo> cartInfoList = new ArrayList<>();

	private View.OnClickListener moreListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// This listener reads its own tag keys, not the section and position keys used by the
			// add and remove listeners.
			int section = (Integer) v.getTag(R.string.product_mulitsetion);
			int position = (Integer) v.getTag(R.string.product_mulitposition);
			String productId = unitInfos.get(section).getData().get(position).getProductId();
			// The host gets the product id of the tapped row.
			callbackActivityWhenFragmentItemClick(R.id.product_multitem, productId);
		}
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int section = (Integer) v.getTag(R.string.product_section);
			int position = (Integer) v.getTag(R.string.product_position);
			String productId = unitInfos.get(section).getData().get(position).getProductId();
			callbackActivityWhenFragmentItemClick(R.id.product_item, productId);
		}
	};

	private View.OnClickListener iconListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int section = (Integer) v.getTag(R.string.product_iconsetion);
			int position = (Integer) v.getTag(R.string.product_iconposition);
			String productId = unitInfos.get(section).getData().get(position).getProductId();
			callbackActivityWhenFragmentItemClick(R.id.product_icon, productId);
		}
	};

	/**
	 * Adds a full-size transparent layout on top of the window so the ball can move over every
	 * other view. setAnim removes it again once the ball has landed.
	 */
	private ViewGroup createAnimLayout() {
		ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
		LinearLayout animLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		// The overlay gets the fixed id badgeView.
		animLayout.setId(R.id.badgeView);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * Places the view at the given window coordinates through left and top margins inside the
	 * full-window overlay. It returns the same view.
	 */
	private View addViewToAnimLayout(final ViewGroup parent, final View view, int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);

		return view;
	}

	private ViewGroup anim_mask_layout;

	/**
	 * Each call creates its own overlay. animLayout holds it in a final local, so the end callback
	 * removes this call's overlay even after a later tap replaces anim_mask_layout.
	 */
	private void setAnim(final View v, int[] startLocation) {
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		final ViewGroup animLayout = anim_mask_layout;
		anim_mask_layout.addView(v);
		final View view = addViewToAnimLayout(anim_mask_layout, v, startLocation);

		int[] endLocation = new int[2];
		tv_shop.getLocationInWindow(endLocation);

		// The offset runs from the start point to the cart label, plus 60 px on x. For example, a
		// start of (100, 800) and a cart at (20, 1500) give endX = -20 and endY = 700.
		int endX = endLocation[0] - startLocation[0] + 60;
		int endY = endLocation[1] - startLocation[1];

		// X moves at a steady rate while Y speeds up, which curves the ball's path.
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());
		translateAnimationX.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());
		translateAnimationY.setRepeatCount(0);
		translateAnimationX.setFillAfter(true);

		// With false, each child keeps its own interpolator. The 400 ms duration set below applies
		// to both children.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);
		set.addAnimation(translateAnimationX);
		set.setDuration(400);
		view.startAnimation(set);

		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The ball is hidden at the end because the set does not keep its final position.
				v.setVisibility(View.GONE);
				// 小球落下后移除本次的动画层（在本帧绘制完成后）
				animLayout.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) animLayout.getParent()).removeView(animLayout);
					}
				});
				// The host is told about the add only after the ball has landed.
				callbackActivityWhenFragmentItemClick(R.id.product_add, "+");
			}
		});

	}

	 private void getProductList() {
		    // Takes no parameters. Results go to productListener and failures to errorListener.
		    String url = "http://api.market.example/freshmart/api/index.php?m=product&f=getProductList";
		    LogUtil.d("url",url);
		    RequestQueue requestQueue = getVolleyRequestQueue();
		    // This constructor without a body sends a GET request.
		    JsonObjectRequest request = new JsonObjectRequest(url, productListener, errorListener);
		    requestQueue.add(request);
	 }

  private void getProductListByVolume(String order) {
    String url =
        "http://api.market.example/freshmart/api/index.php?m=product&f=getProductListByVolume&order=" + order;
    LogUtil.d("url",url);
    RequestQueue requestQueue = getVolleyRequestQueue();
    // Uses the same listeners as getProductList, so either sort replaces the same list.
    JsonObjectRequest request = new JsonObjectRequest(url, productListener, errorListener);
    requestQueue.add(request);
  }

  private Response.Listener<JSONObject> productListener = new Response.Listener<JSONObject>() {

    @Override
    public void onResponse(JSONObject response) {
      // 界面已销毁（如转屏后重建）时不再处理本次结果
      if (getActivity() == null) {
        return;
      }
      LogUtil.d("response", response.toString());
      // The spinner is hidden and the sort buttons re-enabled before parsing, so a bad response
      // still leaves them usable.
      pro_load.setVisibility(View.GONE);
      ll_volume_sort.setEnabled(true);
      ll_defult_sort.setEnabled(true);
      ProductInfo productInfo = ParseUtils.getObject(response.toString(), ProductInfo.class);
      // A null parse, a code other than 200 or an empty data list leaves the previous list and
      // adapters in place.
      if (productInfo != null && productInfo.getCode() == 200) {
        ArrayList<UnitInfo> data = (ArrayList<UnitInfo>) productInfo.getData();
        if (data != null && data.size() > 0) {
          unitInfos = data;
          setListData(unitInfos);

          // Set after the adapters exist, because verifProduct and selectCategory use them.
          listLoaded = true;
          verifProduct(listLoaded);
          selectCategory(listLoaded);

        }
      }
    }
  };

  private Response.ErrorListener errorListener = new Response.ErrorListener() {

    @Override
    public void onErrorResponse(VolleyError error) {
      // Resets the UI the same way as a response does and leaves the list unchanged.
      LogUtil.d("error", error.toString());
      pro_load.setVisibility(View.GONE);
      ll_volume_sort.setEnabled(true);
      ll_defult_sort.setEnabled(true);
    }
  };
}
