/*
 * Keeps one Play Billing client for the whole process. build() creates it with the purchase-update
 * listener and starts a connection; queries, purchases and consumes go through executeWhenReady,
 * which runs each request at once or queues it in mPendingWork. When setup ends the queue is
 * emptied, and its requests run only if setup succeeded. Each result goes to whatever listener
 * field is set when the callback fires, not to the one set when the request was made. Reading
 * owned subscriptions is not queued and needs a ready client.
 */
package elmefen.crossstitch.util;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elmefen.crossstitch.CrossStitchApplication;

/**
 * Google Play Billing for the store tab, the subscribe screen and the subscription check at start.
 * One client serves the whole app; each caller sets its listeners and then build()s, so the
 * listeners are those of whoever set them last. Work asked for before the connection is up runs
 * once it is.
 */
public class GoogleBillingUtil {
    /** The subscription products as registered with the store. */
    private static final String[] SUBS_SKUS = {Constant.SUBSCRIBE_WEEK, Constant.SUBSCRIBE_MONTH, Constant.SUBSCRIBE_YERS};

    /**
     * Created when the class loads; the billing client itself is made later, in build(), from
     * CrossStitchApplication.getInstance().
     */
    private static final GoogleBillingUtil INSTANCE = new GoogleBillingUtil();

    /**
     * Null until the first build(); executeWhenReady and ownedSubs treat null as unavailable, so
     * requests made before build() fail instead of queuing.
     */
    private BillingClient mBillingClient;
    /**
     * Makes overlapping build() calls and queued requests share one connection attempt; both
     * connection callbacks clear it.
     */
    private boolean mConnecting;
    private final List<Runnable> mPendingWork = new ArrayList<>();
    private OnStartSetupFinishedListener mOnStartSetupFinishedListener;
    private OnQueryFinishedListener mOnQueryFinishedListener;
    private OnPurchaseFinishedListener mOnPurchaseFinishedListener;

