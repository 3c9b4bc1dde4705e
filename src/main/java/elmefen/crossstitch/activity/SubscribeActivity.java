/*
 * Shows a paywall with three auto-renewing plans (weekly, monthly, yearly), lets the user pick one
 * and starts a subscription purchase through the billing helper. onCreate loads the layout, runs
 * initViews (which selects the yearly plan by default), then builds the billing helper with the
 * three listener objects. A tap on any plan's checkbox or label goes through onClick to
 * switchMoneyMode, which updates the checkboxes, the price line and the disclosure text, and
 * records mCurentMode. The buy button reads that mode to pick the product id. When a purchase
 * completes, MyOnPurchaseFinishedListener maps each returned product id to preference writes.
 */
package elmefen.crossstitch.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import elmefen.crossstitch.R;
import elmefen.crossstitch.bean.CoinsBean;
import elmefen.crossstitch.util.GoogleBillingUtil;
import com.synotix.ui.utils.SpUtil;
import elmefen.crossstitch.util.ToastUtil;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅会员
 */
public class SubscribeActivity extends Activity implements View.OnClickListener {

    /**
     * Plan selectors compared in switchMoneyMode, onClick and the buy branch; any value other than
     * 1 or 2 is bought as the yearly plan.
     */
    public static final int WEEK_MODE = 1;
    public static final int MONTH_MODE = 2;
    public static final int YEAR_MODE = 3;

    // GooglePlay Billing工具类
    private GoogleBillingUtil googleBillingUtil = null;

    // 提示消息
    private String tipMessage = "Cancel anytime";

    // 界面控件及其变量
    private CheckBox mWeekImg;
    private TextView mWeekTv;
    private CheckBox mMonthImg;
    private TextView mMonthTv;
    private TextView mYearTv;
    private LinearLayout mBuy;
    private Activity mContext;

    private CheckBox mYearImg;

    //当前所选模式
    private int mCurentMode = YEAR_MODE;
    private TextView priceTv;
    private ImageView closeBtn;

    /**
     * Created with the activity, so initBilling and startActivity register the same listener
     * objects.
     */
    private MyOnPurchaseFinishedListener mOnPurchaseFinishedListener = new MyOnPurchaseFinishedListener();
    private MyOnQueryFinishedListener mOnQueryFinishedListener = new MyOnQueryFinishedListener();
    private MyOnStartSetupFinishedListener mOnStartSetupFinishedListener = new MyOnStartSetupFinishedListener();

    /**
     * 创建各种商品数据
     */
    private ArrayList<CoinsBean> getUnlocks() {
        // Builds three entries from parallel arrays indexed together; the loop bound comes from
        // img.length, so every array must hold at least three items.
        int[] img = new int[]{R.drawable.img_unlock_1, R.drawable.img_unlock_2, R.drawable.img_unlock_2};
        int[] discount = new int[]{70, 30, -1};
        String[] price = new String[]{getResources().getString(R.string.unlock_price_1), getResources().getString(R.string.unlock_price_2), getResources().getString(R.string.unlock_price_3)};
        String[] introduce = new String[]{getResources().getString(R.string.unlock_introduce_1), getResources().getString(R.string.unlock_introduce_2), getResources().getString(R.string.unlock_introduce_3)};
        // The third entry carries -1 both here and in discount.
        String[] originalPrice = new String[]{getResources().getString(R.string.unlock_original_price_1), getResources().getString(R.string.unlock_original_price_2), "-1"};
        String[] color = new String[]{"#a80012", "#0060e2", "#0060e2",};
        ArrayList<CoinsBean> unlockLists = new ArrayList<>();
        for (int i = 0; i < img.length; i++) {
            CoinsBean coins = new CoinsBean(img[i], discount[i], price[i], introduce[i], originalPrice[i], color[i]);
            unlockLists.add(coins);
        }
        return unlockLists;
    }

