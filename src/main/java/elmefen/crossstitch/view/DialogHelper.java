/*
 * Builds and shows the app's modal dialogs (delete confirmation, rating prompts, video-reward
 * offer, unlock and weekly-bundle purchase) by wrapping each dialog's construction in a
 * DialogManager.OnCallDialog callback. Each public show method hands that callback to
 * DialogManager.newInstance, shows the fragment on the given FragmentManager under a fixed tag,
 * and returns the manager so the caller can dismiss it later. The Dialog itself is built only when
 * the fragment asks for it, with the hosting activity as Context. So view lookups and state reads
 * such as coin balance, file existence or video availability happen at that moment, not when the
 * show method is called. Button taps report back through the small listener interfaces declared at
 * the end and then dismiss the dialog.
 */
package elmefen.crossstitch.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import elmefen.crossstitch.R;
import elmefen.crossstitch.activity.SubscribeActivity;
import elmefen.crossstitch.db.DbAction;
import elmefen.crossstitch.model.CrossStitch;
import elmefen.crossstitch.model.WeeklyBean;
import elmefen.crossstitch.util.MenuUtil;

import com.synotix.ui.BSApplication;
import com.synotix.ui.BSRateManager;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.yifants.sdk.SDKAgent;

public class DialogHelper {

    /**
     * Fragment tag shared by the delete, double-receive, like, rate and wishing-bottle dialogs;
     * the static block below sets it to "DialogHelper:evaluate".
     */
    private static final String EVALUATE_TAG;
    private static final String TAG_HEAD = "DialogHelper";
    /**
     * Tag for the video-reward dialog from showPaintAD, which resolves to "DialogHelper:tool".
     */
    private static final String TOOL_TAG = TAG_HEAD + ":" + "tool";
    /**
     * Tag used only by showUnlock, which resolves to "DialogHelper:unlock".
     */
    private static final String UNLOCK_TAG = TAG_HEAD + ":" + "unlock";
    private static final int PROGRESS_THEME = R.style.Base_AlertDialog;
    private static final int TOOL_COINS_NUM = 20;

    static {
        EVALUATE_TAG = TAG_HEAD + ":" + "evaluate";
    }

