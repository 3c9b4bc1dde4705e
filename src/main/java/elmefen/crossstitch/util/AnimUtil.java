/*
 * Runs reusable view animations from one shared instance: a five-swing wobble rotation in four
 * variants, and a pop-then-shrink effect through startGoldAnim. Each wobble variant has its own
 * step counter. startBoxRotateN plays the swing for the current step, and the animation's end
 * listener advances the counter and calls startBoxRotateN again until five swings have played. All
 * variants write the same pivotX, pivotY and rotateAnimation fields, so closeAnimation cancels
 * only the latest swing. The optional OnStopAnimListener hears when gold scale animations begin
 * and when the gold fade ends; the fade's delay is posted to the static MYHANDLER, which
 * removeHandler clears.
 */
package elmefen.crossstitch.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 *   动画管理类
 */

public class AnimUtil {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private volatile static AnimUtil instance;

    /**
     * This handler is built during class initialization with the no-argument Handler constructor,
     * so it binds to the Looper of the thread that first initializes AnimUtil. switchColorOne
     * posts the delayed fade here.
     */
    public static final InternalHandler MYHANDLER = new InternalHandler();
    private static class InternalHandler extends Handler {
    }
    /**
     * There is a single listener slot: setting a new listener replaces the old one, and null
     * disables callbacks because every call site null-checks it.
     */
    private OnStopAnimListener onStopAnimListener;
    /**
     * stopAnim fires when the gold fade in alphaGold ends. startAnim fires when scaleGold or
     * doChangeColorAnimation begins.
     */
    public interface OnStopAnimListener {
        void stopAnim();
        void startAnim();
    }

    private AnimUtil() {
    }

    /**
     * Holds only the most recently started swing of any variant; earlier swings are overwritten,
     * not tracked.
     */
    private RotateAnimation rotateAnimation;
    /**
     * The pivot is in pixels from the view's left and top edges. It is recomputed from the view
     * size just before each swing and shared by all variants.
     */
    private float pivotX;
    private float pivotY;
    /**
     * There is one step counter per variant. Values 0–4 select a swing in the matching
     * startBoxRotate switch, and 5 or more selects nothing.
     */
    private int rotateStep = 0;
    private int rotateStep2 = 0;
    private int rotateStep3 = 0;
    private int rotateStep4 = 0;

    /**
     * 关闭动画
     */
    public void closeAnimation() {
        // Only the swing held in rotateAnimation is cancelled; pending handler posts and gold
        // animations keep running.
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }

