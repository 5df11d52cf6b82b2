/*
 * Decides at launch between a three-page intro and going straight to LogoActivity, using an
 * isFirstRun flag kept in the "lead_config" preferences. On a first run it sets up a ViewPager
 * over three inflated image views and reveals the next button once the third page is selected.
 * Pressing that button stores isFirstRun as false and then opens LogoActivity, so later launches
 * skip the intro.
 */
package com.renberel.suyou;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renberel.base.BaseActivity;
import com.renberel.base.BasePagerAdapter;
import com.renberel.utils.FileUtils;

/**
 *@Title : 引导页
 *
 */
public class LeadActivity extends BaseActivity {

	private ViewPager viewpager;
	private Button btn_next;
	private BasePagerAdapter basePagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建asset
		FileUtils.createDirFile("sdcard/suyou/asset");
		// 获取手机是不是第一次打开app
		SharedPreferences settings = getSharedPreferences("lead_config", MODE_PRIVATE);
		// Defaults to true, so a device with no saved flag sees the intro. The directory created
		// above is made on every launch, whichever branch runs.
		boolean isFirstRun = settings.getBoolean("isFirstRun", true);
		if (isFirstRun) {
			setContentView(R.layout.activity_lead);
			initView();
			initPagerData();
		} else {
			// No layout is set on this path; the base-class helper moves straight on to
			// LogoActivity.
			openActivityAndCloseThis(LogoActivity.class);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		btn_next = (Button) findViewById(R.id.btn_next);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		basePagerAdapter = new BasePagerAdapter(LeadActivity.this);
		viewpager.setAdapter(basePagerAdapter);
		viewpager.setOnPageChangeListener(pageChangeListener);
		btn_next.setOnClickListener(onClickListener);
		// Drawable alpha runs from 0 to 255, so 15 leaves the button background almost
		// transparent.
		btn_next.getBackground().setAlpha(15);
	}

	/**
	 * viewPager滑动事件
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Hidden first and then shown again from index 2, the third and last page, so swiping
			// back hides it. The starting page does not fire this callback, so the button's
			// initial visibility comes from the layout.
			btn_next.setVisibility(View.INVISIBLE);
			if (position >= 2) {
				btn_next.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	/**
	 * 点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_next:
					// The flag is saved only here, so leaving the intro any other way shows it
					// again on the next launch.
					savePreferences();
					openActivityAndCloseThis(LogoActivity.class);
					break;
			}
		}
	};

	/**
	 * 初始化viewPager数据
	 */
	private void initPagerData() {
		ImageView imageView1 = (ImageView) getLayoutInflater().inflate(R.layout.include_ld_iv, null);
		imageView1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lead_one));
		basePagerAdapter.addViewToAdapter(imageView1);

		ImageView imageView2 = (ImageView) getLayoutInflater().inflate(R.layout.include_ld_iv, null);
		imageView2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lead_two));
		basePagerAdapter.addViewToAdapter(imageView2);

		ImageView imageView3 = (ImageView) getLayoutInflater().inflate(R.layout.include_ld_iv, null);
		imageView3.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lead_three));
		basePagerAdapter.addViewToAdapter(imageView3);

		// Pages appear in the order they were added: lead_one, lead_two, then lead_three.
		basePagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 保存手机第一次打开软件
	 */
	private void savePreferences() {
		SharedPreferences settings = getSharedPreferences("lead_config", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isFirstRun", false);
		// commit writes synchronously, so the flag is stored before LogoActivity is opened.
		editor.commit();
	}
}
