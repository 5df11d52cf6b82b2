/*
 * Shows saved addresses in sliding list rows: name, phone, a composed address line and a default
 * marker. The front and right-back layouts come from the BaseSlideAdapter hooks, and new row views
 * come from createConvertView. Delete and edit clicks go to listeners passed in by the caller.
 * Each listener learns its row from a position tag that getView sets at bind time.
 */
package com.renberel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renberel.base.BaseSlideAdapter;
import com.renberel.entity.AddressListInfo;
import com.renberel.suyou.R;
import com.renberel.utils.LogUtil;

public class AddressAdapter extends BaseSlideAdapter<AddressListInfo> {
    private View.OnClickListener deleteOnClickListener;

    private View.OnClickListener editOnClickListener;


    /**
     * Either listener may be null; getView then attaches no handler for that action.
     */
    public AddressAdapter(Context context, View.OnClickListener deleteOnClickListener, View.OnClickListener editOnClickListener) {
        super(context);
        this.deleteOnClickListener = deleteOnClickListener;
        this.editOnClickListener = editOnClickListener;

    }


    @Override
    public int getFrontViewId(int position) {
        return R.layout.item_address;
    }

    @Override
    public int getLeftBackViewId(int position) {
        return 0;
    }

    @Override
    public int getRightBackViewId(int position) {
        return R.layout.item_address_rt;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HoldView hold = null;
        if (view == null) {
            view = createConvertView(position);
            hold = new HoldView(view);
            view.setTag(hold);
        } else {
            hold = (HoldView) view.getTag();
        }
        AddressListInfo mAddressListInfo = getItem(position);
        String name = mAddressListInfo.getName();
        hold.tv_name.setText(name);
        String isDefault = mAddressListInfo.getIsDefault();
        // isDefault must be non-null here. For the default address ("1") the marker shows and the
        // back button reads 常用 instead of the delete label. Any other value hides the marker with
        // INVISIBLE, which keeps its space in the layout.
        if (isDefault.equals("1")) {//如果该地址为默认地址
            hold.iv_default.setVisibility(View.VISIBLE);
            hold.tv_delete.setText("常用");
        } else {
            hold.iv_default.setVisibility(View.INVISIBLE);
            hold.tv_delete.setText("删除");
        }
        //记录该项的位置，供监听器使用
        hold.tv_delete.setTag(R.string.address_delete, position);
        // The log line runs on every bind that has a delete listener.
        if (deleteOnClickListener != null) {
            LogUtil.d("position_deletePosition_2", position + "");
            hold.tv_delete.setOnClickListener(deleteOnClickListener);
        }
        hold.tv_phone.setText(mAddressListInfo.getMobile());
        // The parts are joined with fixed unit labels and no separators. For example, community A,
        // building 3, unit 2 and room 501 give A3楼2单元501室; a null part prints as null.
        hold.tv_address.setText(mAddressListInfo.getCommunityName() + mAddressListInfo.getBuilding() + "楼" + mAddressListInfo.getUnit() + "单元" + mAddressListInfo.getRoom() + "室");
        if (editOnClickListener != null) {
            // This uses the plain tag, unlike tv_delete's keyed tag, so the edit listener must
            // read getTag() with no key.
            hold.rl_edit.setTag(position);
            hold.rl_edit.setOnClickListener(editOnClickListener);
        }
        return view;
    }

    /**
     * Holds the row's child views, looked up once per created row view.
     */
    class HoldView {
        private TextView tv_name;
        private TextView tv_delete;
        private ImageView iv_default;
        private RelativeLayout rl_edit;
        private TextView tv_phone;
        private TextView tv_address;

        public HoldView(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_delete = (TextView) view.findViewById(R.id.tv_delete);
            iv_default = (ImageView) view.findViewById(R.id.iv_default);
            rl_edit = (RelativeLayout) view.findViewById(R.id.rl_edit);
            tv_phone = (TextView) view.findViewById(R.id.tv_phone);
            tv_address = (TextView) view.findViewById(R.id.tv_address);
        }
    }
}
