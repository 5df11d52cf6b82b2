/*
 * Shows one product's detail screen: it fetches the product by id with a Volley JSON request, then
 * fills in the name, prices, coupon, feedback, spec grid, image carousel and limit-rule text, plus
 * a long detail image cut into strips. It also lets the user add or remove the product in a cart
 * kept locally through LitePal. onCreate binds the views and calls getDetail with the id from the
 * intent extras, and detailListener parses the reply and hands it to setData, which also refreshes
 * the cart counters. The count and allCount fields mirror the stored cart; the buttons change them
 * first and then undo the change if getShopCartInfo fails. Choosing another spec reloads the whole
 * screen through getDetail with that spec's product id.
 */
package com.renberel.suyou;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.renberel.adapter.DetailFlowAdapter;
import com.renberel.adapter.LargeImageAdapter;
import com.renberel.adapter.SpecAdapter;
import com.renberel.base.BaseActivity;
import com.renberel.entity.DetailCodeInfo;
import com.renberel.entity.DetailInfo;
import com.renberel.entity.DetailScaleInfo;
import com.renberel.entity.LimitRuleInfo;
import com.renberel.entity.ShopCartInfo;
import com.renberel.utils.BitmapUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.ToastUtil;
import com.renberel.utils.Utility;
import com.renberel.view.NoScrollGridView;
import com.renberel.view.NoScrollListView;
import com.renberel.view.shuffing.CircleFlowIndicator;
import com.renberel.view.shuffing.ViewFlow;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class DetailActivity extends BaseActivity {

	// 商品图片滑动部分
	private ViewFlow viewflow_detail;
	private CircleFlowIndicator view_circle_detail;
	private DetailFlowAdapter flowAdapter;
	private ScrollView pull_scroll;
	/**
	 * Stock ceiling taken from the detail's count string; when the count is missing it stays 0, so
	 * even the first add (count 1) fails the count <= maxcount check.
	 */
	private int maxcount = 0;
	/**
	 * Captured in setData and written into the cart row by getShopCartInfo, so they hold the last
	 * loaded product's values.
	 */
	private String actualPrice, price, volume, status;
	/**
	 * Static handle assigned to the current activity in onCreate; nothing in this class resets it.
	 */
	public static DetailActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		instance = this;
		initView();
		getData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so the cart badge is recounted after
		// returning from another screen; onCreate has already set productId from the extras by
		// then.
		initDataSupport(productId);
	}

	/**
	 * Resets the controls to the not-in-cart state, then scans every stored cart row: allCount
	 * sums all row counts, and a row matching productId switches the buy button to the +/-
	 * controls and sets count. Example: rows A with count 2 and B with count 3, viewing B, gives
	 * count 3 and allCount 5.
	 */
	private void initDataSupport(String productId) {
		iv_delete.setVisibility(View.INVISIBLE);
		tv_product_num.setVisibility(View.INVISIBLE);
		btn_buy.setVisibility(View.VISIBLE);
		allCount = 0;
		count = 0;
		shopCartInfos = DataSupport.findAll(ShopCartInfo.class);
		if (shopCartInfos != null && shopCartInfos.size() > 0) {
			allCount = 0;
			for (int i = 0; i < shopCartInfos.size(); i++) {
				if (productId.equals(shopCartInfos.get(i).getProductId())) {
					btn_buy.setVisibility(View.GONE);
					iv_delete.setVisibility(View.VISIBLE);
					tv_product_num.setVisibility(View.VISIBLE);
					count = shopCartInfos.get(i).getCount();
				}
				allCount += shopCartInfos.get(i).getCount();
			}
			tv_product_num.setText(count + "");
			tv_num.setText(allCount + "");
		} else {
			allCount = 0;
			iv_delete.setVisibility(View.INVISIBLE);
			tv_product_num.setVisibility(View.INVISIBLE);
			tv_num.setText(allCount + "");
		}
	}

	private String productId;

	/**
	 * Expects the id as the "productid" string extra; without extras no request is sent and
	 * productId stays null.
	 */
	private void getData() {
		Bundle detailBundle = getIntent().getExtras();
		if (detailBundle != null) {
			productId = detailBundle.getString("productid");
			getDetail(productId);
		}
	}

	private ImageView iv_back, iv_add, iv_delete;
	private NoScrollListView nslv_large;
	private RelativeLayout rl_shopcart;
	private ImageView iv_large;
	private TextView tv_num, tv_product_num, tv_name, tv_actualprice, tv_price,
			tv_volume, tv_feedbackrate, tv_feedbackcount, tv_sold, tv_line;
	private LinearLayout ll_comment, ll_shopcart, ll_coupon, ll_limit;
	private RelativeLayout rl_detail, rl_pro, rl_detail_shopcart;
	// 规格列表部分
	private NoScrollGridView ngv_spec;
	private SpecAdapter specAdapter;
	private LargeImageAdapter largeImageAdapter;
	private Button btn_buy;
	private int count;
	private int allCount;
	// 商品详情部分
	private TextView tv_coupon, tv_limit_name, tv_limit_rule, tv_limit_time;

	private void initView() {
		viewflow_detail = (ViewFlow) findViewById(R.id.viewflow_detail);
		view_circle_detail = (CircleFlowIndicator) findViewById(R.id.view_circle_detail);
		pull_scroll = (ScrollView) findViewById(R.id.pull_scroll);
		ngv_spec = (NoScrollGridView) findViewById(R.id.ngv_spec);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_shopcart = (RelativeLayout) findViewById(R.id.rl_shopcart);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_product_num = (TextView) findViewById(R.id.tv_product_num);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		rl_detail = (RelativeLayout) findViewById(R.id.rl_detail);
		rl_pro = (RelativeLayout) findViewById(R.id.rl_pro);
		ll_shopcart = (LinearLayout) findViewById(R.id.ll_shopcart);
		tv_sold = (TextView) findViewById(R.id.tv_sold);
		tv_line = (TextView) findViewById(R.id.tv_line);
		nslv_large = (NoScrollListView) findViewById(R.id.nslv_large);
		iv_large = (ImageView) findViewById(R.id.iv_large);
		btn_buy = (Button) findViewById(R.id.btn_buy);

		rl_detail_shopcart = (RelativeLayout) findViewById(R.id.rl_detail_shopcart);
		tv_name = (TextView) findViewById(R.id.tv_name);
		ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
		tv_coupon = (TextView) findViewById(R.id.tv_coupon);
		tv_actualprice = (TextView) findViewById(R.id.tv_actualprice);

		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_volume = (TextView) findViewById(R.id.tv_volume);
		tv_feedbackrate = (TextView) findViewById(R.id.tv_feedbackrate);
		tv_feedbackcount = (TextView) findViewById(R.id.tv_feedbackcount);
		ll_limit = (LinearLayout) findViewById(R.id.ll_limit);
		tv_limit_name = (TextView) findViewById(R.id.tv_limit_name);
		tv_limit_rule = (TextView) findViewById(R.id.tv_limit_rule);
		tv_limit_time = (TextView) findViewById(R.id.tv_limit_time);

		iv_back.setOnClickListener(onClickListener);
		rl_shopcart.setOnClickListener(onClickListener);
		iv_add.setOnClickListener(addListener);
		iv_delete.setOnClickListener(deleteListener);
		ll_comment.setOnClickListener(onClickListener);
		btn_buy.setOnClickListener(onClickListener);

	}

	private String name, coupon, feedBackRate, feedbackCount;
	private String imageUrl;
	private DetailInfo detailInfo;

	/**
	 * Copies the reply into fields and re-runs initDataSupport, because the reply's productId may
	 * differ from the previous one after a spec switch.
	 */
	private void setData(DetailInfo detailInfo) {
		name = detailInfo.getProductName();
		coupon = detailInfo.getRuleName();
		actualPrice = detailInfo.getActualPrice();
		price = detailInfo.getPrice();
		volume = detailInfo.getVolume();
		feedBackRate = detailInfo.getFeedbackRate();
		feedbackCount = detailInfo.getFeedbackCount();
		status = detailInfo.getStatus();
		if (detailInfo.getCount() != null)
			maxcount = Integer.valueOf(detailInfo.getCount());
		else
			maxcount = 0;
		productId = detailInfo.getProductId();
		initDataSupport(productId);
		tv_name.setText(name);
		tv_actualprice.setText("￥" + actualPrice);
		tv_price.setText("￥" + price);
		tv_volume.setText(volume + "");
		// A missing coupon (null, empty or the literal text "null") is stored as "" and hides the
		// coupon row together with tv_price and tv_line.
		if (coupon == null || coupon.equals("") || coupon.equals("null")) {
			coupon = "";
			ll_coupon.setVisibility(View.GONE);
			tv_price.setVisibility(View.INVISIBLE);
			tv_line.setVisibility(View.INVISIBLE);
		} else {
			tv_price.setVisibility(View.VISIBLE);
			tv_line.setVisibility(View.VISIBLE);
			tv_coupon.setText(coupon);
		}
		// A count of "0" or a missing count shows the fixed zero texts, whatever feedBackRate
		// holds.
		if (feedbackCount == null || feedbackCount.equals("")
				|| feedbackCount.equals("null") || feedbackCount.equals("0")) {
			tv_feedbackcount.setText("0人评价");
			tv_feedbackrate.setText("好评率  0%");
		} else {
			tv_feedbackcount.setText(feedbackCount + "人评价");
			tv_feedbackrate.setText("好评率  " + feedBackRate);
		}
		ArrayList<DetailScaleInfo> detailScaleInfos = (ArrayList<DetailScaleInfo>) detailInfo
				.getScales();
		setSpecList(detailScaleInfos);
		String[] imageUrls = detailInfo.getImageUrls();
		ArrayList<String> urls = new ArrayList<String>();
		// With no image URLs an empty string is added, so the carousel still gets one page and
		// urls.get(0) cannot fail; imageUrl, the first entry, is what the cart row stores.
		if (imageUrls != null && imageUrls.length > 0) {
			for (int i = 0; i < imageUrls.length; i++) {
				urls.add(imageUrls[i]);
			}
		} else {
			urls.add("");
		}
		imageUrl = urls.get(0);
		// Status "0" shows the cart controls and "1" shows the sold label; any other value leaves
		// both views as they were.
		if (status.equals("0")) {
			tv_sold.setVisibility(View.GONE);
			rl_detail_shopcart.setVisibility(View.VISIBLE);
		} else if (status.equals("1")) {
			tv_sold.setVisibility(View.VISIBLE);
			rl_detail_shopcart.setVisibility(View.GONE);
		}
		// 详情图片
		String[] largeUrl = detailInfo.getLargeImageUrls();
		ArrayList<String> largeUrls = new ArrayList<String>();
		if (largeUrl != null && largeUrl.length > 0) {
			// Only the first large URL is loaded; the finished bitmap is scaled to the screen
			// width and shown as stacked strips in place of iv_large.
			ImageLoader.getInstance().displayImage(largeUrl[0], iv_large,
					getoptions(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							int width = loadedImage.getWidth();
							int height = loadedImage.getHeight();
							WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

							float w = wm.getDefaultDisplay().getWidth();
							// The same factor is used on both axes to keep the aspect ratio.
							// Example: a 1080-pixel screen and a 750×2000 image give zoom 1.44, so
							// the result is 1080×2880.
							float zoom = w / width;
							Canvas canvas = new Canvas();
							final int height1 = canvas
									.getMaximumBitmapHeight();
							Bitmap bm = BitmapUtils.scaleImage(loadedImage,
									zoom, zoom);
							// The single ImageView is hidden because the strips in imageContainer
							// take its place.
							iv_large.setVisibility(View.GONE);

							// Only errors thrown inside setLargeImage are caught here; they turn
							// into a short toast instead of a crash.
							try {
								setLargeImage(bm);
							} catch (OutOfMemoryError error) {
								Toast.makeText(DetailActivity.this,
										"图片加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		} else {
			iv_large.setVisibility(View.GONE);
		}

		initFlow(urls);
		limitRuleInfos = (ArrayList<LimitRuleInfo>) detailInfo.getLimitRule();
		// ll_limit is shown whenever the rule list is non-empty, but only a rule whose productId
		// matches fills the texts and sets isLimit to "1".
		if (limitRuleInfos != null && limitRuleInfos.size() > 0) {
			ll_limit.setVisibility(View.VISIBLE);
			isLimit = "0";
			for (int i = 0; i < limitRuleInfos.size(); i++) {
				if (productId.equals(limitRuleInfos.get(i).getProductId())) {
					isLimit = "1";
					limitRuleInfo = limitRuleInfos.get(i);
					tv_limit_name.setText("【"
							+ limitRuleInfo.getRuleName().toString() + "】");
					// A limitTime of "0" produces only the total-pieces text. Otherwise a
					// limitNumber of "0" produces only the per-account order limit, and when both
					// are non-zero both appear in one sentence.
					if (limitRuleInfo.getLimitTime().equals("0")) {
						tv_limit_rule.setText("活动期间共可购买 "
								+ limitRuleInfo.getLimitNumber().toString()
								+ " 件");
					} else {
						if (limitRuleInfo.getLimitNumber().equals("0")) {
							tv_limit_rule.setText("活动期间每个账户限购 "
									+ limitRuleInfo.getLimitTime() + " 单");
						} else {
							tv_limit_rule.setText("活动期间每个账户限购 "
									+ limitRuleInfo.getLimitTime() + " 单，共可购买 "
									+ limitRuleInfo.getLimitNumber().toString()
									+ " 件");
						}
					}
					tv_limit_time.setText("活动时间为 "
							+ limitRuleInfo.getStartTime().toString() + " 到 "
							+ limitRuleInfo.getEndTime().toString());
				}
			}
		} else {
			ll_limit.setVisibility(View.GONE);
			isLimit = "0";
		}

	}

	/**
	 * 将大图按固定高度切割成多段
	 * 
	 * @param bitmap
	 *            原始的完整Bitmap
	 * @return 切割后的子图列表
	 */
	private static List<Bitmap> sliceBitmap(Bitmap bitmap) {
		// 每段子图的最大高度
		int maxHeight = 3379;

		// Cuts the bitmap top to bottom into strips no taller than maxHeight, and the last strip
		// takes whatever height remains. Example: a height of 8000 gives strips of 3379, 3379 and
		// 1242 starting at y 0, 3379 and 6758.
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		List<Bitmap> subBitmaps = new ArrayList<Bitmap>();
		int y = 0;
		// 开始切图
		while (bitmapHeight > 0) {
			// Taking the smaller of the remaining height and maxHeight keeps createBitmap inside
			// the source bounds on the final strip.
			Bitmap subBitmap = Bitmap.createBitmap(bitmap, 0, y, bitmapWidth,
					bitmapHeight < maxHeight ? bitmapHeight : maxHeight);
			y = y + maxHeight;
			bitmapHeight = bitmapHeight - maxHeight;
			subBitmaps.add(subBitmap);
		}
		return subBitmaps;
	}

	/**
	 * 加载长图
	 */
	private void setLargeImage(Bitmap bitmap) {

		// 切开的子图
		List<Bitmap> bitmapList = sliceBitmap(bitmap);
		// 需要显示图片的布局
		LinearLayout largeImage = (LinearLayout) findViewById(R.id.imageContainer);
		// 清空已有的子图
		largeImage.removeAllViews();
		// 遍历Bitmap，添加图片
		for (Bitmap bm : bitmapList) {
			// Each strip gets its own ImageView sized to the strip's exact pixel size, and they
			// are appended in order, so the container rebuilds the full image vertically.
			ImageView imageView = new ImageView(this);
			imageView.setImageBitmap(bm);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(bm
					.getWidth(), bm.getHeight()));
			largeImage.addView(imageView);
		}
		if (bitmap != null && !bitmap.isRecycled()) {

		}
	}

	/**
	 * Loading, empty-URI and failure all show the same placeholder; images are cached on disc but
	 * not in memory, and ImageScaleType.NONE passes the full-size bitmap to the listener, which
	 * then does its own scaling.
	 */
	private DisplayImageOptions getoptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.icon_large_fail)
				.showImageForEmptyUri(R.mipmap.icon_large_fail)
				.showImageOnFail(R.mipmap.icon_large_fail)
				.cacheInMemory(false).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.NONE).build();
		return options;
	}

	private ArrayList<LimitRuleInfo> limitRuleInfos = new ArrayList<LimitRuleInfo>();

	/**
	 * Builds a fresh adapter on each load, so a spec switch replaces the old pages; the side
	 * buffer is set to the number of images and the carousel starts at the first one.
	 */
	private void initFlow(ArrayList<String> list) {
		flowAdapter = new DetailFlowAdapter(this);
		flowAdapter.setDataToAdapter(list);
		// The touch listener below keeps pull_scroll from taking horizontal swipes away from the
		// carousel.
		viewflow_detail.setOnTouchListener(onTouchListener);
		viewflow_detail.setAdapter(flowAdapter);
		viewflow_detail.setmSideBuffer(list.size()); // 实际图片张数
		viewflow_detail.setFlowIndicator(view_circle_detail);
		viewflow_detail.setTimeSpan(2500);
		viewflow_detail.setSelection(0); // 设置初始位置
		viewflow_detail.setViewGroup(pull_scroll);
	}

	private String scale;

	/**
	 * Finds the spec whose productId matches the current product and builds its label as scale
	 * plus unit, for example "500" and "g" giving "500g". If no spec matches, scale keeps its
	 * earlier value, which getShopCartInfo needs before a new cart row can be created.
	 */
	private void setSpecList(ArrayList<DetailScaleInfo> list) {
		specAdapter = new SpecAdapter(DetailActivity.this, productId);
		for (int i = 0; i < list.size(); i++) {
			if (productId.equals(list.get(i).getProductId().toString())) {
				String unit = list.get(i).getUnit();
				if (unit == null) {
					unit = "";
				}
				scale = list.get(i).getScale() + unit;
			}
		}
		ngv_spec.setAdapter(specAdapter);
		specAdapter.setDataToAdapter(list);
		specAdapter.notifyDataSetChanged();
		ngv_spec.setOnItemClickListener(onItemClickListener);
	}

	/**
	 * List-based variant: binds a LargeImageAdapter to nslv_large, sizes the list from its
	 * children and then hands it the URLs.
	 */
	private void setLargeImage(ArrayList<String> largeUrls) {
		largeImageAdapter = new LargeImageAdapter(DetailActivity.this,
				nslv_large);
		nslv_large.setAdapter(largeImageAdapter);
		Utility.setListViewHeightBasedOnChildren(nslv_large);
		largeImageAdapter.setDataToAdapter(largeUrls);
		largeImageAdapter.notifyDataSetChanged();
	}

	/**
	 * Raises both counters first and checks the new count through getShopCartInfo; when storage
	 * refuses the change, both are put back so the UI still matches the database.
	 */
	private View.OnClickListener addListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			count++;
			allCount++;
			if (getShopCartInfo(count)) {
				tv_product_num.setVisibility(View.VISIBLE);
				iv_delete.setVisibility(View.VISIBLE);
				tv_product_num.setText(count + "");
				tv_num.setText(allCount + "");
			} else {
				count--;
				allCount--;
			}
		}
	};
	/**
	 * Lowers both counters and clamps allCount at 0. When count reaches 0 and the row is deleted,
	 * the buy button returns; unlike addListener, the counters are not restored when
	 * getShopCartInfo returns false.
	 */
	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			count = count - 1;
			allCount = allCount - 1;
			if (allCount <= 0) {
				allCount = 0;
			}

			if (getShopCartInfo(count)) {
				if (count <= 0) {
					count = 0;
					tv_product_num.setVisibility(View.INVISIBLE);
					iv_delete.setVisibility(View.INVISIBLE);
					btn_buy.setVisibility(View.VISIBLE);
				}
			}
			tv_product_num.setText(count + "");
			tv_num.setText(allCount + "");
		}
	};

	/**
	 * Applies count to the stored row for productId. Above maxcount it shows a stock toast and
	 * fails. With no row it creates one, but only if a spec label exists. With a row, count 0
	 * deletes it and any other count updates it in place. Returns true only when a save, delete or
	 * update actually touched a row. Example: maxcount 3 and count 4 fails with the stock message.
	 */
	private boolean getShopCartInfo(int count) {
		boolean issuccessful = false;
		if (count <= maxcount) {
			shopCartInfos = DataSupport.where("productid = ?", productId)
					.find(ShopCartInfo.class);
			if (shopCartInfos.size() <= 0) {
				if (scale != null && scale.length() > 0) {
					shopCartInfo = new ShopCartInfo(productId, price,
							actualPrice, name, coupon, scale, imageUrl, count,
							maxcount, isLimit);
					if (shopCartInfo.save())
						issuccessful = true;
				} else {
					ToastUtil.show(this, "请先选择规格", 200);
					issuccessful = false;
				}
			} else {
				if (count == 0) {
					int deletecount = DataSupport.deleteAll(ShopCartInfo.class,
							"productid = ?", productId);
					if (deletecount > 0)
						issuccessful = true;
				} else {
					ContentValues values = new ContentValues();
					values.put("count", count);
					// Column names in this map must match the ShopCartInfo fields as LitePal
					// stores them, or updateAll will not write those values.
					values.put("maxcoutn", maxcount);
					values.put("price", price);
					values.put("actualPrice", actualPrice);
					values.put("couponName", coupon);
					values.put("islimit", isLimit);
					int updateCount = DataSupport.updateAll(
							ShopCartInfo.class, values, "productid = ?",
							productId);
					if (updateCount > 0)
						issuccessful = true;
				}
			}
		} else {
			ToastUtil.show(this, "库存不足，请选择其他商品", 200);
			issuccessful = false;
		}
		return issuccessful;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.rl_shopcart:
				openActivity(ShopCartActivity.class);
				break;
			// Same path as addListener, except a successful first add also hides the buy button in
			// favour of the +/- controls.
			case R.id.btn_buy:
				count = count + 1;
				allCount = allCount + 1;
				if (getShopCartInfo(count)) {
					btn_buy.setVisibility(View.GONE);
					tv_product_num.setVisibility(View.VISIBLE);
					iv_delete.setVisibility(View.VISIBLE);
					tv_product_num.setText(count + "");
					tv_num.setText(allCount + "");
				} else {
					count--;
					allCount--;
				}
				break;
			case R.id.ll_comment:
				Bundle productBundle = new Bundle();
				// Passes the whole last-loaded detail to the comment screen; it is null if no
				// reply has arrived yet.
				productBundle.putSerializable("productcomment", detailInfo);
				openActivity(CommentProductActivity.class, productBundle);
				break;
			default:
				break;
			}
		}
	};
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// While a finger is down on the carousel, the scroll view is told not to intercept;
			// that is released on ACTION_UP. Returning false lets ViewFlow still handle the event
			// itself.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				pull_scroll.requestDisallowInterceptTouchEvent(false);
			} else {
				pull_scroll.requestDisallowInterceptTouchEvent(true);
			}
			return false;
		}
	};

	/**
	 * Holds "1" when a limit rule matches the product and "0" otherwise; stored into the cart row
	 * as a string.
	 */
	private String isLimit = "0";
	private LimitRuleInfo limitRuleInfo;
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// Hides the detail until the new reply arrives; detailListener shows it again only on
			// code 200. scale is set from the clicked item before the request, so it is ready for
			// the next add.
			rl_detail.setVisibility(View.GONE);
			DetailScaleInfo item = (DetailScaleInfo) parent.getAdapter().getItem(
					pos);
			String productid = item.getProductId();
			String unit = item.getUnit();
			if (unit == null) {
				unit = "";
			}
			scale = item.getScale() + unit;
			getDetail(item.getProductId());
		}
	};

	private ShopCartInfo shopCartInfo;
	private List<ShopCartInfo> shopCartInfos = new ArrayList<ShopCartInfo>();

	/*************************************** prepare for sending request **************************************/

	private Response.Listener<JSONObject> detailListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// Volley delivers this on the main thread. The progress view is hidden first, and only
			// a parsed reply with code 200 and non-null data reaches setData, so other replies
			// leave the previous content in place.
			LogUtil.d("response", response.toString());
			rl_pro.setVisibility(View.GONE);
			DetailCodeInfo codeInfo = ParseUtils.getObject(response.toString(),
					DetailCodeInfo.class);
			if (codeInfo != null) {
				if (codeInfo.getCode() == 200) {
					rl_detail.setVisibility(View.VISIBLE);
					detailInfo = codeInfo.getData();
					if (detailInfo != null) {
						setData(detailInfo);
					}
				}
			}
		}
	};
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Only hides the progress view; rl_detail keeps whatever visibility it had, so it
			// stays hidden after a failed spec switch.
			LogUtil.d("error", error.toString());
			rl_pro.setVisibility(View.GONE);
		}
	};

	/**
	 * Appends productid to the query string as is; each call queues a new request whose reply goes
	 * to detailListener or errorListener.
	 */
	private void getDetail(String productid) {
		String url = "http://api.shop.example/freshmart/api/index.php?"
				+ "m=product&f=getProductDetail" + "&productId="
				+ productid;
		LogUtil.d("url", url);
		RequestQueue requestQueue = getVolleyRequestQueue();
		JsonObjectRequest request = new JsonObjectRequest(url, detailListener,
				errorListener);
		requestQueue.add(request);
	}
}
