/*
 * Shows two order lists in a swipeable pager under two tab labels, keeping the tab backgrounds and
 * the current page in step. getAndInitView inflates the layout and wires the tab clicks. loadData
 * then builds the pager adapter, so it must run after the view exists, because it restyles the tab
 * views. Tapping a tab only moves the pager. Any page change, whether from a tap or a swipe, then
 * swaps the on/off background images through changeListener.
 */
package com.renberel.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renberel.base.BaseFragment;
import com.renberel.base.BaseFragmentAdapter;
import com.renberel.suyou.R;

public class OrderFragment extends BaseFragment {

    private TextView tv_ing, tv_history;
    private ViewPager vp_orders;

    private BaseFragmentAdapter baseFragmentAdapter;
    private MyOrderFragment myOrderFragmentOne, myOrderFragmentTwo;
    /**
     * Only onPageSelected does anything, so both swipes and setCurrentItem calls restyle the two
     * tabs here.
     */
    private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions other than 0 and 1 change nothing; the adapter built in initFragment holds
            // exactly two pages.
            switch (position) {
                case 0:
                    tv_ing.setBackgroundResource(R.mipmap.order_lt_on);
                    tv_history.setBackgroundResource(R.mipmap.order_rt_off);
                    break;
                case 1:
                    tv_history.setBackgroundResource(R.mipmap.order_rt_on);
                    tv_ing.setBackgroundResource(R.mipmap.order_lt_off);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping a tab only moves the pager; the background swap then happens in
            // changeListener.onPageSelected.
            switch (v.getId()) {
                case R.id.tv_ing:
                    vp_orders.setCurrentItem(0);
                    break;
                case R.id.tv_history:
                    vp_orders.setCurrentItem(1);
                    break;
            }
        }
    };

    @Override
    public View getAndInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, null);
        initView(view);
        return view;
    }

    @Override
    public void loadData() {
        initFragment();
    }

    @Override
    public void resetData() {

    }

    private void initView(View view) {
        vp_orders = (ViewPager) view.findViewById(R.id.vp_orders);
        tv_ing = (TextView) view.findViewById(R.id.tv_ing);
        tv_history = (TextView) view.findViewById(R.id.tv_history);
        tv_ing.setOnClickListener(onClickListener);
        tv_history.setOnClickListener(onClickListener);
    }

    private void initFragment() {
        // The page listener is attached only after setAdapter, so the look for page 0 is set here
        // directly.
        tv_ing.setBackgroundResource(R.mipmap.order_lt_on);
        tv_history.setBackgroundResource(R.mipmap.order_rt_off);
        // The child fragment manager owns the two pages, which are fragments nested in this one;
        // the order they are added in makes myOrderFragmentOne page 0 and myOrderFragmentTwo page
        // 1.
        baseFragmentAdapter = new BaseFragmentAdapter(getChildFragmentManager());
        myOrderFragmentOne = new MyOrderFragment("2");
        myOrderFragmentTwo = new MyOrderFragment("3");
        baseFragmentAdapter.addFragmentToAdapter(myOrderFragmentOne);
        baseFragmentAdapter.addFragmentToAdapter(myOrderFragmentTwo);
        vp_orders.setAdapter(baseFragmentAdapter);
        vp_orders.setOnPageChangeListener(changeListener);
        baseFragmentAdapter.notifyDataSetChanged();
    }
}
