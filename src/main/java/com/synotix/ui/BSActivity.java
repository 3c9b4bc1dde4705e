/*
 * Base activity that fixes a lifecycle for its subclasses. onCreate optionally triggers the home
 * ad, inflates the layout from setLayoutId and sets up SDKAgent, then calls initView, initData and
 * initListener in that order. On every start it checks two markers in SpUtil, which are left there
 * before the user leaves for a rate page or an inner ad, and turns the time spent away into a rate
 * broadcast or a click record. One lazily built ProgressDialog backs the show and dismiss helpers.
 */
package com.synotix.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synotix.ui.database.AarDbManager;
import com.synotix.ui.utils.AdUtil;
import com.synotix.ui.utils.SpUtil;
import com.yifants.sdk.SDKAgent;

public abstract class BSActivity extends AppCompatActivity {
    /**
     * Built on first use by any of the three dialog helpers and reused for the activity's
     * lifetime, with this activity as its Context.
     */
    private ProgressDialog mProgressDialog;
    public abstract int setLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    public abstract boolean needHomeAd();

    /**
     * Shows the shared dialog with whatever message it last had, which starts as "Loading"; any
     * exception is printed and swallowed.
     */
    public void showDialog() {
        try {
            if (mProgressDialog == null) {
                initDialog();
            }
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog(String msg) {
        try {
            if (mProgressDialog == null) {
                initDialog();
            }
            // The message set here stays on the dialog, so a later showDialog() without arguments
            // shows this text again.
            mProgressDialog.setMessage(msg);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        try {
            if (mProgressDialog == null) {
                initDialog();
            }
            mProgressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage("Loading");
        mProgressDialog.setIndeterminate(false);
        // The user can close it with back, and nobody is told because no cancel listener is set.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(null);
    }

    /**
     * Records an inner-ad click once the user comes back; both goto_ad_name and goto_ad_starttime
     * must be set, and if only one is set, nothing is cleared.
     */
    private void judgeAdClick() {
        String inneradName = SpUtil.getString("goto_ad_name", "");
        if (TextUtils.isEmpty(inneradName)) return;

        long startTime = SpUtil.getLong("goto_ad_starttime", -1);
        if (startTime == -1) return;
        // only count the click when more than 2 seconds passed since leaving for the ad
        if ((Math.abs(System.currentTimeMillis() - startTime)) > 2000) {
            AarDbManager.getInstance(BSActivity.this).insertInnerAdClick(inneradName);
        }

        // Both markers are reset whether or not the click counted, so a later start does not
        // record it again; -1 is the same "unset" default read above.
        SpUtil.putString("goto_ad_name", "");
        SpUtil.putLong("goto_ad_starttime", -1);
    }

    /**
     * Reports a pending rate visit. Time away above getRateSecond() seconds counts as success: if
     * that returned 10, 12000 ms away gives RATE_RESULT_SUCCESS and 8000 ms gives
     * RATE_RESULT_FAILURE.
     */
    private void judgeRateOnStart() {
        long startTime= SpUtil.getLong("goto_rate_starttime",-1);
        if (startTime!=-1){
            // The action is prefixed with the package name and sent through LocalBroadcastManager,
            // so only receivers registered in this process get it.
            Intent intent=new Intent(getPackageName() + ".USER_RATE_MESSAGE");
            if ((Math.abs(System.currentTimeMillis()-startTime)>BSRateManager.getInstance().getRateSecond()*1000)){
                intent.putExtra("key_rate_result","RATE_RESULT_SUCCESS");
                intent.putExtra("key_rate_time",(Math.abs(System.currentTimeMillis()-startTime)));
                // USER_RATE_TYPE is set to 1 only on success; a failure leaves it unchanged.
                SpUtil.putInt("USER_RATE_TYPE",BSRateManager.RATE_GOOD);
            }else {
                intent.putExtra("key_rate_result","RATE_RESULT_FAILURE");
                intent.putExtra("key_rate_time",(Math.abs(System.currentTimeMillis()-startTime)));
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            // Clearing the marker means each rate visit is reported only once.
            SpUtil.putLong("goto_rate_starttime",-1);
        }
    }

    @Override
    protected void onStart() {
        // Both checks run before super.onStart(), on every start of every subclass.
        judgeRateOnStart();
        judgeAdClick();
        super.onStart();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // needHomeAd() is called before setContentView and initView, so an override cannot rely on
        // views or state that the init hooks set.
        if (needHomeAd()) {
            AdUtil.HomeAd();
        }
        setContentView(setLayoutId());

        // SDKAgent is configured after the layout is inflated and before the subclass hooks, with
        // automatic policy display turned off.
        SDKAgent.autoShowPolicy(false);
        SDKAgent.onCreate(this);
        SDKAgent.setTransparentNavBar(true);

        initView();
        initData();
        initListener();
    }

    @Override
    protected void onPause() {
        // SDKAgent is called before the framework callback in pause, resume and destroy alike.
        SDKAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        SDKAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        SDKAgent.onDestroy(this);
        super.onDestroy();
    }
}
