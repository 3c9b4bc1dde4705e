/*
 * Tracks the user's privacy-policy choice in SpUtil under two keys and reports it to SDKAgent
 * through setPolicyResult. In the listener flow, showPvtPcyDialog decides from the saved choice,
 * the EU flag and the policy_ctrl online parameter whether to hand a PvtPcyDialogDetail to the UI.
 * clickAgree or clickDisagree then saves the answer, and clickDisagree returns a second-round
 * detail for types 3 and 4. newShowPvtPcyDialog instead shows a cached PvtPolicyDialog whose
 * callback saves agreement.
 */
package com.synotix.ui;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.synotix.ui.activity.PrivateActivity;
import com.synotix.ui.bean.PvtPcyDialogDetail;
import com.synotix.ui.dialog.PvtPolicyDialog;
import com.synotix.ui.listener.OnGetPvtPcyDialogListener;
import com.synotix.ui.utils.AarL;
import com.synotix.ui.utils.SpUtil;
import com.yifants.sdk.SDKAgent;

import java.util.Map;

/**
 *
 * 隐私政策管理类
 *
 */

public class BSPvtePlcyManager {

    /**
     * Set to 1 once a choice is saved; read by showPvtPcyDialog, newShowPvtPcyDialog and
     * getSplashDelayTime.
     */
    private static final String HAS_CHECK_PRIVATE_POLICY = "has_checked_pvt_pcy";
    /**
     * Holds PVT_AGREE or PVT_DISAGREE, and reads as 0 when nothing was saved.
     */
    private static final String PRIVATE_POLICY_ISAGREE = "pvt_pcy_isagree";
    private static final int PVT_AGREE=1;//同意了隐私政策
    private static final int PVT_DISAGREE=2;//没有同意隐私政策

    public static final String MESSAGE_RELOAD="com.synotix.ui.activity.PVT_NET_RELOAD";


    /**
     * 同意了隐私政策
     */
    public void clickAgree(Context context){

        SpUtil.putInt(HAS_CHECK_PRIVATE_POLICY,1);
        SpUtil.putInt(PRIVATE_POLICY_ISAGREE,PVT_AGREE);

        SDKAgent.setPolicyResult(true);

    }

    /**
     * The row index is the dialog type minus 1. Each row holds the title, right and left button
     * labels, and the rows for types 3 and 4 add a second-round title and buttons at indexes 3 to
     * 5. A left label of Close makes clickDisagree exit instead of recording a refusal.
     */
    private static final String[][] style = {
            {
                    "Agree with our Privacy Policy, so that we can provid better services.",//主标题
                    "Agree",//右侧按钮
                    "Disagree",//左侧按钮
            },
            {
                    "Agree with our Privacy Policy, so that we can provid better services.",//主标题
                    "Agree",//右侧按钮
                    "Close",//左侧按钮
            },
            {
                    "Agree with our Privacy Policy, so that we can provid better services.",//主标题
                    "Agree",//右侧按钮
                    "Disagree",//左侧按钮
                    "Please confirm. Disagree Privacy Policy may stop us providing you better services.",//第二标题
                    "Agree",//右侧按钮
                    "Disagree"//左侧按钮


            },
            {
                    "Agree with our Privacy Policy, so that we can provid better services.",//主标题
                    "Agree",//右侧按钮
                    "Disagree",//左侧按钮
                    "Please confirm. Disagree Privacy Policy may stop us providing you better services.",//第二标题
                    "Agree",//右侧按钮
                    "Close"//左侧按钮


            }
    };


