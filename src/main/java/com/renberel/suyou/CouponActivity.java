/*
 * Hosts three coupon pages in a ViewPager, with three tab buttons above it. A button click moves
 * the pager to page 0, 1 or 2, and a swipe reports the selected page through changeListener. Both
 * paths call changeColor, so exactly one button is highlighted to match the page. The coupon count
 * from the intent goes into the first button's label. Item clicks inside each CouponFragment come
 * back through onFragmentItemClick, which opens CouponDetailActivity with the clicked coupon's id.
 */
package com.renberel.suyou;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renberel.base.BaseActivity;
import com.renberel.base.BaseFragment;
import com.renberel.base.BaseFragmentAdapter;
import com.renberel.fragment.CouponFragment;

public class CouponActivity extends BaseActivity implements BaseFragment.FragmentItemOnClickListener{

    private Button btn_will,btn_outtime,btn_used;
    private ViewPager vp_coupon;
    private ImageView iv_back;
    private BaseFragmentAdapter baseFragmentAdapter;
    /**
     * Used in the first button's label when no extras arrive, giving "未使用(0)".
     */
    private String count = "0";

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_will:
                    // changeColor is called here as well, because setCurrentItem on the page
                    // already shown does not fire onPageSelected.
                    vp_coupon.setCurrentItem(0);
                    changeColor(btn_will);
                    break;
                case R.id.btn_outtime:
                    vp_coupon.setCurrentItem(1);
                    changeColor(btn_outtime);
                    break;
                case R.id.btn_used:
                    vp_coupon.setCurrentItem(2);
                    changeColor(btn_used);
                    break;

                case R.id.iv_back:
                    finish();
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions match the order in which initFragment adds the fragments; any other
            // position changes nothing.
            switch (position){
                case 0:
                    changeColor(btn_will);
                    break;
                case 1:
                    changeColor(btn_outtime);
                    break;
                case 2:
                    changeColor(btn_used);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        // getData must come before initView, because initView puts count into the first button's
        // label.
        getData();
        initView();
        initFragment();
    }
    //获取优惠券数量
    private void getData(){
        Bundle countBundle = this.getIntent().getExtras();
        if(countBundle != null){
            count = countBundle.getString("count");
        }

    }

    private void initView(){
        btn_will = (Button) findViewById(R.id.btn_will);
        btn_outtime = (Button) findViewById(R.id.btn_outtime);
        btn_used = (Button) findViewById(R.id.btn_used);
        vp_coupon = (ViewPager) findViewById(R.id.vp_coupon);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        btn_will.setOnClickListener(onClickListener);
        btn_outtime.setOnClickListener(onClickListener);
        btn_used.setOnClickListener(onClickListener);
        iv_back.setOnClickListener(onClickListener);

        btn_will.setText("未使用(" + count + ")");
    }

    private void changeColor(Button btn){
        // All three buttons are reset to the normal color before the given one is highlighted, so
        // only one ever shows the theme color.
        btn_will.setTextColor(getResources().getColor(R.color.text_deep));
        btn_outtime.setTextColor(getResources().getColor(R.color.text_deep));
        btn_used.setTextColor(getResources().getColor(R.color.text_deep));

        btn.setTextColor(getResources().getColor(R.color.color_theme));
    }

    private void initFragment(){
        baseFragmentAdapter = new BaseFragmentAdapter(getSupportFragmentManager());
        // Page order here matches the button indices 0, 1 and 2. The string each fragment receives
        // is not its page index: the second page gets "2" and the third gets "1".
        baseFragmentAdapter.addFragmentToAdapter(new CouponFragment("0"));
        baseFragmentAdapter.addFragmentToAdapter(new CouponFragment("2"));
        baseFragmentAdapter.addFragmentToAdapter(new CouponFragment("1"));
        vp_coupon.setAdapter(baseFragmentAdapter);
        // Registered after the adapter is set, so page selections are reported only for the
        // populated pager.
        vp_coupon.setOnPageChangeListener(changeListener);
        baseFragmentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFragmentItemClick(String tag, int eventTagID, Object data) {
        // Events are matched by the sender's simple class name, so only CouponFragment events are
        // handled here.
        if (tag.equals(CouponFragment.class.getSimpleName())) {
            switch (eventTagID) {
                case R.id.coupon_detail:
                    String couponId = "";
                    // A null payload sends an empty coupon id to the detail screen.
                    if (data != null) {
                        couponId = (String) data;
                    }
                    Bundle detailBundle = new Bundle();
                    // Stored under "coupon", the key CouponDetailActivity.getData reads.
                    detailBundle.putString("coupon",couponId);
                    openActivity(CouponDetailActivity.class,detailBundle);
                    break;
            }
        }


    }

}
