/*
 * Same endless carousel as HomeFlowAdapter, but with the ad_m placeholder and no caller-supplied
 * listener. Positions up to Integer.MAX_VALUE are folded onto the list by a modulo. Each view
 * shows the item's first image and, on click, opens either WebViewActivity or DetailActivity
 * according to the item's type.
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

public class HomeFlowTwoAdapter extends BaseBaseAdapter<AdverListInfo> {
  public HomeFlowTwoAdapter(Context context) {
    super(context);
  }

  @Override public int getCount() {
    return Integer.MAX_VALUE;
  }

  /**
   * Options are rebuilt on every call. One drawable serves as the loading, empty-URI and failure
   * image, and RGB_565 keeps decoded bitmaps at 2 bytes per pixel instead of 4.
   */
  private DisplayImageOptions getoptions() {
    DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ad_m)
        .showImageForEmptyUri(R.mipmap.ad_m)
        .showImageOnFail(R.mipmap.ad_m)
        .cacheInMemory(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheOnDisc(true)
        .build();
    return options;
  }

  @Override public View getView(final int position, View convertView, ViewGroup parent) {
    // convertView is never reused, so each call inflates a new row.
    View view = layoutInflater.inflate(R.layout.item_flow_image, null);
    ImageView image = (ImageView) view.findViewById(R.id.image);
    // An empty list yields an unbound view and also avoids a modulo by zero.
    if (adapterDatas.size() != 0) {
      AdverListInfo info = getItem(position % adapterDatas.size());
      String[] urls = info.getImagesUrls();
      String url = "";
      if (urls != null && urls.length > 0) {
        url = urls[0];
      }
      // When the item has no image URLs, url stays empty and the loader shows the empty-URI
      // placeholder from getoptions.
      ImageLoader.getInstance().displayImage(url, image, getoptions());
      image.setTag(position % adapterDatas.size());
      image.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          int pos = (int) v.getTag();
          String type = adapterDatas.get(pos).getType();
          // For type "0", the item's url goes to WebViewActivity under key "url". For type "1",
          // its product id goes to DetailActivity under "productid". Other types are ignored, and
          // a null type would throw at this switch.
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
    }
    return view;
  }
}
