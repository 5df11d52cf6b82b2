/*
 * Hosts the app's main screen: a bottom tab bar whose clicks swap fragments into one container
 * through smartFragmentReplace, while changeMenu recolors the bar to match. Fragments report their
 * own clicks back through onFragmentItemClick with their simple class name as tag and a view id as
 * event, and the activity opens other screens, switches tabs or updates the shared cart badge
 * count held in allcount. onStart rebuilds that badge from the stored cart rows and jumps to the
 * order tab once when the "ispay" flag is set. A first-run guide image overlays the screen;
 * currentTab and per-tab step counters decide what a tap on it shows next. On create, a version
 * request may raise an update dialog.
 */
package com.renberel.suyou;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberel.base.BaseActivity;
import com.renberel.base.BaseFragment;
import com.renberel.entity.AppInfo;
import com.renberel.entity.ParseOrderInfo;
import com.renberel.entity.ShopCartInfo;
import com.renberel.fragment.HomeFragment;
import com.renberel.fragment.MyFragment;
import com.renberel.fragment.MyOrderFragment;
import com.renberel.fragment.OrderFragment;
import com.renberel.fragment.ProductFragment;
import com.renberel.fragment.ShopCartFragment;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.ManagerUtils;
import com.renberel.utils.NetWorkUtils;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.renberel.utils.ToastUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 主页
 * 
 */
