/*
 * Binds one advertisement image per list row, reusing recycled rows through a holder stored in the
 * row's tag. Each bind loads the item's first image URL into iv_theme. It then sets a click
 * listener that opens a web page for type "0" or a product detail screen for type "1", passing the
 * item's url or product id as an Intent extra.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renberel.base.BaseBaseAdapter;
import com.renberel.entity.AdverListInfo;
import com.renberel.suyou.DetailActivity;
import com.renberel.suyou.R;
import com.renberel.suyou.WebViewActivity;

public class HomeThemeOneAdapter extends BaseBaseAdapter<AdverListInfo> {

  public HomeThemeOneAdapter(Context context) {
    super(context);
  }

  /**
   * Builds new options per call, with ad_bottom shown while loading, for an empty URI and on
   * failure. Bitmaps are decoded as RGB_565 and cached in memory and on disk.
   */
  private DisplayImageOptions getoptions() {
    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ad_bottom)
        .showImageForEmptyUri(R.mipmap.ad_bottom)
        .showImageOnFail(R.mipmap.ad_bottom)
        .cacheInMemory(true)
        .bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc(true).build();
    return options;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {

    HoldView holdView = null;
    // A fresh row is inflated only when there is nothing to recycle. Its HoldView is cached in the
    // row tag, so later binds skip the findViewById lookup. Recycled rows must therefore have come
    // from this same branch.
    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.item_home_one, null);

      holdView = new HoldView(convertView);

      convertView.setTag(holdView);
    } else {
      holdView = (HoldView) convertView.getTag();
    }
    // Unlike the carousel adapters, positions are used as list indices directly, with no modulo.
    AdverListInfo info = getItem(position);
    String[] urls = info.getImagesUrls();
    String url = "";
    if (urls != null && urls.length > 0) {
      url = urls[0];
    }
    ImageLoader.getInstance().displayImage(url, holdView.iv_theme, getoptions());

    // Tag and listener are reset on every bind. This way a recycled row always resolves to the
    // item it now shows, not the one it showed before.
    holdView.iv_theme.setTag(position);
    holdView.iv_theme.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        int pos = (int) v.getTag();
        String type = adapterDatas.get(pos).getType();
        // The item is read from adapterDatas at click time using the stored index. Any type other
        // than "0" or "1" leaves the click with no effect.
        switch (type) {
          case "0":
            Bundle bundle = new Bundle();
            bundle.putString("url", adapterDatas.get(pos).getUrl());
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
            break;
          case "1":
            Bundle detailbundle = new Bundle();
            detailbundle.putString("productid", adapterDatas.get(pos).getProductId());
            Intent detailintent = new Intent(context, DetailActivity.class);
            detailintent.putExtras(detailbundle);
            context.startActivity(detailintent);
            break;

          default:
            break;
        }
      }
    });
    return convertView;
  }

  /**
   * Caches the single image view of an item_home_one row.
   */
  class HoldView {
    private ImageView iv_theme;

    public HoldView(View view) {
      iv_theme = (ImageView) view.findViewById(R.id.iv_theme);
    }
  }
}
