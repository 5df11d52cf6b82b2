/*
 * Builds custom-styled dialogs from layout resources and returns them unshown, leaving the caller
 * to show and dismiss them directly or through the null-safe show, dismiss and toggle helpers at
 * the end. Each builder inflates a layout, fills its text views, attaches any button listeners,
 * sets whether the back key can cancel, and installs a layout found by id as content filling the
 * window. No state is kept between calls, so every call yields a new, independent dialog.
 */
package com.renberel.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renberel.suyou.R;

/**
 * dialog 
 */
public class DialogUtils {
	/**
	 * 加载中对话框
	 * 
	 * @param context
	 * @param msg
	 * @param cancelable
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context, String msg,
			boolean cancelable) {
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_load,
				null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
		ImageView loadingImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
		// 加载动画
		Animation loadingAnimation = AnimationUtils.loadAnimation(
				context, R.anim.load_anim);
		// 使用ImageView显示动画
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		// The repeat count is set to INFINITE before starting, so the image loops without end
		// whatever the animation resource says, and it starts turning now, before the dialog is
		// even shown.
		loadingImage.startAnimation(loadingAnimation);
		tipTextView.setText(msg);// 设置加载信息
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCancelable(cancelable);// 是否可以用“返回键”取消
		// The content view is the layout with id dialog_view found inside the inflated view, not
		// the inflated root v itself.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;
	}
	/**
	 * 创建升级提升dialog
	 * 
	 * @param context
	 * @return
	 */
	public static Dialog creatUpdateDialog(Context context,final OnClickListener rightListener,final OnClickListener cancelListener,String title,String msg) {
		// Both buttons only run the caller's listeners, so closing this dialog is up to those
		// listeners or the caller.
		final Dialog updateDialog = new Dialog(context, R.style.loading_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_update,
				null);
		LinearLayout ll_dialog = (LinearLayout) view.findViewById(R.id.ll_dialog);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		Button btn_right = (Button) view.findViewById(R.id.btn_right);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		
		tv_title.setText(title);
		tv_msg.setText(msg);
		
		
		// A null listener leaves that button with no click action at all; neither button dismisses
		// on its own.
		if (rightListener != null) {
			btn_right.setOnClickListener(rightListener);
		}
		if(cancelListener != null){
			btn_cancel.setOnClickListener(cancelListener);
		}
		// The back key cannot close it either, so a listener calling dismiss, or the caller, must
		// end it.
		updateDialog.setCancelable(false);

		updateDialog.setContentView(ll_dialog, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return updateDialog;
	}
	/**
	 * 创建打电话
	 * 
	 * @param context
	 * @return
	 */
	public static Dialog creatPhoneDialog(Context context,String msg, final OnClickListener ocl,boolean cancelable) {
		final Dialog phoneDialog = new Dialog(context, R.style.loading_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_phone,
				null);
		LinearLayout ll_dialog = (LinearLayout) view.findViewById(R.id.ll_dialog);
		TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
		Button btn_right = (Button) view.findViewById(R.id.btn_right);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		
		tv_message.setText(msg);
		// Only the confirm button runs ocl, and it does not dismiss, so ocl decides whether the
		// dialog closes after confirming.
		if (ocl != null) {
			btn_right.setOnClickListener(ocl);
		}
		// Cancel always dismisses. cancelable only governs the back key and outside touches.
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneDialog.dismiss();
			}
		});

		phoneDialog.setCancelable(cancelable);

		phoneDialog.setContentView(ll_dialog, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return phoneDialog;
	}
	/**
	 * 创建logout对话框
	 * 
	 * @param context
	 * @return
	 */
	public static Dialog creatLogoutDialog(Context context, final OnClickListener ocl) {
		final Dialog logoutDialog = new Dialog(context, R.style.loading_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_logout,
				null);
		LinearLayout ll_dialog = (LinearLayout) view.findViewById(R.id.ll_dialog);
		Button btn_right = (Button) view.findViewById(R.id.btn_right);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

		// Confirm runs only ocl, while cancel always dismisses; with the back key disabled below,
		// cancel is the built-in way out.
		if (ocl != null) {
			btn_right.setOnClickListener(ocl);
		}
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				logoutDialog.dismiss();
			}
		});

		logoutDialog.setCancelable(false);

		logoutDialog.setContentView(ll_dialog, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return logoutDialog;
	}
	public static Dialog creatAreaDialog(Context context,String area,final  OnClickListener ocl,final OnClickListener cancelListener) {
		final Dialog hintDialog = new Dialog(context, R.style.loading_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_hint,
				null);
		LinearLayout ll_dialog = (LinearLayout) view.findViewById(R.id.ll_dialog);
		TextView tv_area = (TextView) view.findViewById(R.id.tv_area);
		Button btn_right = (Button) view.findViewById(R.id.btn_right);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

		tv_area.setText(area);
		
		if (ocl != null) {
			btn_right.setOnClickListener(ocl);
		}
		// A supplied cancelListener replaces the default dismiss, so it must close the dialog
		// itself if needed.
		if (cancelListener != null) {
			btn_cancel.setOnClickListener(cancelListener);
		}else{
			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hintDialog.dismiss();
				}
			});
		}
		// The back key may close this dialog, which bypasses both button listeners.
		hintDialog.setCancelable(true);

		hintDialog.setContentView(ll_dialog, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return hintDialog;
	}
	public static Dialog creatPayDialog(Context context,String price,String payway,final  OnClickListener ocl) {
		final Dialog payDialog = new Dialog(context, R.style.loading_dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay,
				null);
		LinearLayout ll_dialog = (LinearLayout) view.findViewById(R.id.ll_dialog);
		TextView tv_payWay = (TextView) view.findViewById(R.id.tv_area);
		Button btn_right = (Button) view.findViewById(R.id.btn_right);
		TextView tv_price = (TextView) view.findViewById(R.id.tv_payway);

		tv_price.setText(price);
		tv_payWay.setText(payway);
		
		// This layout has a single button, and the dialog is not cancelable, so ocl must call
		// dismiss for the dialog to close.
		if (ocl != null) {
			btn_right.setOnClickListener(ocl);
		}
		payDialog.setCancelable(false);

		payDialog.setContentView(ll_dialog, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return payDialog;
	}
	/**
	 * Does nothing for null or for a dialog already hidden, so it can be called repeatedly or
	 * before a dialog was built.
	 */
	public static void setDialogDismiss(Dialog dialog){
		if(dialog == null){
			return;
		}
		if(dialog.isShowing()){
			dialog.dismiss();
		}
	}
	/**
	 * Shows only a dialog that is not yet showing, and ignores null.
	 */
	public static void setDiaLogShow(Dialog dialog){
		if(dialog == null){
			return;
		}
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	/**
	 * Toggles visibility: a hidden dialog is shown, a showing one is dismissed, and null is
	 * ignored.
	 */
	public static void setDialog(Dialog dialog){
		if(dialog != null){
			if(!dialog.isShowing()){
				dialog.show();
			}else{
				dialog.dismiss();
			}
		}
	}
}