public class HomeActivity extends BaseActivity implements
		BaseFragment.FragmentItemOnClickListener {
	private FrameLayout framlayout;
	private LinearLayout ll_home, ll_product, ll_order, ll_my;
	private ImageView iv_home, iv_product, iv_order, iv_cart, iv_my,
			iv_instruction;
	private TextView tv_home, tv_product, tv_order, tv_num, tv_cart, tv_my;
	private HomeFragment homeFragment;
	private MyFragment myFragment;
	private OrderFragment orderFragment;
	private ProductFragment productFragment;
	private ShopCartFragment shopCartFragment;
	private RelativeLayout rl_shopcart;
	/**
	 * categoryId is stored by the home page's category event before switching to the product tab,
	 * and is read back through getCategoryId; token is re-read from "userinfo" on every tab click.
	 */
	private String categoryId, token;
	/**
	 * Replaced wholesale in onStart by every stored cart row; used there only to sum counts.
	 */
	private List<ShopCartInfo> shopCartInfos = new ArrayList<ShopCartInfo>();
	private Button btn_refrush;
	/**
	 * Number shown on the cart badge, kept in step by onStart, the add/delete events, the cart's
	 * count event and logout.
	 */
	private int allcount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// After recreation the fragment manager has restored the fragments itself, so they are
		// looked up by their simple class name; this lookup assumes they were added under that
		// tag.
		if (savedInstanceState != null) {
			homeFragment = (HomeFragment) getSupportFragmentManager()
					.findFragmentByTag(HomeFragment.class.getSimpleName());
			myFragment = (MyFragment) getSupportFragmentManager()
					.findFragmentByTag(MyFragment.class.getSimpleName());
			orderFragment = (OrderFragment) getSupportFragmentManager()
					.findFragmentByTag(OrderFragment.class.getSimpleName());
			productFragment = (ProductFragment) getSupportFragmentManager()
					.findFragmentByTag(ProductFragment.class.getSimpleName());
			shopCartFragment = (ShopCartFragment) getSupportFragmentManager()
					.findFragmentByTag(ShopCartFragment.class.getSimpleName());
		}
		// Must follow the lookup above, since initView only creates fragments that were not found
		// there.
		initView();
		checkoutVersion();
	}
	


	@Override
	protected void onStart() {
		super.onStart();
		// Consumed once: the flag is written back to false before switching, so the order tab is
		// forced only on the first onStart after it is set.
		SharedPreferences preferences = getSharedPreferences("pay_confg",
				MODE_PRIVATE);
		boolean ispay = preferences.getBoolean("ispay", false);
		if (ispay) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("ispay", false);
			editor.commit();
			smartFragmentReplace(R.id.framlayout, orderFragment);
			changeMenu(R.id.iv_order, tv_order);
		}
		// Badge is the sum of getCount over all rows, for example rows with counts 2 and 3 give 5.
		allcount = 0;
		shopCartInfos = DataSupport.findAll(ShopCartInfo.class);
		if (shopCartInfos.size() > 0) {
			for (int i = 0; i < shopCartInfos.size(); i++) {
				allcount += shopCartInfos.get(i).getCount();
				tv_num.setVisibility(View.VISIBLE);
				tv_num.setText("" + allcount);
			}
		} else {
			allcount = 0;
			tv_num.setText("" + allcount);
			tv_num.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Binds the views, creates any fragment not restored, and shows the home tab only when a
	 * network is available; otherwise it reveals btn_refrush, whose click repeats that step.
	 */
	private void initView() {
		framlayout = (FrameLayout) findViewById(R.id.framlayout);
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		ll_product = (LinearLayout) findViewById(R.id.ll_product);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		rl_shopcart = (RelativeLayout) findViewById(R.id.rl_shopcart);
		tv_num = (TextView) findViewById(R.id.tv_num);
		ll_my = (LinearLayout) findViewById(R.id.ll_my);
		iv_home = (ImageView) findViewById(R.id.iv_home);
		tv_home = (TextView) findViewById(R.id.tv_home);
		iv_product = (ImageView) findViewById(R.id.iv_product);
		tv_product = (TextView) findViewById(R.id.tv_product);
		iv_order = (ImageView) findViewById(R.id.iv_order);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_num = (TextView) findViewById(R.id.tv_num);
		iv_cart = (ImageView) findViewById(R.id.iv_cart);
		tv_cart = (TextView) findViewById(R.id.tv_cart);
		iv_my = (ImageView) findViewById(R.id.iv_my);
		tv_my = (TextView) findViewById(R.id.tv_my);
		btn_refrush = (Button) findViewById(R.id.btn_refrush);
		iv_instruction = (ImageView) findViewById(R.id.iv_instruction);
		if (homeFragment == null) homeFragment = new HomeFragment();
		if (myFragment == null) myFragment = new MyFragment();
		if (orderFragment == null) orderFragment = new OrderFragment();
		if (productFragment == null) productFragment = new ProductFragment();
		if (shopCartFragment == null) shopCartFragment = new ShopCartFragment();
		if (NetWorkUtils.isNetworkAvailable(this)) {
			btn_refrush.setVisibility(View.GONE);
			smartFragmentReplace(R.id.framlayout, homeFragment);
			changeMenu(R.id.iv_home, tv_home);
		} else {
			btn_refrush.setVisibility(View.VISIBLE);
			ToastUtil.show(this, "检查您的网络设置", 300);
		}
		ll_home.setOnClickListener(onClickListener);
		ll_product.setOnClickListener(onClickListener);
		ll_order.setOnClickListener(onClickListener);
		rl_shopcart.setOnClickListener(onClickListener);
		ll_my.setOnClickListener(onClickListener);
		btn_refrush.setOnClickListener(onClickListener);
		iv_instruction.setOnClickListener(onClickListener);
		// A missing key reads as true, so a fresh install shows the first home guide image;
		// currentTab is set to 1 so taps advance the home guide.
		boolean isFirstRun = getSharedPreferences("lead_config", MODE_PRIVATE)
				.getBoolean("isHomeFisrt", true);
		if (isFirstRun) {
			iv_instruction.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.guide_home_1,
					iv_instruction, getoptions());
			currentTab = 1;
		}else {
			iv_instruction.setVisibility(View.GONE);
		}

	}

	/**
	 * Stores false under the given key in "lead_config", which stops the matching guide from
	 * showing again; commit writes synchronously.
	 */
	private void savePreferences(String spName) {
		SharedPreferences preferences = getSharedPreferences("lead_config",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(spName, false);
		editor.commit();
	}

	/**
	 * Guide images are loaded with both memory and disk caching turned off.
	 */
	private DisplayImageOptions getoptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()

		.cacheInMemory(false) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(false) // 设置下载的图片是否缓存在SD卡中
		.build(); // 创建配置过得DisplayImageOption对象
		return options;
	}

	/**
	 * Turns every icon and label to its "off" look first, then highlights the given label and
	 * switches on only the icon whose id matches; an unknown id leaves all icons off while the
	 * label is still highlighted.
	 */
	private void changeMenu(int id, TextView tv) {
		iv_home.setImageResource(R.mipmap.home_home_off);
		tv_home.setTextColor(getResources().getColor(R.color.text_normal));
		iv_product.setImageResource(R.mipmap.home_product_off);
		tv_product.setTextColor(getResources().getColor(R.color.text_normal));
		iv_order.setImageResource(R.mipmap.home_order_off);
		tv_order.setTextColor(getResources().getColor(R.color.text_normal));
		iv_cart.setImageResource(R.mipmap.home_cart_off);
		tv_cart.setTextColor(getResources().getColor(R.color.text_normal));
		iv_my.setImageResource(R.mipmap.home_my_off);
		tv_my.setTextColor(getResources().getColor(R.color.text_normal));
		tv.setTextColor(getResources().getColor(R.color.color_theme));
		switch (id) {
		case R.id.iv_home:
			iv_home.setImageResource(R.mipmap.home_home_on);
			break;
		case R.id.iv_product:
			iv_product.setImageResource(R.mipmap.home_product_on);
			break;
		case R.id.iv_order:
			iv_order.setImageResource(R.mipmap.home_order_on);
			break;
		case R.id.iv_cart:
			iv_cart.setImageResource(R.mipmap.home_cart_on);
			break;
		case R.id.iv_my:
			iv_my.setImageResource(R.mipmap.home_my_on);
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the category chosen on the home page, empty when the event carried no data.
	 */
	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	/**
	 * Dispatches on tag, which must be non-null because equals is called on it; tags matching no
	 * fragment class and unknown event ids fall through silently.
	 */
	@Override
	public void onFragmentItemClick(String tag, int eventTagID, Object data) {
		if (tag.equals(ProductFragment.class.getSimpleName())) {
			switch (eventTagID) {
			case R.id.product_area:
				// 选择区域
				Bundle areaBundle = new Bundle();
				areaBundle.putInt("area", 1);
				openActivity(ChooesAreaActivity.class, areaBundle);
				break;
			// 增加
			case R.id.product_add:
				// Adds one to the badge; past 99 it shows "..", so 99 plus one gives 100 and
				// displays "..".
				tv_num.setVisibility(View.VISIBLE);
				allcount += 1;
				// 购物车数量大于99条显示..
				if (allcount > 99) {
					tv_num.setText("..");
				} else {
					tv_num.setText("" + allcount);
				}
				break;
			// 减少
			case R.id.product_delete:
				// Subtracts one and clamps at zero, hiding the badge; for example a count of 1
				// becomes 0 and disappears.
				allcount -= 1;
				if (allcount <= 0) {
					allcount = 0;
					tv_num.setVisibility(View.GONE);
				}
				if (allcount > 99) {
					tv_num.setText("..");
				} else {
					tv_num.setText("" + allcount);
				}
				break;
			case R.id.product_infor:
				// 公告
				openActivity(InforMationActivity.class);
				break;
			case R.id.product_search:
				// 搜索
				openActivity(SearchActivity.class);
				break;
			case R.id.product_icon:
				// 图标
				if (data != null) {
					// data is cast to String, so any other type here throws ClassCastException.
					String productId = (String) data;
					Bundle detailBundle = new Bundle();
					detailBundle.putString("productid", productId);
					openActivity(DetailActivity.class, detailBundle);
				}
				break;
			case R.id.product_item:
				if (data != null) {
					String productId = (String) data;
					Bundle detailBundle = new Bundle();
					detailBundle.putString("productid", productId);
					openActivity(DetailActivity.class, detailBundle);
				}
				break;
			case R.id.product_rl_price:
				// 跳转到购物车
				smartFragmentReplace(R.id.framlayout, shopCartFragment);
				changeMenu(R.id.iv_cart, tv_cart);
				break;
			case R.id.product_multitem:
				if (data != null) {
					String productId = (String) data;
					Bundle detailBundle = new Bundle();
					detailBundle.putString("productid", productId);
					openActivity(DetailActivity.class, detailBundle);
				}
				break;
			default:
				break;
			}
		} else if (tag.equals(HomeFragment.class.getSimpleName())) {
			switch (eventTagID) {
			// 选择区域
			case R.id.home_area:
				// 选择区域
				Bundle areaBundle = new Bundle();
				areaBundle.putInt("area", 1);
				openActivity(ChooesAreaActivity.class, areaBundle);
				break;// 公告
			case R.id.home_inofr:
				openActivity(InforMationActivity.class);
				break;// 搜索
			case R.id.home_search:
				openActivity(SearchActivity.class);
				break;// 增加
			case R.id.home_add:
				tv_num.setVisibility(View.VISIBLE);
				allcount += 1;
				// 购物车数量大于99条显示..
				if (allcount > 99) {
					tv_num.setText("..");
				} else {
					tv_num.setText("" + allcount);
				}
				break;
			case R.id.home_flow_url:
				// A null URL shows a busy toast instead of opening the web view.
				if (data != null) {
					String url = (String) data;
					Bundle urlBundle = new Bundle();
					urlBundle.putString("url", url);
					openActivity(WebViewActivity.class, urlBundle);
				} else {
					Toast.makeText(this, "系统繁忙,请稍后重试", 200).show();
				}
				break;
			case R.id.home_flow_id:
				if (data != null) {
					String productId = (String) data;
					Bundle detailBundle = new Bundle();
					detailBundle.putString("productid", productId);
					openActivity(DetailActivity.class, detailBundle);
				} else {
					Toast.makeText(this, "系统繁忙,请稍后重试", 200).show();
				}
				break;
			case R.id.home_kind:
				// A null category becomes the empty string, and it is stored before the product
				// tab is shown.
				String category = "";
				if (data != null) {
					category = (String) data;
				}
				setCategoryId(category);
				smartFragmentReplace(R.id.framlayout, productFragment);
				changeMenu(R.id.iv_product, tv_product);
				break;

			default:
				break;
			}

		} else if (tag.equals(MyOrderFragment.class.getSimpleName())) {
			switch (eventTagID) {
			case R.id.order_item:
				// A missing order id is still passed on, as the empty string.
				String orderId="";
				Bundle orderBundle = new Bundle();
				if (data != null) {
					orderId = (String) data;
				}
				orderBundle.putString("orderid", orderId);
				openActivity(OrderDetailActivity.class, orderBundle);
				break;

			default:
				break;
			}

		} else if (tag.equals(MyFragment.class.getSimpleName())) {
			switch (eventTagID) {
			case R.id.my_infor:
				// 个人信息
				openActivity(InforMationActivity.class);
				break;
			case R.id.my_address:
				// 收货地址
				openActivity(AddressActivity.class);
				break;
			case R.id.my_coupon:
				// 优惠卷
				Bundle couponBundle = new Bundle();
				// The coupon count arrives as a String and defaults to empty.
				String count = "";
				if (data != null) {
					count = (String) data;
				}
				couponBundle.putString("count", count);
				openActivity(CouponActivity.class, couponBundle);
				break;
			case R.id.my_changepsd:
				// 修改密码
				openActivity(ChangePsdOneActivity.class);
				break;
			case R.id.my_feedback:
				// 问题反馈
				openActivity(FeedBackActivity.class);
				break;
			case R.id.my_issue:
				// 常见问题
				openActivity(IssueActivity.class);
				break;
			case R.id.my_logout:
				// Logout blanks every stored user field in "userinfo", including the token that
				// the order and my tabs check.
				SharePrefUtil.saveString(HomeActivity.this, "userName", "",
						"userinfo");
				SharePrefUtil.saveString(HomeActivity.this, "password", "",
						"userinfo");
				SharePrefUtil.saveString(HomeActivity.this, "token", "",
						"userinfo");
				SharePrefUtil.saveString(HomeActivity.this, "community", "",
						"userinfo");
				SharePrefUtil.saveString(HomeActivity.this, "communityid", "",
						"userinfo");
				SharePrefUtil.saveString(HomeActivity.this, "accptername", "",
						"userinfo");
				SharePrefUtil.saveString(HomeActivity.this, "accpterphone", "",
						"userinfo");
				SharePrefUtil.saveString(HomeActivity.this, "addressid", "",
						"userinfo");
				SharePrefUtil.saveString(HomeActivity.this, "address", "",
						"userinfo");
				SharePrefUtil.saveString(HomeActivity.this, "openid", "",
						"userinfo");
				// Only the in-memory badge is reset here; the stored cart rows stay, and the next
				// onStart recounts from them.
				allcount = 0;
				tv_num.setVisibility(View.INVISIBLE);
				smartFragmentReplace(R.id.framlayout, homeFragment);
				changeMenu(R.id.iv_home, tv_home);
				break;
			default:
				break;
			}

		} else if (tag.equals(ShopCartFragment.class.getSimpleName())) {
			switch (eventTagID) {
			case R.id.shopcart_settle:
				// The ParseOrderInfo is handed on as a Serializable extra under "parseorder"; null
				// data opens nothing.
				if (data != null) {
					ParseOrderInfo parseOrderInfo = (ParseOrderInfo) data;
					Bundle parseOrderBundle = new Bundle();
					parseOrderBundle.putSerializable("parseorder",
							parseOrderInfo);
					openActivity(SettleActivity.class,
							parseOrderBundle);
				}

				break;
			case R.id.shopcart_pay:
				// Clears the pay flag itself, then shows the order tab directly.
				SharedPreferences preferences = getSharedPreferences(
						"pay_confg", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("ispay", false);
				editor.commit();
				smartFragmentReplace(R.id.framlayout, orderFragment);
				changeMenu(R.id.iv_order, tv_order);
				break;
			case R.id.shopcart_num:
				if (data != null) {
					// Sets the badge to the absolute count sent by the cart, which must be an
					// Integer; 0 or less hides it, above 99 shows "..".
					allcount = (Integer) data;
					if (allcount <= 0) {
						tv_num.setVisibility(View.INVISIBLE);
					} else {
						tv_num.setVisibility(View.VISIBLE);
					}
					if(allcount>99){
						tv_num.setText("..");
					}else{
						tv_num.setText("" +allcount);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			if (backPressCount <= 0) {
				// 按一次退出
				ToastUtil.show(getApplicationContext(), "再按一次退出", 900);
				firstTime = currentTime;
				backPressCount++;
			} else {
				long tm = currentTime - firstTime;
				if (tm <= 2000) {
					finish();
				} else {
					// 超过2秒，重新提示
					ToastUtil.show(getApplicationContext(), "再按一次退出", 900);
				}
				firstTime = currentTime;
			}
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the saved token here means that afterwards the order and my tabs see a token
		// shorter than 5 characters and ask for login.
		SharePrefUtil.saveString(HomeActivity.this, "token", "", "userinfo");
	}

	/**
	 * 版本检查
	 */
	private void checkoutVersion() {
		String url = "http://api.shop.example/freshmart/api/index.php?m=systemVersion&f=getSystemVersion";
		LogUtil.d("url", url);
		RequestQueue requestQueue = getVolleyRequestQueue();
		JsonObjectRequest request = new JsonObjectRequest(url, versionListener,
				errorListener);
		requestQueue.add(request);
	}

	private Response.Listener<JSONObject> versionListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			LogUtil.d("response", response.toString());
			LogUtil.d("version", ManagerUtils.getVersionCode(HomeActivity.this)
					+ "----");
			AppInfo appInfo = ParseUtils.getObject(response.toString(),
					AppInfo.class);
			if (appInfo != null) {
				if (appInfo.getCode() != null) {
					if (appInfo.getCode() == 200) {
						double serverVersion = Double.parseDouble(appInfo
								.getData().getVersion());
						double version = ManagerUtils
								.getVersionCode(HomeActivity.this);
						downLoadUrl = appInfo.getData().getDownloadUrl();
						if (serverVersion > version) {
							versionDialog = DialogUtils.creatUpdateDialog(
									HomeActivity.this,
									updateOnClickListener, laterOnClickListener,
									"提示", "您有新的更新，请尽快更新");
							DialogUtils.setDiaLogShow(versionDialog);
						}
					}
				}
			}
		}
	};
	/**
	 * Failures of the version request are ignored, so no dialog appears.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};
	/**
	 * Set by versionListener and read by updateOnClickListener; it stays null until a successful
	 * response.
	 */
	private String downLoadUrl;
	private Dialog versionDialog;
	/**
	 * "Later" only dismisses the dialog; the check runs again on the next onCreate.
	 */
	private View.OnClickListener laterOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogUtils.setDialogDismiss(versionDialog);
		}
	};
	private View.OnClickListener updateOnClickListener = new View.OnClickListener() {

		// Dismisses the dialog, then hands the download URL to the system with ACTION_VIEW.
		@Override
		public void onClick(View v) {
			// 更新版本
			DialogUtils.setDialogDismiss(versionDialog);
			Intent intent=new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url=Uri.parse(downLoadUrl);
			intent.setData(content_url);
			startActivity(intent);
		}
	};
	/**
	 * firstTime is the time of the last back press and backPressCount marks whether one has
	 * happened yet; both serve onKeyDown only.
	 */
	private long firstTime;
	private int backPressCount;
	/**
	 * Tab codes: 1 home, 2 product, 3 cart, 4 order, 5 my; only 1, 2 and 5 have guides.
	 */
	private int currentTab = 1;
	/**
	 * Home and product guides each have two images; a step value records which one is showing.
	 */
	private int homeGuideStep = 1;
	private int productGuideStep = 1;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The token is read before each click so that a login made in another screen is
			// noticed.
			token = SharePrefUtil.getString(HomeActivity.this, "token", "",
					"userinfo");
			switch (v.getId()) {
			case R.id.ll_home:
				if (NetWorkUtils.isNetworkAvailable(HomeActivity.this)) {
					smartFragmentReplace(R.id.framlayout, homeFragment);
					changeMenu(R.id.iv_home, tv_home);
					currentTab = 1;
				} else {
					ToastUtil.show(HomeActivity.this, "检查您的网络设置", 300);
				}
				break;
			case R.id.ll_product:
				if (NetWorkUtils.isNetworkAvailable(HomeActivity.this)) {
					smartFragmentReplace(R.id.framlayout, productFragment);
					changeMenu(R.id.iv_product, tv_product);
					currentTab = 2;
					// The product guide shows each time this tab is opened until its flag has been
					// saved as false.
					boolean isFirstRun = getSharedPreferences("lead_config",
							MODE_PRIVATE).getBoolean("isProductFisrt", true);
					if (isFirstRun) {
						iv_instruction.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.guide_product_1,
								iv_instruction, getoptions());
					}else {
						iv_instruction.setVisibility(View.GONE);
					}
				} else {
					ToastUtil.show(HomeActivity.this, "检查您的网络设置", 300);
				}
				break;
			case R.id.ll_order:
				if (NetWorkUtils.isNetworkAvailable(HomeActivity.this)) {
					// A token shorter than 5 characters counts as logged out and opens the login
					// screen instead of the tab.
					if (token.length() < 5) {
						ToastUtil.show(HomeActivity.this, "请先登录", 300);
						openActivity(LoginActivity.class);
					} else {
						smartFragmentReplace(R.id.framlayout, orderFragment);
						currentTab = 4;
						changeMenu(R.id.iv_order, tv_order);
					}
				} else {
					ToastUtil.show(HomeActivity.this, "检查您的网络设置", 300);
				}
				break;
			case R.id.rl_shopcart:
				// Unlike the other tabs, the cart opens without a network check.
				smartFragmentReplace(R.id.framlayout, shopCartFragment);
				changeMenu(R.id.iv_cart, tv_cart);
				currentTab = 3;
				break;
			case R.id.ll_my:
				if (NetWorkUtils.isNetworkAvailable(HomeActivity.this)) {
					if (token.length() < 5) {
						ToastUtil.show(HomeActivity.this, "请先登录", 300);
						openActivity(LoginActivity.class);
					} else {
						smartFragmentReplace(R.id.framlayout, myFragment);
						currentTab = 5;
						changeMenu(R.id.iv_my, tv_my);
						boolean isFirstRun = getSharedPreferences("lead_config",
								MODE_PRIVATE).getBoolean("isMyFirst", true);
						if (isFirstRun) {
							iv_instruction.setVisibility(View.VISIBLE);
							ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.guide_my,
									iv_instruction, getoptions());
						}else {
							iv_instruction.setVisibility(View.GONE);
						}
					}
				} else {
					ToastUtil.show(HomeActivity.this, "检查您的网络设置", 300);
				}
				break;
			case R.id.btn_refrush:
				if (NetWorkUtils.isNetworkAvailable(HomeActivity.this)) {
					btn_refrush.setVisibility(View.GONE);
					smartFragmentReplace(R.id.framlayout, homeFragment);
					changeMenu(R.id.iv_home, tv_home);
				} else {
					ToastUtil.show(HomeActivity.this, "请检查您的网络设置", 200);
				}
				break;
			case R.id.iv_instruction:
				// A tap advances the guide of the current tab: the home and product guides show
				// their second image, then on the next tap hide, save their flag and reset the
				// step to 1; the my guide hides and saves on the first tap.
				switch (currentTab) {
				case 1:
					switch (homeGuideStep) {
					case 1:
						ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.guide_home_2,
								iv_instruction, getoptions());
						homeGuideStep=2;
						break;
					case 2:
						homeGuideStep=1;
						iv_instruction.setVisibility(View.GONE);
						savePreferences("isHomeFisrt");
						break;

					default:
						break;
					}
					break;
				case 2:
					switch (productGuideStep) {
					case 1:
						ImageLoader.getInstance().displayImage("drawable://" + R.mipmap.guide_product_2,
								iv_instruction, getoptions());
						productGuideStep=2;
						break;
					case 2:
						iv_instruction.setVisibility(View.GONE);
						savePreferences("isProductFisrt");
						productGuideStep=1;
						break;

					default:
						break;
					}
					break;
				 
				case 5:
					iv_instruction.setVisibility(View.GONE);
					savePreferences("isMyFirst");
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}

		}
	};

}
