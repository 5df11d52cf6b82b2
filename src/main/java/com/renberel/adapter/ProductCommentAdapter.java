/*
 * Fills rows of product comments: comment text, time, a masked user name, and a star rating with a
 * matching word label. Each row reuses a HoldView cached in the recycled view's tag.
 */
package com.renberel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renberel.base.BaseBaseAdapter;
import com.renberel.entity.ProductCommentListInfo;
import com.renberel.suyou.R;

public class ProductCommentAdapter extends BaseBaseAdapter<ProductCommentListInfo> {
    public ProductCommentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView holdView;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_comment_product, null);
            holdView = new HoldView(convertView);
            convertView.setTag(holdView);
        } else {
            holdView = (HoldView) convertView.getTag();
        }
        ProductCommentListInfo productCommentListInfo = getItem(position);
        String user = productCommentListInfo.getUserName();
        String time = productCommentListInfo.getCommentTime();
        String content = productCommentListInfo.getContent();
        String score = productCommentListInfo.getScore();
        holdView.tv_comment.setText(content);
        // Keeps characters 0 to 2 and 7 to 10 and puts **** in place of characters 3 to 6. For
        // example, "abcdefghijk" becomes "abc****hijk". The name must be at least 11 characters
        // long or substring throws StringIndexOutOfBoundsException, and anything after the
        // eleventh character is dropped.
        String firstnum = user.substring(0, 3);
        String lastnum = user.substring(7, 11);
        String newuser = firstnum + "****" + lastnum;
        holdView.tv_user.setText(newuser);
        holdView.tv_time.setText(time);
        // The score must be an integer string or parseInt throws NumberFormatException. Scores 1
        // to 5 each get a label and 0 clears it. Any other value, such as 6, still sets the stars
        // but leaves the recycled row's previous label in place.
        int scoreint = Integer.parseInt(score);
        holdView.rat_att.setRating(scoreint);
        switch (scoreint) {
            case 0:
                holdView.tv_ratibar.setText("");
                break;
            case 1:
                holdView.tv_ratibar.setText("极差");
                break;
            case 2:
                holdView.tv_ratibar.setText("失望");
                break;
            case 3:
                holdView.tv_ratibar.setText("一般");
                break;
            case 4:
                holdView.tv_ratibar.setText("满意");
                break;
            case 5:
                holdView.tv_ratibar.setText("惊喜");
                break;
        }

        return convertView;
    }

    class HoldView {
        private TextView tv_comment, tv_user, tv_time, tv_ratibar;
        private RatingBar rat_att;

        public HoldView(View convertView) {
            tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            tv_user = (TextView) convertView.findViewById(R.id.tv_user);
            rat_att = (RatingBar) convertView.findViewById(R.id.rat_att);
            tv_ratibar = (TextView) convertView.findViewById(R.id.tv_ratibar);
            tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        }
    }
}
