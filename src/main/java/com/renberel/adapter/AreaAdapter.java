/*
 * Lists communities with their name and, when the distance field holds a number, a distance label.
 * getView reuses row views through a holder. It rounds the distance to two decimals and shows
 * kilometres from one upward, metres below one, and a fixed 10m for zero or less.
 */
package com.renberel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renberel.base.BaseBaseAdapter;
import com.renberel.entity.GetCommunityListInfo;
import com.renberel.suyou.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AreaAdapter extends BaseBaseAdapter<GetCommunityListInfo> {
    public AreaAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        HoldView hold = null;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_area, null);
            hold = new HoldView(view);
            view.setTag(hold);
        } else {
            hold = (HoldView) view.getTag();
        }
        GetCommunityListInfo mGetCommunityListInfo = getItem(position);
        String mdistance = mGetCommunityListInfo.getDistance();
        // The literal text "null" is treated like a missing value. Anything else must parse as a
        // double, or Double.valueOf throws.
        if (mdistance != null && !mdistance.equals("") && !mdistance.equals("null")) {
            // The decimal point is "." whatever the device's language, so that the text parses again.
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            // Formatting and then parsing again rounds to two decimals: "1.234" becomes 1.23 and
            // shows 1.23km.
            double roundedDistance = Double.valueOf(df.format(Double.valueOf(mdistance)));
            hold.tv_distance.setVisibility(View.VISIBLE);
            if (roundedDistance >= 1) {
                hold.tv_distance.setText(roundedDistance + "km");
            } else if (roundedDistance <= 0) {
                // A rounded distance of zero or less shows 10m rather than 0m.
                hold.tv_distance.setText("10m");
            } else {
                // The metre value prints as a double, so 0.5 gives 500.0m.
                hold.tv_distance.setText((roundedDistance * 1000) + "m");
            }
        } else {
            // GONE removes the label's space when a row has no usable distance.
            hold.tv_distance.setVisibility(View.GONE);
        }
        hold.tv_area.setText(mGetCommunityListInfo.getName());
        return view;
    }

    class HoldView {
        private TextView tv_area;
        private TextView tv_distance;

        public HoldView(View view) {
            tv_area = (TextView) view.findViewById(R.id.tv_area);
            tv_distance = (TextView) view.findViewById(R.id.tv_distance);

        }
    }
}