    /**
     * 移除广告
     */
    private void removeAD(boolean value) {
        // Persists the flag through SpUtil under the key "remove_ad".
        SpUtil.putBoolean("remove_ad", value);
    }

    /**
     * 设置订阅类别
     */
    private void subscribe(int period) {
        // Shows a toast and writes 1 under "subscribe_type" for whichever plan was bought.
        ToastUtil.showShort(mContext, "Subscription is successful!");
        SpUtil.putInt("subscribe_type", 1);
    }

    /**
     * 选择当前会员模式
     */
    private void switchMoneyMode(int mode) {
        // Each checkbox is compared with a different constant, so a valid mode checks exactly one;
        // an unknown mode unchecks all three, leaves both texts unchanged and is still stored
        // below.
        mWeekImg.setChecked(mode == WEEK_MODE);
        mMonthImg.setChecked(mode == MONTH_MODE);
        mYearImg.setChecked(mode == YEAR_MODE);
        // The disclosure view is looked up again on each call rather than kept in a field.
        TextView purchaseTips = (TextView) findViewById(R.id.purchase_tips_tv);
        if (mode == WEEK_MODE) {
            priceTv.setText(Html.fromHtml("<font color='#ffff00'><b>$4.99</b></font> per week"));
            purchaseTips.setText("This subscription gives you unlimited access to our app content library.You will be billed $4.99 USD for a week subscription that will renew automatically at $4.99 USD, billed weekly.You can cancel this subscription anytime. By subscribing you agree to our Privacy Policy and Terms of Service.");
        } else if (mode == MONTH_MODE) {
            priceTv.setText(Html.fromHtml("<font color='#ffff00'><b>$13.99</b></font> per month"));
            purchaseTips.setText("This subscription gives you unlimited access to our app content library.You will be billed $13.99 USD for a month subscription that will renew automatically at $13.99 USD, billed monthly.You can cancel this subscription anytime. By subscribing you agree to our Privacy Policy and Terms of Service.");
        } else if (mode == YEAR_MODE) {
            priceTv.setText(Html.fromHtml("<font color='#ffff00'><b>$79.99</b></font> per year"));
            purchaseTips.setText("This subscription gives you unlimited access to our app content library.You will be billed $79.99 USD for a year subscription that will renew automatically at $79.99 USD, billed yearly.You can cancel this subscription anytime. By subscribing you agree to our Privacy Policy and Terms of Service.");
        }
        // Stored last, so the buy branch in onClick purchases the plan whose price is currently
        // shown.
        mCurentMode = mode;
    }

