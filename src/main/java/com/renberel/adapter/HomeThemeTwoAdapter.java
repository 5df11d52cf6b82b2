/*
 * Binds product rows from HotProductListInfo into recycled item_home_two views. Each row gets a
 * name, two prices, an image, and a status-dependent add icon or status text. Clicking the image
 * opens DetailActivity for that product. The add icon carries its row position in its tag and
 * forwards clicks to the caller's listener, which can use the tag to find the product.
 */
package com.renberel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberel.base.BaseBaseAdapter;
import com.renberel.entity.HotProductListInfo;
import com.renberel.suyou.DetailActivity;
import com.renberel.suyou.R;

public class HomeThemeTwoAdapter extends BaseBaseAdapter<HotProductListInfo> {
  /**
   * Shared by every row's add icon. It may be null, in which case add icons get no tag or
   * listener.
   */
  private OnClickListener onClickListener;

  public HomeThemeTwoAdapter(Context context, OnClickListener onClickListener) {
    super(context);
    this.onClickListener = onClickListener;
  }

  private DisplayImageOptions getoptions() {
    DisplayImageOptions options =
        new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.icon_fail)
            .showImageForEmptyUri(R.mipmap.icon_fail)
            .showImageOnFail(R.mipmap.icon_fail)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .build();
    return options;
  }

  @Override public View getView(final int position, View convertView, ViewGroup parent) {
    HoldView holdView = null;
    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.item_home_two, null);
      holdView = new HoldView(convertView);
      convertView.setTag(holdView);
    } else {
      holdView = (HoldView) convertView.getTag();
    }

    HotProductListInfo info = getItem(position);
    String name = info.getProductName();
    String price = info.getPrice();
    String actualPrice = info.getActualPrice();
    String status = info.getStatus();
    String couponName = info.getRuleName();
    holdView.tv_name.setText(name);
    holdView.tv_actualprice.setText("\uFFE5" + actualPrice);
    holdView.tv_price.setText("\uFFE5" + price);
    String[] urls = info.getImageUrls();
    String url = "";
    if (urls != null && urls.length > 0) {
      url = urls[0];
    }
    // Status "0" shows the add icon and hides the status text, and "1" does the reverse. Any other
    // value changes neither, so a recycled row keeps its previous visibility. A null status would
    // throw at equals.
    if (status.equals("0")) {
      holdView.tv_status.setVisibility(View.GONE);
      holdView.iv_add.setVisibility(View.VISIBLE);
    } else if (status.equals("1")) {
      holdView.iv_add.setVisibility(View.GONE);
      holdView.tv_status.setVisibility(View.VISIBLE);
    }
    // tv_price appears only when the rule name is non-empty and not the literal text "null".
    // INVISIBLE, unlike GONE, keeps its space, so the row layout does not shift.
    if (couponName != null && couponName.length() > 0 && !couponName.equals("null")) {
      holdView.tv_price.setVisibility(View.VISIBLE);
    } else {
      holdView.tv_price.setVisibility(View.INVISIBLE);
    }
    ImageLoader.getInstance().displayImage(url, holdView.iv_detail, getoptions());

    // The position tag lets the handler look the product up in adapterDatas when the click
    // happens. Setting it on every bind keeps recycled rows pointing at their current item.
    holdView.iv_detail.setTag(position);
    holdView.iv_detail.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        int pos = (int) v.getTag();
        Bundle detailbundle = new Bundle();
        detailbundle.putString("productid", adapterDatas.get(pos).getProductId());
        Intent detailintent = new Intent(context, DetailActivity.class);
        detailintent.putExtras(detailbundle);
        context.startActivity(detailintent);
      }
    });
    // Both the tag and the listener are reapplied on each bind, so a recycled icon reports its new
    // row.
    if (onClickListener != null) {
      holdView.iv_add.setTag(position);
      holdView.iv_add.setOnClickListener(onClickListener);
    }
    return convertView;
  }

  /**
   * Holds the six child views of an item_home_two row, looked up once per inflation.
   */
  class HoldView {
    private TextView tv_name;
    private TextView tv_actualprice;
    private TextView tv_price;
    private ImageView iv_add;
    private ImageView iv_detail;
    private TextView tv_status;

    public HoldView(View view) {
      tv_name = (TextView) view.findViewById(R.id.tv_name);
      iv_detail = (ImageView) view.findViewById(R.id.iv_detail);
      iv_add = (ImageView) view.findViewById(R.id.iv_add);
      tv_actualprice = (TextView) view.findViewById(R.id.tv_actualprice);
      tv_price = (TextView) view.findViewById(R.id.tv_price);
      tv_status = (TextView) view.findViewById(R.id.tv_status);
    }
  }
}
