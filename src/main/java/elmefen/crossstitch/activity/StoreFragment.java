/*
 * Store screen that lists coin packs and unlock offers in two grids and turns taps into purchase
 * requests through GoogleBillingUtil. onCreateViewLazy looks up the views, fills both grids and
 * wires the one-time offer banner. initBilling builds the billing helper with the three listener
 * objects made in the constructor, and the buy handlers need it to have run first. Results arrive
 * in MyOnPurchaseFinishedListener, which matches each purchase's SKU against the two SKU arrays.
 * It grants coins through DbAction or sets flags in SpUtil, then refreshes the balance text.
 */
package elmefen.crossstitch.activity;

import android.content.Context;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import elmefen.crossstitch.CrossStitchApplication;
import elmefen.crossstitch.R;
import elmefen.crossstitch.adapter.CoinsAdapter;
import elmefen.crossstitch.bean.CoinsBean;
import elmefen.crossstitch.db.DbAction;
import elmefen.crossstitch.util.AnimUtil;
import elmefen.crossstitch.util.GoogleBillingUtil;
import elmefen.crossstitch.util.LogUtil;
import com.synotix.ui.utils.SpUtil;
import elmefen.crossstitch.util.TimeUtils;
import elmefen.crossstitch.util.ToastUtil;
import elmefen.crossstitch.view.MyGridView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class StoreFragment extends IBaseFragment implements View.OnClickListener {

	private TextView mTvStoreCoins;
	private RelativeLayout mRlOnly;
	private TextView mTvStoreOnlyBuy;
	private MyGridView mGvCoins;
	private MyGridView mGvUnlock;
	private RelativeLayout mRlGold;
	private TextView mTvGetGold;
	private Context mContext;

	/**
	 * In-app SKUs: index 0 is the one-time offer behind rl_only, and onPurchaseSuccess grants
	 * 1500, 500, 2000 and 30000 coins for indexes 0 to 3.
	 */
	private String[] inAppSKUS = {"g7_tmaa1804002.promotions.99", "g7_tmaa1804002.coin2.99", "g7_tmaa1804002.coin8.99", "g7_tmaa1804002.coin49.99",};
	/**
	 * Subscription SKUs, matched in onPurchaseSuccess to subscribe(7), subscribe(30) and
	 * subscribe(365) in that order.
	 */
	private String[] subsSKUS = {"g7_tmaa1804002.subscription4.99", "g7_tmaa1804002.subscription13.99", "g7_tmaa1804002.subscription79.99",};
	private GoogleBillingUtil googleBillingUtil=null;
	private MyOnPurchaseFinishedListener mOnPurchaseFinishedListener;
	private MyOnQueryFinishedListener mOnQueryFinishedListener;
	private MyOnStartSetupFinishedListener mOnStartSetupFinishedListener;

	private static final int COINS_1500 = 1500;
	private static final int COINS_500 = 500;
	private static final int COINS_2000 = 2000;
	private static final int COINS_30000 = 30000;
	private CoinsAdapter coinsAdapter;
	private CoinsAdapter unlockAdatper;


	/**
	 * Listeners are created once here so initBilling can hand the same instances to the billing
	 * builder.
	 */
	public StoreFragment() {
		mOnPurchaseFinishedListener = new MyOnPurchaseFinishedListener();
		mOnQueryFinishedListener = new MyOnQueryFinishedListener();
		mOnStartSetupFinishedListener = new MyOnStartSetupFinishedListener();
	}

	private void coinsSoundPool(){
		// A new pool is made on each call with up to 10 streams on stream type 3; playback waits
		// for onLoadComplete and then plays at 30% volume without looping.
		SoundPool pool = new SoundPool(10, 3, 0);
		final int soundId = pool.load(CrossStitchApplication.getInstance(), R.raw.coin, 1);
		pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int i, int status) {
				soundPool.play(soundId, 0.3f, 0.3f, 1, 0, 1.0f);
			}
		});
	}
	/**
	 * Builds three coin offers from parallel arrays indexed 0..2; the -1 discount and the null
	 * original price go to CoinsAdapter unchanged.
	 */
	private ArrayList<CoinsBean> getCoins() {
		int [] storeCoinsImg = {R.drawable.img_coins_store_1_61, R.drawable.img_coins_store_2_56, R.drawable.img_coins_store_3_19};
		int[] discounts = {70, 30, -1};
		String [] coinsPrice = new String[3];
		coinsPrice[0] = getResources().getString(R.string.coins_price_1);
		coinsPrice[1] = getResources().getString(R.string.coins_price_2);
		coinsPrice[2] = getResources().getString(R.string.coins_price_3);
		String [] coinsIntroduce = new String[3];
		coinsIntroduce[0] = getResources().getString(R.string.coins_introduce_1);
		coinsIntroduce[1] = getResources().getString(R.string.coins_introduce_2);
		coinsIntroduce[2] = getResources().getString(R.string.coins_introduce_3);
		final String[] backgroundColor = {"#a80012", "#4536ff", "#4536ff"};
		ArrayList<CoinsBean> beans = new ArrayList<>();
		for (int i = 0; i < storeCoinsImg.length; i++) {
			beans.add(new CoinsBean(
					storeCoinsImg[i],
					discounts[i],
					coinsPrice[i],
					coinsIntroduce[i],
					null,
					backgroundColor[i]
			));
		}
		return beans;
	}

	/**
	 * Same shape as getCoins but with original prices; the second and third offers share one
	 * image.
	 */
	private ArrayList<CoinsBean> getUnlocks(){
		int [] storeCoinsImg = {R.drawable.img_unlock_1, R.drawable.img_unlock_2, R.drawable.img_unlock_2};
		int[] discounts = {70, 30, -1};
		String [] coinsPrice = new String[3];
		coinsPrice[0] = getResources().getString(R.string.unlock_price_1);
		coinsPrice[1] = getResources().getString(R.string.unlock_price_2);
		coinsPrice[2] = getResources().getString(R.string.unlock_price_3);
		String [] coinsIntroduce = new String[3];
		coinsIntroduce[0] = getResources().getString(R.string.unlock_introduce_1);
		coinsIntroduce[1] = getResources().getString(R.string.unlock_introduce_2);
		coinsIntroduce[2] = getResources().getString(R.string.unlock_introduce_3);
		String [] originalPrice = new String[3];
		originalPrice[0] = getResources().getString(R.string.unlock_original_price_1);
		originalPrice[1] = getResources().getString(R.string.unlock_original_price_2);
		originalPrice[2] = getResources().getString(R.string.unlock_original_price_3);
		ArrayList<CoinsBean> beans = new ArrayList<>();
		final String[] backgroundColor = {"#a80012", "#0060e2", "#0060e2"};
		for (int i = 0; i < storeCoinsImg.length; i++) {
			beans.add(new CoinsBean(
					storeCoinsImg[i],
					discounts[i],
					coinsPrice[i],
					coinsIntroduce[i],
					originalPrice[i],
					backgroundColor[i]
			));
		}
		return beans;
	}


	/**
	 * 金币的弹框
	 */
	private void goldCoinsPurchasedDialog(int coins){
		// Shows the overlay with the amount gained, e.g. "+1500"; AnimUtil calls back to play the
		// coin sound when the animation starts and to hide the overlay when it stops.
		mRlGold.setVisibility(View.VISIBLE);
		mTvGetGold.setText("+" + coins);
		AnimUtil.getInstance().startGoldAnim(mRlGold);
		AnimUtil.getInstance().setOnStopAnimListener(new AnimUtil.OnStopAnimListener() {
			@Override
			public void startAnim() {
				coinsSoundPool();
			}

			@Override
			public void stopAnim() {
				mRlGold.setVisibility(View.GONE);
			}
		});
	}

	private void initData() {
		coinsAdapter = new CoinsAdapter(getActivity(), getCoins());
		unlockAdatper = new CoinsAdapter(getActivity(), getUnlocks());
		mGvCoins.setAdapter(coinsAdapter);
		mGvUnlock.setAdapter(unlockAdatper);
		// Grid positions map to SKUs in reverse: 0 buys inAppSKUS[3] (30000 coins), 1 buys [2]
		// (2000) and 2 buys [1] (500); any other position does nothing.
		coinsAdapter.setOnStoreBuyListener(new CoinsAdapter.OnStoreBuyListener() {
			@Override
			public void onStoreBuy(int position) {
				switch (position) {
					case 0:
						googleBillingUtil.purchaseInApp(getActivity(), inAppSKUS[3]);
						break;
					case 1:
						googleBillingUtil.purchaseInApp(getActivity(), inAppSKUS[2]);
						break;
					case 2:
						googleBillingUtil.purchaseInApp(getActivity(), inAppSKUS[1]);
						break;
				}
			}
		});
		// Unlock positions also map in reverse: 0 goes to subsSKUS[2], the 365-day case, 1 to [1]
		// and 2 to [0].
		unlockAdatper.setOnStoreBuyListener(new CoinsAdapter.OnStoreBuyListener() {
			@Override
			public void onStoreBuy(int position) {
				switch (position) {
					case 0:
						googleBillingUtil.purchaseInApp(getActivity(), subsSKUS[2]);
						break;
					case 1:
						googleBillingUtil.purchaseInApp(getActivity(), subsSKUS[1]);
						break;
					case 2:
						googleBillingUtil.purchaseInApp(getActivity(), subsSKUS[0]);
						break;
				}
			}
		});
	}

	private void initEvent() {
		mRlOnly.setOnClickListener(this);
	}

	private void initView() {
		mContext = getActivity();
		mTvStoreCoins = (TextView) findViewById(R.id.tv_store_coins);
		mRlOnly = (RelativeLayout) findViewById(R.id.rl_only);
		mTvStoreOnlyBuy = (TextView)findViewById(R.id.tv_store_only_buy);
		mGvCoins = (MyGridView) findViewById(R.id.gv_coins);
		mGvUnlock = (MyGridView) findViewById(R.id.gv_unlock);
		mRlGold = (RelativeLayout) findViewById(R.id.rl_gold);
		mTvGetGold = (TextView) findViewById(R.id.tv_gold);
		// Must run after mRlOnly is looked up, since it may hide that view.
		limitedTimePurchase();
	}

	/**
	 * 限时购
	 */
	private void limitedTimePurchase(){
		//一次性 只能购买一次
		long currentTime = SpUtil.getLong("store_one_time_only", 0);
		// Any nonzero saved timestamp means the one-time offer was bought, so its banner stays
		// hidden.
		if (currentTime != 0){
			mRlOnly.setVisibility(View.GONE);
		}
	}

	/**
	 * remove ad
	 */
	private void removeAD(boolean isAD) {
		SpUtil.putBoolean("remove_ad", isAD);
	}

	private void subscribe(int day){
		// Shows a confirmation and records the subscription by setting subscribe_type to 1.
		ToastUtil.showShort(mContext, "Subscription is successful!");
		SpUtil.putInt("subscribe_type",1);
	}

	public void addGoldCoins(int coins) {
		// Plays the animation, adds the coins to the stored balance, then reads the total back so
		// the header matches the stored value.
		goldCoinsPurchasedDialog(coins);
		DbAction.addCoin("coin", coins);
		mTvStoreCoins.setText(DbAction.getCoinNumber("coin")+"");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.rl_only:
				// The banner buys inAppSKUS[0]; its reward is granted in onPurchaseSuccess.
				googleBillingUtil.purchaseInApp(getActivity(), inAppSKUS[0]);
				break;
		}
	}

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_store);
		// initView must come before initData and initEvent, which use the views it looks up.
		initView();
		initData();
		initEvent();

	}

	@Override
	protected void initBilling() {
		super.initBilling();
		 // Builds the shared billing helper with this fragment's listeners; the buy handlers call
		 // googleBillingUtil, which stays null until this runs.
		 googleBillingUtil = GoogleBillingUtil.getInstance().setOnStartSetupFinishedListener(mOnStartSetupFinishedListener).setOnPurchaseFinishedListener(mOnPurchaseFinishedListener).setOnQueryFinishedListener(mOnQueryFinishedListener).build();

	}

	@Override
	protected void initFragmentView() {
		super.initFragmentView();

	}

	@Override
	protected void onFragmentResume() {
		super.onFragmentResume();


	}

	@Override
	protected void refreshCoins() {
		super.refreshCoins();
		// The header is reread from DbAction each time rather than kept in a field.
		mTvStoreCoins.setText(DbAction.getCoinNumber("coin")+"");


	}

	@Override
	protected void initFragmentData() {
		super.initFragmentData();


	}

	private class MyOnStartSetupFinishedListener implements GoogleBillingUtil.OnStartSetupFinishedListener {

		@Override
		public void onSetupSuccess() {
			// Setup outcomes are only logged; nothing in the store waits on them.
			LogUtil.d("success");
		}

		@Override
		public void onSetupFail(int code) {
			LogUtil.d("failed");
		}

		@Override
		public void onSetupError() {

		}
	}

	private class MyOnQueryFinishedListener implements GoogleBillingUtil.OnQueryFinishedListener {

		/**
		 * Query results are ignored; offer texts come from string resources in getCoins and
		 * getUnlocks.
		 */
		@Override
		public void onQuerySuccess(List<SkuDetails> skuDetailsList) {
		}

		@Override
		public void onQueryFail(int code) {
		}

		@Override
		public void onQueryError() {
		}
	}

	private class MyOnPurchaseFinishedListener implements GoogleBillingUtil.OnPurchaseFinishedListener {

		@Override
		public void onPurchaseSuccess(List<Purchase> purchaseHistoryRecordList) {
			LogUtil.d("purchar success");
			// Each purchase in the list is handled separately, so a list with several purchases
			// grants each one; an unmatched SKU only shows a failure toast.
			for (int i = 0; i < purchaseHistoryRecordList.size(); i++) {
				if (purchaseHistoryRecordList.get(i).getSku().equals(inAppSKUS[0])) {
					// Consuming lets the same SKU be bought again, so the one-time offer is
					// limited by the saved timestamp that hides its banner.
					googleBillingUtil.consumeAsync(purchaseHistoryRecordList.get(i).getPurchaseToken());
					addGoldCoins(COINS_1500);
					// Adds 3 to the saved lock_prompt count and treats a missing value as 3, so
					// the first purchase stores 6.
					int lockPrompt = SpUtil.getInt("lock_prompt", 3);
					SpUtil.putInt("lock_prompt", lockPrompt + 3);
					googleBillingUtil.consumeAsync(purchaseHistoryRecordList.get(i).getPurchaseToken());
					mRlOnly.setVisibility(View.GONE);
					// 将时间存入
					SpUtil.putLong("store_one_time_only", TimeUtils.getCurrentTimeM());
				} else if (purchaseHistoryRecordList.get(i).getSku().equals(inAppSKUS[3])) {
					googleBillingUtil.consumeAsync(purchaseHistoryRecordList.get(i).getPurchaseToken());
					// The largest coin pack also sets the remove_ad flag along with its 30000
					// coins.
					removeAD(true);
					addGoldCoins(COINS_30000);

				} else if (purchaseHistoryRecordList.get(i).getSku().equals(inAppSKUS[2])) {
					googleBillingUtil.consumeAsync(purchaseHistoryRecordList.get(i).getPurchaseToken());
					addGoldCoins(COINS_2000);
				} else if (purchaseHistoryRecordList.get(i).getSku().equals(inAppSKUS[1])) {
					googleBillingUtil.consumeAsync(purchaseHistoryRecordList.get(i).getPurchaseToken());
					addGoldCoins(COINS_500);
				} else if (purchaseHistoryRecordList.get(i).getSku().equals(subsSKUS[2])) {
					// The 365-day subscription is the only subscription that also removes ads.
					removeAD(true);
					subscribe(365);
				} else if (purchaseHistoryRecordList.get(i).getSku().equals(subsSKUS[1])) {
					subscribe(30);
				} else if (purchaseHistoryRecordList.get(i).getSku().equals(subsSKUS[0])) {
					subscribe(7);
				} else {
					Toast.makeText(getActivity(), " Purchase failed,no product", Toast.LENGTH_SHORT).show();
				}
			}
			// Refreshed once after the loop so the header reflects every grant above.
			mTvStoreCoins.setText(DbAction.getCoinNumber("coin")+"");
		}

		@Override
		public void onPurchaseFail(int code) {
			// Failures are only logged, with the result code appended.
			LogUtil.d("purchar failed" + code);
		}

		@Override
		public void onPurchError() {
			LogUtil.d("purchar failed");
		}
	}
}