    /**
     * Receives the end of every started purchase flow; an OK code with a null list is reported as
     * a failure.
     */
    private final PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
            if (mOnPurchaseFinishedListener == null) {
                return;
            }
            if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                mOnPurchaseFinishedListener.onPurchaseSuccess(purchases);
            } else {
                mOnPurchaseFinishedListener.onPurchaseFail(responseCode);
            }
        }
    };

    private GoogleBillingUtil() {
    }

    public static GoogleBillingUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The setters return this so a caller can chain them and end with build().
     */
    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        mOnStartSetupFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        mOnQueryFinishedListener = listener;
        return this;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        mOnPurchaseFinishedListener = listener;
        return this;
    }

    /**
     * Creates the client the first time and connects it when it is not connected.
     */
    public GoogleBillingUtil build() {
        // The client is created once and reused; later build() calls only reconnect it.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(CrossStitchApplication.getInstance())
                    .setListener(mPurchasesUpdatedListener).build();
        }
        if (!mBillingClient.isReady()) {
            startConnection();
        }
        return this;
    }

    private void startConnection() {
        if (mConnecting) {
            return;
        }
        mConnecting = true;
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Cleared first so that the next build() or request can try to connect again after
                // a failed setup.
                mConnecting = false;
                // The queue is copied and cleared before anything runs, so requests queued while
                // it runs are not added to the list being iterated. After a failed setup the
                // copied requests are dropped and never run.
                List<Runnable> work = new ArrayList<>(mPendingWork);
                mPendingWork.clear();
                // The setup listener hears of success before any queued request runs.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    if (mOnStartSetupFinishedListener != null) {
                        mOnStartSetupFinishedListener.onSetupSuccess();
                    }
                    for (Runnable r : work) {
                        r.run();
                    }
                } else if (mOnStartSetupFinishedListener != null) {
                    mOnStartSetupFinishedListener.onSetupFail(responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is started here; clearing the flag lets the next request or build()
                // start one.
                mConnecting = false;
                if (mOnStartSetupFinishedListener != null) {
                    mOnStartSetupFinishedListener.onSetupError();
                }
            }
        });
    }

    /** Runs the work now when connected, else once the connection is up. False without build(). */
    private boolean executeWhenReady(Runnable work) {
        // Without a client there is nothing to connect, so the caller reports an error instead of
        // queuing.
        if (mBillingClient == null) {
            return false;
        }
        if (mBillingClient.isReady()) {
            work.run();
        } else {
            // If a connection is already starting, startConnection returns at once and this
            // request waits for that attempt.
            mPendingWork.add(work);
            startConnection();
        }
        return true;
    }

    /**
     * Asks the store for the subscription products; the answer goes to the query listener, which
     * then reads the owned subscriptions (getPurchasesSizeSubs, queryPurchasesSubs).
     */
    public void queryInventorySubs() {
        boolean started = executeWhenReady(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Arrays.asList(SUBS_SKUS)).setType(BillingClient.SkuType.SUBS).build();
                // The reply goes to the query listener that is set when the store answers; an OK
                // code with a null list counts as a failure.
                mBillingClient.querySkuDetailsAsync(params, (responseCode, skuDetailsList) -> {
                    if (mOnQueryFinishedListener == null) {
                        return;
                    }
                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                        mOnQueryFinishedListener.onQuerySuccess(skuDetailsList);
                    } else {
                        mOnQueryFinishedListener.onQueryFail(responseCode);
                    }
                });
            }
        });
        // onQueryError is reached only when build() was never called; a failed connection is
        // reported to the setup listener, and the query never runs.
        if (!started && mOnQueryFinishedListener != null) {
            mOnQueryFinishedListener.onQueryError();
        }
    }

    /**
     * The number of subscriptions the account owns, or -1 when the store cannot tell.
     */
    public int getPurchasesSizeSubs() {
        // -1 keeps "unknown" apart from 0, which means the store answered and no subscription is
        // owned.
        List<Purchase> purchases = ownedSubs();
        return purchases == null ? -1 : purchases.size();
    }

    /** The subscriptions the account owns (none when the store cannot tell). */
    public List<Purchase> queryPurchasesSubs() {
        // Here "unknown" turns into an empty list; callers that must tell the two apart use
        // getPurchasesSizeSubs.
        List<Purchase> purchases = ownedSubs();
        return purchases == null ? new ArrayList<Purchase>() : purchases;
    }

    private List<Purchase> ownedSubs() {
        // Before the connection is ready this returns unknown at once rather than waiting.
        if (mBillingClient == null || !mBillingClient.isReady()) {
            return null;
        }
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if (result.getResponseCode() != BillingClient.BillingResponse.OK) {
            return null;
        }
        return result.getPurchasesList();
    }

    /**
     * Both purchase methods use the same flow and differ only in the product type passed to the
     * store.
     */
    public void purchaseInApp(Activity activity, String sku) {
        purchase(activity, sku, BillingClient.SkuType.INAPP);
    }

    public void purchaseSubs(Activity activity, String sku) {
        purchase(activity, sku, BillingClient.SkuType.SUBS);
    }

    /** Starts the store's purchase flow; its end goes to the purchase listener. */
    private void purchase(final Activity activity, final String sku, final String skuType) {
        boolean started = executeWhenReady(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build();
                int responseCode = mBillingClient.launchBillingFlow(activity, params);
                // This code only says whether the flow could start; the outcome of a started flow
                // arrives through mPurchasesUpdatedListener.
                if (responseCode != BillingClient.BillingResponse.OK && mOnPurchaseFinishedListener != null) {
                    mOnPurchaseFinishedListener.onPurchaseFail(responseCode);
                }
            }
        });
        // Reached only when build() was never called.
        if (!started && mOnPurchaseFinishedListener != null) {
            mOnPurchaseFinishedListener.onPurchError();
        }
    }

    /** Uses up a bought in-app product, so that it can be bought again. */
    public void consumeAsync(final String purchaseToken) {
        // The return value is ignored: without build() nothing is consumed and nothing is
        // reported, and the store's answer is only logged.
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                mBillingClient.consumeAsync(purchaseToken, (responseCode, token) ->
                        LogUtil.d("consume " + token + ": " + responseCode));
            }
        });
    }

    /**
     * onSetupSuccess follows an OK setup, onSetupFail carries a non-OK setup code, and
     * onSetupError follows a dropped service connection.
     */
    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }

    /**
     * onQueryFail carries the store's code (even OK when the list is null); onQueryError means
     * build() was never called.
     */
    public interface OnQueryFinishedListener {
        void onQuerySuccess(List<SkuDetails> skuDetailsList);

        void onQueryFail(int responseCode);

        void onQueryError();
    }

    /**
     * onPurchaseFail covers a flow that could not start or ended without purchases; onPurchError
     * means build() was never called.
     */
    public interface OnPurchaseFinishedListener {
        void onPurchaseSuccess(List<Purchase> purchases);

        void onPurchaseFail(int responseCode);

        void onPurchError();
    }
}
