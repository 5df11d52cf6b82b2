/*
 * A payment screen with three option buttons: tapping one highlights it and records the choice in
 * payWay, and the submit button only shows a toast naming the recorded choice. The address row
 * opens AddressActivity. alpay works apart from the buttons. It builds and signs an Alipay order
 * string, runs PayTask on a worker thread, and posts the raw result string to mHandler. mHandler,
 * on the main thread, parses the status and shows the outcome, closing the screen on success.
 */
package com.renberel.suyou;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renberel.alpay.AlpayInfomation;
import com.renberel.alpay.PayResult;
import com.renberel.base.BaseActivity;
import com.renberel.utils.LogUtil;
import com.renberel.utils.NetWorkUtils;
import com.renberel.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PayActivity extends BaseActivity {
    private Button btn_cash;
    /**
     * Starts at 0, so pressing submit before choosing anything takes the first case.
     */
    private int payWay = 0;
    //0为支付宝  1为微信 2为货到付款
    private Button btn_alipay;
    private Button btn_weixin;
    private Button btn_submit;
    /**
     * Holds the worker built in alpay, which is handed to NetWorkUtils.getDatafromNet along with
     * the message shown when the network check fails.
     */
    private Thread alThread;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
    }

    /**
     * Must run after setContentView, since each findViewById needs the inflated layout; every
     * button and the address row share one listener that dispatches on the view id.
     */
    private void initView() {
        btn_alipay= (Button) findViewById(R.id.btn_alipay);
        btn_weixin= (Button) findViewById(R.id.btn_weixin);
        btn_cash= (Button) findViewById(R.id.btn_cash);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_alipay.setOnClickListener(onClickListener);
        btn_weixin.setOnClickListener(onClickListener);
        btn_cash.setOnClickListener(onClickListener);
        btn_submit.setOnClickListener(onClickListener);
        findViewById(R.id.rl_send_as).setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_alipay:
                    payWay = 0 ;
                 changepayBtn(btn_alipay);
                    break;
                case R.id.btn_weixin:
                    payWay = 1 ;
                    changepayBtn(btn_weixin);
                    break;
                case R.id.btn_cash:
                    payWay = 2 ;
                    changepayBtn(btn_cash);
                    break;
                case R.id.btn_submit:
                    // Submit only reports the stored choice; a payWay outside 0..2 falls through
                    // every case and shows nothing.
                    switch (payWay) {
                        case 0:
                            ToastUtil.show(PayActivity.this, "支付宝支付", 300);
                            break;
                        case 1:
                            ToastUtil.show(PayActivity.this, "微信支付", 300);
                            break;
                        case 2:
                            ToastUtil.show(PayActivity.this, "货到付款", 300);
                            break;
                    }
                    break;
                case R.id.rl_send_as:
                    openActivity(AddressActivity.class);
                    break;
            }
        }
    };

    /**
     * Resets all three option buttons to the plain colour and background, then restyles the given
     * one, so after each tap only the tapped option looks selected.
     */
    private void changepayBtn(Button btn) {
        btn_alipay.setTextColor(getResources().getColor(R.color.text_deep));
        btn_alipay.setBackgroundResource(R.drawable.bg_cl_black_transparent);
        btn_weixin.setTextColor(getResources().getColor(R.color.text_deep));
        btn_weixin.setBackgroundResource(R.drawable.bg_cl_black_transparent);
        btn_cash.setTextColor(getResources().getColor(R.color.text_deep));
        btn_cash.setBackgroundResource(R.drawable.bg_cl_black_transparent);
        btn.setTextColor(getResources().getColor(R.color.color_theme));
        btn.setBackgroundResource(R.drawable.bg_cl_theme_transparent);
    }


    /**
     * 调用支付宝支付
     *  @param pid
     * @param shop
     * @param privateKey
     * @param shopName
     * @param description
     * @param price
     * @param orderCode
     * @param notifyUrl
     */
    private void alpay(String pid, String shop, String privateKey, String shopName, String description, String price, String orderCode, String notifyUrl) {
        // AlpayInfomation.getOrderInfo takes orderCode before shopName, which is a different order
        // from alpay's own parameters.
        String orderInfo = AlpayInfomation.getOrderInfo(pid, shop, orderCode, shopName, description, price, notifyUrl);
        /**
         * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
         */
        String sign = AlpayInfomation.sign(orderInfo, privateKey);
        // If UTF-8 encoding throws, the exception is printed and the unencoded signature is used
        // as is.
        try {
            /**
             * 仅需对sign 做URL编码
             */
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        /**
         * 完整的符合支付宝参数规范的订单信息
         */
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();
        // payInfo is the order string followed by &sign="<encoded signature>"& and the fragment
        // from getSignType; it is final so the Runnable below can capture it.
        LogUtil.d("payinfo",payInfo);
        // PayTask.pay blocks until the payment flow returns, so it runs off the main thread. The
        // result goes back as a Message tagged SDK_PAY_FLAG, because toasts and finish() must run
        // on the main thread.
        alThread  = new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        });
        NetWorkUtils.getDatafromNet(this, alThread, "请检查网络设置");
    }

    /**
     * The message code that marks a payment result; mHandler acts on no other code.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper;
     * messages with any what other than SDK_PAY_FLAG are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the String returned by PayTask.pay, as set in the worker.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(PayActivity.this, "支付成功",
                                Toast.LENGTH_SHORT).show();
                        // Only a status of 9000 closes the screen; every other status leaves it
                        // open after the toast.
                        finish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            /**
                             * 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                             */
                            Toast.makeText(PayActivity.this, "支付失败",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
            }
        }

    };

    /**
     * get the sign type we use. 获取签名方式
     *
     */
    public String getSignType() {
        // Returned verbatim and appended as the last key=value pair of payInfo.
        return "sign_type=\"RSA\"";
    }
}
