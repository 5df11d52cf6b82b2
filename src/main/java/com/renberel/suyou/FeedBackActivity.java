/*
 * Collects a feedback text and posts it, with the stored user name, to the advice endpoint.
 * initView reads the login token and user name from the "userinfo" preferences once. The send
 * click checks that the text is not empty, shows the loading dialog and calls feedback, which
 * queues a Volley POST whose header carries the token. Both result listeners close the dialog. A
 * parsed code of 200 shows a success toast and finishes the screen, and any other code shows the
 * server's message.
 */
package com.renberel.suyou;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.renberel.base.BaseActivity;
import com.renberel.entity.PostInfo;
import com.renberel.utils.DialogUtils;
import com.renberel.utils.LogUtil;
import com.renberel.utils.MyTextWatcherUtil;
import com.renberel.utils.ParseUtils;
import com.renberel.utils.SharePrefUtil;
import com.renberel.utils.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@Title : 反馈界面
 *
 */
public class FeedBackActivity extends BaseActivity {

	private ImageView iv_back; // 返回按钮
	private EditText ev_feedback; // 填写内容
	private Button btn_send; // 发送
	/**
	 * Read once in initView and then sent as the "token" header of every request, so a login
	 * change made while this screen is open is not picked up.
	 */
	private String token; // 用户登录保存
	private String userName; // 用户呢称
	private String content; // 反馈信息
	/**
	 * Created once in initView and reused: it is shown before each request and dismissed by
	 * whichever result listener runs.
	 */
	private Dialog loadDialog ; // 正在提交dialog

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ev_feedback = (EditText) findViewById(R.id.ev_feedback);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(onClickListener);
		iv_back.setOnClickListener(onClickListener);
		loadDialog = DialogUtils.createLoadingDialog(this,"正在提交,请等待", true) ;
		token = SharePrefUtil.getString(this, "token", "", "userinfo");
		userName = SharePrefUtil.getString(this, "userName", "", "userinfo");
		// The watcher is given 300, the same upper bound the empty-input toast quotes as the 1-300
		// range.
		ev_feedback.addTextChangedListener(new MyTextWatcherUtil(300, ev_feedback));
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_back: // 返回
					finish();
					break;
				case R.id.btn_send: // 发送
					// The text is sent exactly as typed. Only an empty field is rejected, and in
					// that case no dialog is shown and no request is queued.
					content = ev_feedback.getText().toString();
					if (content.length() < 1) {
						ToastUtil.show(FeedBackActivity.this, "请输入1-300字", 300);
						return;
					}
					// The dialog is shown before queuing, so it stays up until one of the
					// listeners dismisses it.
					DialogUtils.setDiaLogShow(loadDialog);
					feedback(userName, content);
					break;
			}
		}
	};

	/**
	 * 意见反馈
	 * @param contact 用户呢称
	 * @param content 反馈信息
	 */
	private void feedback(String contact, String content) {
		String url = "https://api.shop.example/freshmart/api/index.php?m=advice&f=addAdvice";
		LogUtil.d("url", url);
		RequestQueue requestQueue = getVolleyRequestQueue();
		JSONObject postObject = new JSONObject();
		JSONObject dataObject = new JSONObject();
		try {
			dataObject.put("contact", contact);
			dataObject.put("content", content);
			// Resulting body: {"data":{"contact":<user name>,"content":<text>}}.
			postObject.put("data", dataObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d("postObject", postObject.toString());
		JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, postObject,
				feedbackListener, errorListener) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("token", token);
				return headers;
			}

		};
		requestQueue.add(request);
	}

	/**
	 * 意见反馈
	 */
	private Response.Listener<JSONObject> feedbackListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			LogUtil.d("response", response.toString());
			DialogUtils.setDialogDismiss(loadDialog);
			// The dialog is already dismissed at this point, so if parsing gives null the screen
			// simply stays open with no toast.
			PostInfo postInfo = ParseUtils.getObject(response.toString(), PostInfo.class);
			if (postInfo != null) {
				int code = postInfo.getCode();
				if (code == 200) {
					ToastUtil.show(FeedBackActivity.this, "您已提交成功", 300);
					FeedBackActivity.this.finish();
				} else {
					ToastUtil.show(FeedBackActivity.this, postInfo.getMsg(), 200);
				}
			}
		}
	};

	/**
	 * 意见反馈错误返回
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Only logs and closes the dialog. The typed text stays in the field, so the user can
			// press send again.
			LogUtil.d("error", error.toString());
			DialogUtils.setDialogDismiss(loadDialog);
		}
	};



}