    /**
     * 初化view
     */
    protected void initViews() {
        mContext = this;
        // These lookups need setContentView to have run first, which onCreate ensures; otherwise
        // every field would be null.
        closeBtn = (ImageView) findViewById(R.id.close_btn);
        mWeekImg = (CheckBox) findViewById(R.id.weekcheck);
        mWeekTv = (TextView) findViewById(R.id.weekchecktext);
        mMonthImg = (CheckBox) findViewById(R.id.monthcheck);
        mMonthTv = (TextView) findViewById(R.id.monthchecktext);
        mYearTv = (TextView) findViewById(R.id.yearchecktext);
        mBuy = (LinearLayout) findViewById(R.id.btn_month);
        mYearImg = (CheckBox) findViewById(R.id.yearcheck);
        priceTv = (TextView) findViewById(R.id.tv_price);
        // 默认选择会员模式
        switchMoneyMode(YEAR_MODE);
        mBuy.setOnClickListener(this);
        mWeekImg.setOnClickListener(this);
        mWeekTv.setOnClickListener(this);
        mMonthImg.setOnClickListener(this);
        mMonthTv.setOnClickListener(this);
        mYearImg.setOnClickListener(this);
        mYearTv.setOnClickListener(this);

        TextView terms = ((TextView) findViewById(R.id.terms));
        TextView privacy = ((TextView) findViewById(R.id.privacy));
        //添加下划线
        terms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The link is opened by whatever app handles ACTION_VIEW for the URI, launched through
        // this class's overridden startActivity.
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://studio.example/terms.html");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://studio.example/privacy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A checkbox and its label map to the same mode, so tapping either one selects the plan.
        if (v == mWeekImg || v == mWeekTv) {
            switchMoneyMode(WEEK_MODE);

        } else if (v == mMonthImg || v == mMonthTv) {
            switchMoneyMode(MONTH_MODE);

        } else if (v == mYearImg || v == mYearTv) {
            switchMoneyMode(YEAR_MODE);

        } else if (v == mBuy) {
            //订阅
            googleBillingUtil.purchaseSubs(mContext, mCurentMode == WEEK_MODE ? "g7_tmaa1804002.subscription4.99" : (mCurentMode == MONTH_MODE ? "g7_tmaa1804002.subscription13.99" : "g7_tmaa1804002.subscription79.99"));

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        // 初化view
        initViews();
        // 初化Google Billing
        initBilling();
    }

    /**
     * 页面跳转调用
     */
    @Override
    public void startActivity(Intent intent) {
        // Runs after every launch from this screen, including the terms and privacy links; the
        // helper is rebuilt only when the field is null, and initBilling in onCreate normally sets
        // it already.
        super.startActivity(intent);
        // Billing未初始化时进行初始化
        if (googleBillingUtil == null) {
            googleBillingUtil = GoogleBillingUtil.getInstance().
                    setOnPurchaseFinishedListener(mOnPurchaseFinishedListener).
                    setOnStartSetupFinishedListener(mOnStartSetupFinishedListener).
                    setOnQueryFinishedListener(mOnQueryFinishedListener).
                    build();
        }
    }

    /**
     * 初化Google Billing
     */
    protected void initBilling() {
        // The chained setters register the three listeners before build() returns the helper kept
        // in googleBillingUtil.
        googleBillingUtil = GoogleBillingUtil.getInstance().
                setOnPurchaseFinishedListener(mOnPurchaseFinishedListener).
                setOnStartSetupFinishedListener(mOnStartSetupFinishedListener).
                setOnQueryFinishedListener(mOnQueryFinishedListener).
                build();
    }

    /**
     * Setup outcomes are received but not acted on.
     */
    private class MyOnStartSetupFinishedListener implements GoogleBillingUtil.OnStartSetupFinishedListener {
        @Override
        public void onSetupFail(int responseCode) {
        }

        @Override
        public void onSetupError() {
        }

        @Override
        public void onSetupSuccess() {
        }
    }

    /**
     * Product query results are received but not acted on.
     */
    private class MyOnQueryFinishedListener implements GoogleBillingUtil.OnQueryFinishedListener {
        @Override
        public void onQueryFail(int responseCode) {
        }

        @Override
        public void onQueryError() {
        }

        @Override
        public void onQuerySuccess(List<SkuDetails> skuDetailsList) {
        }
    }

    private class MyOnPurchaseFinishedListener implements GoogleBillingUtil.OnPurchaseFinishedListener {
        @Override
        public void onPurchaseSuccess(List<Purchase> purchases) {
            // Each purchase is matched by product id, and an unknown id shows a failure toast but
            // the loop goes on; for example, a list holding only the yearly id sets remove_ad to
            // true, shows the success toast and writes subscribe_type 1.
            for (int j = 0; j < purchases.size(); j++) {
                if (purchases.get(j).getSku().equals("g7_tmaa1804002.subscription79.99")) {
                    removeAD(true);
                    subscribe(365);
                } else if (purchases.get(j).getSku().equals("g7_tmaa1804002.subscription13.99")) {
                    subscribe(30);
                } else if (purchases.get(j).getSku().equals("g7_tmaa1804002.subscription4.99")) {
                    subscribe(7);
                } else {
                    ToastUtil.showShort(mContext, "Purchase failed,no product");
                }
            }
        }

        @Override
        public void onPurchaseFail(int responseCode) {
            //购买失败
        }

        @Override
        public void onPurchError() {
        }
    }
}