    /**
     * Sets the window to the screen width less 50 dp in total and wraps the height to the content.
     * For example, a 1080 px screen at density 3 gives 1080 - 150 = 930 px. Width and density come
     * from MenuUtil.
     */
    public static void changeDialogSize(Dialog dialog) {
        int w = (int) (MenuUtil.getWidth() - 50 * MenuUtil.getDensity());
        dialog.getWindow().setLayout(w, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * This and the other short overloads down to showWishingBottle forward to the full versions
     * with cancelable false and no cancel listener, so the back key cannot cancel those dialogs.
     */
    public static DialogManager showDeleteReminder(FragmentManager mFragmentManager, Context context, String title, DeleteListener deleteListener) {
        return showDeleteReminder(mFragmentManager, context, title, false, null, deleteListener);
    }

    public static DialogManager showDoubleReceive(FragmentManager mFragmentManager) {
        return showDoubleReceive(mFragmentManager, false, null);
    }

    /**
     * The int named appid here becomes laterId in the full overload, which reads it only when the
     * first button is tapped and type is not 1.
     */
    public static DialogManager showLikeOurGame(FragmentManager mFragmentManager, int type, int appid) {
        return showLikeOurGame(mFragmentManager, type, appid, false, null);
    }

    public static DialogManager showPaintAD(FragmentManager mFragmentManager, int needed, onADListener listener) {
        return showPaintAD(mFragmentManager, needed, false, null, listener);
    }

    public static DialogManager showRate(FragmentManager mFragmentManager, final OnRateListener rateListener) {
        return showRate(mFragmentManager, rateListener, false, null);
    }

    /**
     * Unlike the other dialogs, this one has no short overload; it builds an UnlockDialog and
     * returns the Dialog produced by that object's showDialog().
     */
    public static DialogManager showUnlock(FragmentManager mFragmentManager, final Activity activity, final CrossStitch crossStitch, final int position, final int curBitmapCoinId, boolean cancelable, DialogManager.OnDialogCancelListener cancelListener, final UnlockDialog.UnlockListener unlockListener) {
        DialogManager.OnCallDialog onCallDialog = new DialogManager.OnCallDialog() {
            @Override
            public Dialog getDialog(Context context) {
                // This check runs each time the fragment creates its dialog, not when showUnlock
                // is called, so a file written in between is seen.
                boolean sdcardExist = MenuUtil.isSdImageExist(crossStitch.getName());
                // The negated existence check goes in as the first constructor argument, and the
                // pattern name is passed separately from the CrossStitch.
                UnlockDialog unlockDialog = new UnlockDialog(!sdcardExist, activity, crossStitch, position, curBitmapCoinId, crossStitch.getName(), unlockListener);
                return unlockDialog.showDialog();
            }
        };
        DialogManager manager = DialogManager.newInstance(onCallDialog, cancelable, cancelListener);
        manager.show(mFragmentManager, UNLOCK_TAG);
        return manager;
    }

    public static DialogManager showWishingBottle(FragmentManager mFragmentManager, Context context, WeeklyBean weeklyBean, final DialogHelper.UnlockListener unlockListener) {
        return showWishingBottle(mFragmentManager, context, weeklyBean, false, null, unlockListener);
    }

    /**
     * Both buttons dismiss the dialog, but only ok calls deleteListener.delete(), and it does so
     * before dismissing, while the dialog is still showing.
     */
    public static DialogManager showDeleteReminder(FragmentManager mFragmentManager, final Context context, String title, boolean cancelable, DialogManager.OnDialogCancelListener listener, final DeleteListener deleteListener) {
        DialogManager.OnCallDialog onCallDialog = new DialogManager.OnCallDialog() {
            @Override
            public Dialog getDialog(Context context1) {
                Dialog dialog = new Dialog(context1, R.style.custom_dialog);
                dialog.setContentView(R.layout.dialog_delete_reminder);
                // DialogFragment applies its own cancelable flag to the dialog after
                // onCreateDialog, so the value given to newInstance, not this true, decides
                // whether back cancels. The next line keeps outside touches from cancelling either
                // way.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                TextView ok = dialog.findViewById(R.id.tv_ok);
                TextView cancel = dialog.findViewById(R.id.tv_cancel);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteListener.delete();
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                return dialog;
            }
        };
        DialogManager manager = DialogManager.newInstance(onCallDialog, cancelable, listener);
        manager.show(mFragmentManager, EVALUATE_TAG);
        return manager;
    }

    public static DialogManager showDoubleReceive(FragmentManager mFragmentManager, boolean cancelable, DialogManager.OnDialogCancelListener listener) {
        DialogManager.OnCallDialog onCallDialog = new DialogManager.OnCallDialog() {
            @Override
            public Dialog getDialog(final Context context) {
                Dialog dialog = new Dialog(context, R.style.custom_dialog);
                dialog.setContentView(R.layout.dialog_watch_double_gold);
                dialog.setCancelable(false);
                ImageView iv_close = dialog.findViewById(R.id.iv_close);
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                LinearLayout ll_subscribe = dialog.findViewById(R.id.ll_subscribe);
                ll_subscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                LinearLayout ll_coins_unlock = dialog.findViewById(R.id.ll_coins_unlock);
                ll_coins_unlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                return dialog;
            }
        };
        DialogManager dialogManager = DialogManager.newInstance(onCallDialog, cancelable, listener);
        dialogManager.show(mFragmentManager, EVALUATE_TAG);
        return dialogManager;
    }

    /**
     * Type 1 shows no/love labels, and type 2 shows later/rate labels with swapped button
     * backgrounds. Any other type keeps the layout's default texts and backgrounds.
     */
    public static DialogManager showLikeOurGame(FragmentManager mFragmentManager, final int type, final int laterId, boolean cancelable, DialogManager.OnDialogCancelListener listener) {
        DialogManager.OnCallDialog onCallDialog = new DialogManager.OnCallDialog() {
            @Override
            public Dialog getDialog(final Context context) {
                Dialog dialog = new Dialog(context, R.style.custom_dialog);
                dialog.setContentView(R.layout.dialog_rate_like);
                dialog.setCancelable(false);
                TextView no = dialog.findViewById(R.id.tv_no);
                TextView love_it = dialog.findViewById(R.id.tv_love_it);
                LinearLayout ll_hate_rate = dialog.findViewById(R.id.ll_hate_rate);
                LinearLayout ll_love_rate = dialog.findViewById(R.id.ll_love_rate);
                if (type == 1) {
                    no.setText(BSApplication.getContext().getResources().getString(R.string.rate_no));
                    love_it.setText(BSApplication.getContext().getResources().getString(R.string.rate_love));
                } else if (type == 2) {
                    no.setText(BSApplication.getContext().getResources().getString(R.string.rate_later));
                    love_it.setText(BSApplication.getContext().getResources().getString(R.string.rate_rate));
                    ll_hate_rate.setBackgroundResource(R.drawable.shape_not_watch_video_btn);
                    ll_love_rate.setBackgroundResource(R.drawable.shape_watch_video_btn);
                }
                ImageView iv_cancel = dialog.findViewById(R.id.iv_close);
                iv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                ll_hate_rate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type 1 sends the negative button to the rate manager's bad-rate handling
                        // with a fixed feedback string. Every other type, including ones not
                        // styled above, records a later click for laterId.
                        if (type == 1) {
                            BSRateManager.getInstance().clickBadRate(context, "feedback@mail.example");
                        } else {
                            BSRateManager.getInstance().clickLater(laterId);
                        }
                        dialog.dismiss();
                    }
                });

                ll_love_rate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Records the good rating and then logs an analytics event keyed by the
                        // rate string resource, both before the dialog closes.
                        BSRateManager.getInstance().clickGoodRate(context);
                        MobclickAgent.onEvent(context, context.getString(R.string.rate));
                        dialog.dismiss();
                    }
                });
                return dialog;
            }
        };
        DialogManager dialogManager = DialogManager.newInstance(onCallDialog, cancelable, listener);
        dialogManager.show(mFragmentManager, EVALUATE_TAG);
        return dialogManager;
    }

    /**
     * Offers a rewarded video. The watch button is the only path to adListener.lookAD(), and it
     * works only when a video for placement "v_notice" was available when the dialog was built.
     */
    public static DialogManager showPaintAD(FragmentManager mFragmentManager, final int needed, boolean cancelable, DialogManager.OnDialogCancelListener listener, final onADListener adListener) {
        DialogManager.OnCallDialog onCallDialog = new DialogManager.OnCallDialog() {
            @Override
            public Dialog getDialog(final Context context) {
                final Dialog dialog = new Dialog(context, R.style.custom_dialog);
                dialog.setContentView(R.layout.dialog_color_tool);
                dialog.setCancelable(false);
                // Among these dialogs only this one gets the screen-relative width; the others
                // keep the size their style and layout give them.
                DialogHelper.changeDialogSize(dialog);
                final RelativeLayout rl_watch_video = dialog.findViewById(R.id.rl_watch_video);
                final LinearLayout ll_watch_video = dialog.findViewById(R.id.ll_watch_video);
                ImageView iv_close = dialog.findViewById(R.id.iv_close);
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                TextView notVideo = dialog.findViewById(R.id.tv_load_video);
                // Checked once, at build time: if a video loads while the dialog is open, the
                // button stays disabled until the dialog is created again.
                boolean hasVideo = SDKAgent.hasVideo("v_notice");
                if (hasVideo) {
                    notVideo.setVisibility(View.GONE);
                    ll_watch_video.setBackgroundResource(R.drawable.shape_watch_video_btn);
                    rl_watch_video.setClickable(true);

                } else {
                    notVideo.setVisibility(View.VISIBLE);
                    ll_watch_video.setBackgroundResource(R.drawable.shape_not_watch_video_btn);
                    rl_watch_video.setClickable(false);
                }
                rl_watch_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // setOnClickListener makes the view clickable again, so guard here too
                        if (!hasVideo) {
                            return;
                        }
                        // The listener is told first, and the dialog closes right after, whatever
                        // lookAD does.
                        adListener.lookAD();
                        dialog.dismiss();
                    }
                });
                return dialog;
            }
        };
        DialogManager manager = DialogManager.newInstance(onCallDialog, cancelable, listener);
        manager.show(mFragmentManager, TOOL_TAG);
        return manager;
    }

    /**
     * The rating UI and its use of the listener live in RateDialog; this method only supplies the
     * Context and the listener and returns the Dialog from showDialog().
     */
    public static DialogManager showRate(FragmentManager mFragmentManager, final OnRateListener rateListener, boolean cancelable, DialogManager.OnDialogCancelListener listener) {
        DialogManager.OnCallDialog onCallDialog = new DialogManager.OnCallDialog() {
            @Override
            public Dialog getDialog(Context context) {
                RateDialog rateDialog = new RateDialog(context);
                rateDialog.setListener(rateListener);
                return rateDialog.showDialog();
            }
        };
        DialogManager manager = DialogManager.newInstance(onCallDialog, cancelable, listener);
        manager.show(mFragmentManager, EVALUATE_TAG);
        return manager;
    }


    /**
     * The subscribe button starts SubscribeActivity from the Context passed to getDialog, which is
     * the hosting activity.
     */
    public static DialogManager showWishingBottle(FragmentManager mFragmentManager, final Context context, final WeeklyBean weeklyBean, boolean cancelable, DialogManager.OnDialogCancelListener listener, final DialogHelper.UnlockListener unlockListener) {
        DialogManager.OnCallDialog onCallDialog = new DialogManager.OnCallDialog() {
            @Override
            public Dialog getDialog(Context context1) {
                Dialog dialog = new Dialog(context1, R.style.custom_dialog);
                dialog.setContentView(R.layout.dialog_wishing_bottle_buy);
                dialog.setCancelable(true);
                ImageView iv_bg = dialog.findViewById(R.id.iv_bg);
                TextView tv_coins = dialog.findViewById(R.id.tv_coins);
                TextView tv_name = dialog.findViewById(R.id.tv_name);
                ImageView iv_close = dialog.findViewById(R.id.iv_close);
                TextView tv_description = dialog.findViewById(R.id.tv_description);
                LinearLayout ll_subscribe = dialog.findViewById(R.id.ll_subscribe);
                LinearLayout ll_coins_unlock = dialog.findViewById(R.id.ll_coins_unlock);
                TextView tv_coins_buy = dialog.findViewById(R.id.tv_coins_buy);
                // With no bean, the dialog comes back with the layout's defaults and no click
                // handlers attached, so it closes only through the fragment's cancel or dismiss.
                if (weeklyBean == null) return dialog;
                // A bean without a weekly file id uses a bundled asset image named by getBgimg(),
                // decoded as RGB_565 (half the memory per pixel of ARGB_8888). Otherwise the image
                // is loaded from getBgUrl().
                if (weeklyBean.getWeeklyFileId() == null) {
                    Picasso.get().load("file:///android_asset/encrypt_images/" + weeklyBean.getBgimg() + ".jpg").config(Bitmap.Config.RGB_565).into(iv_bg);
                } else {
                    Picasso.get().load(weeklyBean.getBgUrl()).into(iv_bg);
                }
                // The balance is read once, at build time, under the key "coin", and is not
                // refreshed while the dialog stays open.
                long coins = DbAction.getCoinNumber("coin");
                // The price is unit price times picture count in int arithmetic; for example, 30
                // per picture times 4 pictures gives 120.
                int pay_coins = weeklyBean.getUnitprice() * weeklyBean.getImgArray().size();
                // Unlocking is allowed when the price does not exceed the balance: a price of 120
                // against 100 coins gives false, and against 120 coins gives true.
                boolean isCanUnclok = pay_coins > coins ? false : true;
                tv_coins.setText(coins + "");
                tv_description.setText(weeklyBean.getImgArray().size() + " pictures");
                tv_coins_buy.setText(pay_coins + "");
                tv_name.setText(weeklyBean.getName());
                // A short balance changes only the button background here; the click handler below
                // checks the same flag before acting.
                if (!isCanUnclok) {
                    ll_coins_unlock.setBackgroundResource(R.drawable.shape_not_watch_video_btn);
                } else {
                    ll_coins_unlock.setBackgroundResource(R.drawable.shape_watch_video_btn);
                }
                iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                ll_coins_unlock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap does nothing when the balance is short or the listener is null.
                        // From this dialog, buy is always reported with position 0.
                        if (isCanUnclok) {
                            if (unlockListener != null) {
                                unlockListener.buy(0);
                                dialog.dismiss();
                            }
                        }
                    }
                });
                ll_subscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With a null listener the tap does nothing, not even open the
                        // subscription screen. Otherwise the activity starts, subscribe(1) is
                        // reported, and then the dialog closes.
                        if (unlockListener != null) {
                            Context context = context1;
                            context.startActivity(new Intent(context, SubscribeActivity.class));
                            unlockListener.subscribe(1);
                            dialog.dismiss();
                        }
                    }
                });
                return dialog;
            }
        };
        DialogManager manager = DialogManager.newInstance(onCallDialog, cancelable, listener);
        manager.show(mFragmentManager, EVALUATE_TAG);
        return manager;
    }


    /**
     * Called by showDeleteReminder's ok button before the dialog is dismissed.
     */
    public interface DeleteListener {
        void delete();
    }

    /**
     * Handed to RateDialog by showRate; RateDialog decides which rate values it reports.
     */
    public interface OnRateListener {
        void rate(int rate);
    }

    /**
     * lookAD is called by showPaintAD's watch button, right before that dialog is dismissed.
     */
    public interface onADListener {
        void lookAD();

        void buy(int needed, long currentCoins);
    }

    /**
     * showWishingBottle calls buy(0) on a coin unlock and subscribe(1) from the subscription
     * button.
     */
    public interface UnlockListener {
        void buy(int position);

        void subscribe(int position);

    }
}