    /**
     * Returns the second-round dialog to show, or null when nothing more is to be shown.
     */
    public PvtPcyDialogDetail clickDisagree(Context context, PvtPcyDialogDetail dialogDetail) {

        if (dialogDetail == null) {
            return null;
        }


        try {

            if ("Close".equals(dialogDetail.getLeftBtn())) {


                // Nothing is saved before exit, so the question is asked again on the next start.
                SDKAgent.exit(context);
                return null;
            }

            AarL.e("dialogDetail=" + dialogDetail.toString());

            /**
             * 1
             * 2
             * 3 -->多级处理
             * 4 -->多级处理
             */


            boolean needAgain = dialogDetail.isNeedAgain();//是否需要重新确认
            int type = dialogDetail.getType();//哪种类型的隐私政策


            // For types 3 and 4, the first refusal (needAgain true) returns the second round with
            // needAgain false, and only a refusal there is recorded. In type 4 that second round's
            // left button is Close, so it exits through the check above.
            if (type == DIALOG_TYPE_3 || type == DIALOG_TYPE_4) {


                if (needAgain) {

                    PvtPcyDialogDetail newDetail = new PvtPcyDialogDetail();
                    newDetail.setType(type);
                    newDetail.setNeedAgain(false);
                    newDetail.setTitle(style[type - 1][3]);
                    newDetail.setRightBtn(style[type - 1][4]);
                    newDetail.setLeftBtn(style[type - 1][5]);


                    return newDetail;
                } else {
                    //直接认为不同意了


                    SpUtil.putInt(HAS_CHECK_PRIVATE_POLICY,1);
                    SpUtil.putInt(PRIVATE_POLICY_ISAGREE,PVT_DISAGREE);

                    SDKAgent.setPolicyResult(false);


                    return null;
                }

            } else {


                // Other types record the refusal at once; a type 2 detail built by
                // showPvtPcyDialog has a Close left button and never gets here.
                SpUtil.putInt(HAS_CHECK_PRIVATE_POLICY,1);
                SpUtil.putInt(PRIVATE_POLICY_ISAGREE,PVT_DISAGREE);

                SDKAgent.setPolicyResult(false);

            }


            return null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;


    }

    /**
     * Unlike clickInnerRmdAd, this adds no FLAG_ACTIVITY_NEW_TASK, so the Context passed should be
     * an Activity.
     */
    public void clickPrivate(Context context) {
        Intent intent = new Intent(context, PrivateActivity.class);
        context.startActivity(intent);
    }




    //展示隐私政策弹窗---------------start


    /**
     * 获取隐私政策样式，由服务端控制，传递给UI展示
     */
    public void showPvtPcyDialog(final OnGetPvtPcyDialogListener listener) {

        try {
            // Once a choice is saved, it is reported to SDKAgent again on every call and the
            // listener gets null; a saved status of 0 reports nothing.
            int has = SpUtil.getInt(HAS_CHECK_PRIVATE_POLICY, 0);
            if (has == 1) {
                //已经选择过了
                /**
                 * 1
                 * 2
                 */
                int status = SpUtil.getInt(PRIVATE_POLICY_ISAGREE, 0);
                if (status == PVT_AGREE) {
                    //同意了
                    SDKAgent.setPolicyResult(true);
                } else if (status == PVT_DISAGREE) {
                    //不同意了
                    SDKAgent.setPolicyResult(false);
                }


                listener.onGetPvtPcyDialog(null);
                return;
            }
            int isEu = SDKAgent.isEu();
            AarL.e("isEu=" + isEu);
            // With isEu at -1 nothing is saved, so the check runs again on the next call.
            if (isEu == -1) {
                listener.onGetPvtPcyDialog(null);
                return;
            }

            // Outside test mode, a non-EU user is taken as agreeing and this is saved; in test
            // mode such a user goes on to the server-controlled dialog.
            if(!BSDebugFlag.getInstance().isTest) {
                if (isEu == 0) {
                    listener.onGetPvtPcyDialog(null);
                    SpUtil.putInt(PRIVATE_POLICY_ISAGREE,PVT_AGREE);
                    SpUtil.putInt(HAS_CHECK_PRIVATE_POLICY,1);
                    SDKAgent.setPolicyResult(true);
                    AarL.e("非欧盟，直接设为true");
                    return;
                }
            }


            String onlineParam = SDKAgent.getOnlineParam("policy_ctrl");
            AarL.e("showPvtPcyDialog onlineParam=" + onlineParam);
            Map<String, String> map = BasePlatform.parseParams(onlineParam);
            String exe = map.get("exe");
            // exe=0 reports agreement without saving it, so the checks above run again on each
            // call.
            if ("0".equals(exe)) {
                listener.onGetPvtPcyDialog(null);
                SDKAgent.setPolicyResult(true);
                return;
            }


            int type = BasePlatform.string2Int(exe);
            // exe=3 gives index 2 and a dialog that asks twice; any type outside 1 to 4 gives the
            // listener null, with nothing reported or saved.
            int styleIndex = type - 1;


            if (styleIndex < 0 || styleIndex >= style.length) {
                listener.onGetPvtPcyDialog(null);

                return;
            }


            PvtPcyDialogDetail dialogDetail = new PvtPcyDialogDetail();
            dialogDetail.setTitle(style[styleIndex][0]);
            dialogDetail.setRightBtn(style[styleIndex][1]);
            dialogDetail.setLeftBtn(style[styleIndex][2]);
            boolean needAgain = false;
            if (type == DIALOG_TYPE_3 || type == DIALOG_TYPE_4) {
                needAgain = true;
            }
            dialogDetail.setNeedAgain(needAgain);


            dialogDetail.setType(type);

            listener.onGetPvtPcyDialog(dialogDetail);

        } catch (Exception e) {
            e.printStackTrace();
            listener.onGetPvtPcyDialog(null);
        }

    }


    /**
     * Cached dialog and the Context it was built with; the singleton keeps that Context referenced
     * until a call from another Context replaces it.
     */
    private PvtPolicyDialog pvtPolicyDialog;
    private Context pvtPolicyContext;



    /**
     * Sends MESSAGE_RELOAD as an in-process local broadcast, and only when the network is
     * connected.
     */
    public void reloadPage(Context context) {

        try {

            if (!BasePlatform.isNetworkConnected(context)) {
                return;
            }
            Intent intent = new Intent(MESSAGE_RELOAD);
            // 发送本地广播
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns 2000 until a choice is saved and 0 afterwards. A saved refusal also gives 0, while
     * the isEu -1 and exe=0 paths save nothing and keep 2000.
     */
    public long getSplashDelayTime(Context context) {
        int has = SpUtil.getInt(HAS_CHECK_PRIVATE_POLICY, 0);
        if (has == 0) {
            return 2000;
        }
        return 0;
    }


    /**
     * Shows the dialog unless agreement is saved, so a saved refusal shows it again; only the
     * dialog's check callback records anything, and what it records is agreement.
     */
    public void newShowPvtPcyDialog(int resId,Context context){

        try {

            //已经同意了
            if (SpUtil.getInt(HAS_CHECK_PRIVATE_POLICY, 0) == 1 &&
                    SpUtil.getInt(PRIVATE_POLICY_ISAGREE, 0) == PVT_AGREE) {
                SDKAgent.setPolicyResult(true);
                return;
            }

            AarL.e("newShowPvtPcyDialog 001");

            // The dialog is built once per screen and reused by later calls from that screen, with
            // the first call's icon; a call from another screen builds it anew.
            if(pvtPolicyDialog==null || pvtPolicyContext!=context){
                pvtPolicyContext = context;
                pvtPolicyDialog = new PvtPolicyDialog(context);
                pvtPolicyDialog.setIcon(resId);
                pvtPolicyDialog.setmListener(new PvtPolicyDialog.OnCheckListener() {
                    @Override
                    public void onCheckPvtPolicy() {

                        SDKAgent.setPolicyResult(true);

                        SpUtil.putInt(PRIVATE_POLICY_ISAGREE,PVT_AGREE);
                        SpUtil.putInt(HAS_CHECK_PRIVATE_POLICY,1);

                        AarL.e("newShowPvtPcyDialog 00n");

                    }
                });
            }

            pvtPolicyDialog.showDialog();

            AarL.e("newShowPvtPcyDialog 003");



        }catch (Exception e){
            e.printStackTrace();
        }





    }


    //隐私政策弹窗类型
    private static final int DIALOG_TYPE_3 = 3;//左右跳转网页-隐私、agress、disagree;然后再确认一次;再次的agree、diasgree
    private static final int DIALOG_TYPE_4 = 4;//左右 隐私 agree disagree 再次的agree、close

    //展示隐私政策弹窗---------------end

    private static class Holder{
        public static final BSPvtePlcyManager INSTANCE = new BSPvtePlcyManager();
    }


    public static BSPvtePlcyManager getInstance(){
        return BSPvtePlcyManager.Holder.INSTANCE;
    }

    private BSPvtePlcyManager(){

    }

}