    public static AnimUtil getInstance() {
        // The unsynchronized first read skips locking once the instance exists. The second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (AnimUtil.class) {
                if (instance == null) {
                    instance = new AnimUtil();
                }
            }
        }
        return instance;
    }


    public void removeHandler() {
        // A null token removes every pending callback and message, including a scheduled fade, so
        // alphaGold and its stopAnim callback will not run.
        MYHANDLER.removeCallbacksAndMessages(null);
    }

    public void setOnStopAnimListener(OnStopAnimListener onStopAnimListener) {
        this.onStopAnimListener = onStopAnimListener;
    }

    /**
     * These fields are reused by the gold steps: each step overwrites GoldAnima1 before starting
     * it, so they hold only the latest step.
     */
    private Animation GoldAnima1, GoldAnima2;

    /**
     * 渐隐
     */
    private void alphaGold(final RelativeLayout v) {
        // Fades from fully visible to invisible over 1000 ms. setFillAfter keeps the view
        // transparent afterwards instead of snapping back.
        GoldAnima1 = new AlphaAnimation(1.0f, 0.0f);
        GoldAnima1.setDuration(1000);
        GoldAnima1.setFillAfter(true);
        GoldAnima1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onStopAnimListener != null) {
                    onStopAnimListener.stopAnim();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(GoldAnima1);
    }

    // 消失
    private void disappearView(RelativeLayout v) {
        // Waits 200 ms, then shrinks both axes from 1 to 0 over 300 ms. Property animators change
        // the view itself, so it stays at scale 0.
        ObjectAnimator diaX = ObjectAnimator.ofFloat(v, "scaleX", 1, 0);

        ObjectAnimator diaY = ObjectAnimator.ofFloat(v, "scaleY", 1, 0);
        AnimatorSet ta2 = new AnimatorSet();
        ta2.setStartDelay(200);
        ta2.playTogether(diaX, diaY);
        ta2.setDuration(300);
        ta2.start();

    }

    //转动动画
    private void rotate(final View view, int angle1, int angle2, int duration) {

        // This constructor takes absolute pivots, so the swing turns about pixel offsets read from
        // the shared fields at this moment.
        rotateAnimation = new RotateAnimation(angle1, angle2, pivotX, pivotY);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The counter increments after each swing ends, so steps 0–4 chain five swings.
                // Once it reaches 5 the chain stops, and later calls with restart=false do nothing
                // until a restart.
                rotateStep++;
                if (rotateStep <= 4) {
                    startBoxRotate(view, false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(rotateAnimation);
    }

    private void rotate2(final View view, int angle1, int angle2, int duration) {

        rotateAnimation = new RotateAnimation(angle1, angle2, pivotX, pivotY);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains the same way as rotate, but on rotateStep2 through startBoxRotate2, so
                // this sequence advances independently of the others.
                rotateStep2++;
                if (rotateStep2 <= 4) {
                    startBoxRotate2(view, false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(rotateAnimation);
    }

    private void rotate3(final ImageView view, int angle1, int angle2, int duration) {

        rotateAnimation = new RotateAnimation(angle1, angle2, pivotX, pivotY);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Chains through startBoxRotate3, which takes an ImageView; that is why this
                // method's parameter is an ImageView.
                rotateStep3++;
                if (rotateStep3 <= 4) {
                    startBoxRotate3(view, false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(rotateAnimation);
    }

    private void rotate4(final View view, int angle1, int angle2, int duration) {

        rotateAnimation = new RotateAnimation(angle1, angle2, pivotX, pivotY);
        rotateAnimation.setDuration(duration);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // rotateStep4 chains through startBoxRotate4 in the same way.
                rotateStep4++;
                if (rotateStep4 <= 4) {
                    startBoxRotate4(view, false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(rotateAnimation);
    }

    /**
     * 放大动画
     */
    private void scaleGold(final RelativeLayout v) {
        // Grows from nothing to 120% around the view's centre in 500 ms, and its end hands off to
        // scaleGold2.
        GoldAnima1 = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        GoldAnima1.setDuration(500);
        GoldAnima1.setFillAfter(true);
        GoldAnima1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scaleGold2(v);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // startAnim is sent before the view starts animating.
        if (onStopAnimListener != null) {
            onStopAnimListener.startAnim();
        }
        v.startAnimation(GoldAnima1);
    }

    // 缩小
    private void scaleGold2(final RelativeLayout v) {

        // Shrinks from full size to 90% in 200 ms, then hands off to scaleGold3.
        GoldAnima1 = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        GoldAnima1.setDuration(200);
        GoldAnima1.setFillAfter(true);
        GoldAnima1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scaleGold3(v);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(GoldAnima1);
    }

    private void scaleGold3(final RelativeLayout v) {

        AnimationSet as = new AnimationSet(true);
        GoldAnima2 = new RotateAnimation(5, 0,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        GoldAnima2.setDuration(50);
        GoldAnima1 = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        GoldAnima1.setDuration(50);
        GoldAnima1.setFillAfter(true);
        // When this 50 ms scale from 90% back to full size ends, switchColorOne schedules the
        // fade.
        GoldAnima1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switchColorOne(v);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        as.addAnimation(GoldAnima2);
        as.addAnimation(GoldAnima1);
        v.startAnimation(GoldAnima1);
    }

    // 延时后渐隐
    private void switchColorOne(final RelativeLayout v) {
        // Waits 800 ms on MYHANDLER before fading; calling removeHandler within that window
        // cancels the fade.
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                alphaGold(v);
            }
        }, 800);
    }

    private void doChangeColorAnimation(final RelativeLayout v) {
        // Keyframes 0 → 1.2 → 1.0 on both axes within 500 ms give a pop with a slight overshoot.
        ObjectAnimator diaX = ObjectAnimator.ofFloat(v, "scaleX", 0, 1.2f, 1.0f);

        ObjectAnimator diaY = ObjectAnimator.ofFloat(v, "scaleY", 0, 1.2f, 1.0f);
        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(diaX, diaY);
        scaleDown.setDuration(500);
        scaleDown.start();
        // The listener is attached after start() but still fires, because the end callback comes
        // later. Both axes share one duration, so diaX ending means the pop is complete.
        diaX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears any view Animation before disappearView starts the property-based shrink.
                v.setAnimation(null);
                disappearView(v);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // startAnim fires right after the pop is started, not when it ends.
        if (onStopAnimListener != null) {
            onStopAnimListener.startAnim();
        }
    }

    /**
     * 开始转动动画
     *
     * @param view
     */
    public void startBoxRotate(View view, boolean restart) {
        // restart=true rewinds to step 0. With false the call continues from the stored step,
        // which is how the end listener in rotate chains the swings.
        if (restart) {
            rotateStep = 0;
        }
        // Integer division applies, so a width of 101 gives a pivot of 50. The pivot is re-read
        // every step, so a view not yet laid out, with size 0, pivots at its top-left corner.
        pivotX = view.getWidth() / 2;
        pivotY = view.getHeight() / 2;
        // The swings go 0→-30→30→-10→5→0 degrees, each shorter than the last, for 100+150+70+50+20
        // = 390 ms in total.
        switch (rotateStep) {
            case 0:
                rotate(view, 0, -30, 100);
                break;
            case 1:
                rotate(view, -30, 30, 150);
                break;
            case 2:
                rotate(view, 30, -10, 70);
                break;
            case 3:
                rotate(view, -10, 5, 50);
                break;
            case 4:
                rotate(view, 5, 0, 20);
                break;
        }
    }

    public void startBoxRotate2(View view, boolean restart) {
        if (restart) {
            rotateStep2 = 0;
        }
        pivotX = view.getWidth() / 2;
        pivotY = view.getHeight() / 2;
        // Same angles as startBoxRotate but slower: 300+400+200+200+50 = 1150 ms.
        switch (rotateStep2) {
            case 0:
                rotate2(view, 0, -30, 300);
                break;
            case 1:
                rotate2(view, -30, 30, 400);
                break;
            case 2:
                rotate2(view, 30, -10, 200);
                break;
            case 3:
                rotate2(view, -10, 5, 200);
                break;
            case 4:
                rotate2(view, 5, 0, 50);
                break;
        }
    }

    public void startBoxRotate3(ImageView view, boolean restart) {
        if (restart) {
            rotateStep3 = 0;
        }
        pivotX = view.getWidth() / 2;
        pivotY = view.getHeight() / 2;
        // Same five swings and timings as startBoxRotate2, driven by rotateStep3.
        switch (rotateStep3) {
            case 0:
                rotate3(view, 0, -30, 300);
                break;
            case 1:
                rotate3(view, -30, 30, 400);
                break;
            case 2:
                rotate3(view, 30, -10, 200);
                break;
            case 3:
                rotate3(view, -10, 5, 200);
                break;
            case 4:
                rotate3(view, 5, 0, 50);
                break;
        }
    }

    public void startBoxRotate4(View view, boolean restart) {
        if (restart) {
            rotateStep4 = 0;
        }
        pivotX = view.getWidth() / 2;
        pivotY = view.getHeight() / 2;
        // Same swings and timings again, counted on rotateStep4.
        switch (rotateStep4) {
            case 0:
                rotate4(view, 0, -30, 300);
                break;
            case 1:
                rotate4(view, -30, 30, 400);
                break;
            case 2:
                rotate4(view, 30, -10, 200);
                break;
            case 3:
                rotate4(view, -10, 5, 200);
                break;
            case 4:
                rotate4(view, 5, 0, 50);
                break;
        }
    }

    /**
     * 弹出后缩小消失的动画
     */
    public void startGoldAnim(RelativeLayout goldView) {
        // On this path the pop is followed by disappearView's shrink to nothing; startAnim is
        // sent, but stopAnim is never called.
        doChangeColorAnimation(goldView);
    }
}
