/*
 * Renders an expandable question list. Each row shows a title, and shows its content only while
 * the item's isChoose flag is set. Rows are recycled through a cached HoldView. The title area
 * carries its position in its tag and forwards clicks to the listener given to the constructor,
 * which can use that position to find the item.
 */
package com.renberel.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renberel.base.BaseBaseAdapter;
import com.renberel.entity.IssueListInfo;
import com.renberel.suyou.R;

public class IssueAdapter extends BaseBaseAdapter<IssueListInfo> {
  private OnClickListener onClickListener;

  public IssueAdapter(Context context, OnClickListener onClickListener) {
    super(context);
    this.onClickListener = onClickListener;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    HoldView holdView = null;
    if (convertView == null) {
      convertView = layoutInflater.inflate(R.layout.item_issue, null);
      holdView = new HoldView(convertView);
      convertView.setTag(holdView);
    } else {
      holdView = (HoldView) convertView.getTag();
    }
    IssueListInfo info = getItem(position);
    String title = info.getTitle();
    String content = info.getContent();
    holdView.tv_title.setText(title);
    holdView.tv_content.setText(content);
    // GONE, not INVISIBLE, so collapsed rows take no space. The flag is read on every bind, so the
    // displayed state follows the model after the list is refreshed.
    if (info.isChoose()) {
      holdView.rl_content.setVisibility(View.VISIBLE);
    } else {
      holdView.rl_content.setVisibility(View.GONE);
    }
    // When the listener is null, the title gets neither tag nor listener and is not clickable
    // through this adapter.
    if (onClickListener != null) {
      holdView.rl_titile.setTag(position);
      holdView.rl_titile.setOnClickListener(onClickListener);
    }
    return convertView;
  }

  class HoldView {
    private TextView tv_content;
    private TextView tv_title;
    private RelativeLayout rl_content;
    private RelativeLayout rl_titile;

    public HoldView(View view) {
      rl_content = (RelativeLayout) view.findViewById(R.id.rl_content);
      rl_titile = (RelativeLayout) view.findViewById(R.id.rl_titile);
      tv_title = (TextView) view.findViewById(R.id.tv_title);
      tv_content = (TextView) view.findViewById(R.id.tv_content);
    }
  }
}
