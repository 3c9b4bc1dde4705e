/*
 * Runs a looping hint animation in which a finger image taps mColorTwo, slides onto the picture in
 * mAnimTwoLogo and presses it while nested views flash, then drags across as the picture steps
 * through five drawables. The steps chain through onAnimationEnd callbacks: fingerMove,
 * fingerMove2Logo, moveFill, fingerMoveBack, then fingerMove again with a start delay. Timed image
 * and visibility changes are delayed posts on a static handler shared by every instance, and
 * fingerMove clears all pending posts before each lap. Translate offsets use screen positions
 * cached by getLocationPosition, which must succeed before fingerMove.
 */
package elmefen.crossstitch.util;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import elmefen.crossstitch.R;

public class AnimationThreeFactory {

    private Context mContext;
    /**
     * Set true by fingerMove; only callers set it back to false.
     */
    private boolean haveStart;

    private ImageView mAnimTwoFinger;
    private ImageView mAnimTwoLogo;
    private ImageView mColorTwo;
    private FrameLayout mQuanLayout;
    private ImageView mQuanBig;
    private ImageView mQuanMed;
    private ImageView mQuanSmall;
    private View mRoundDot;

    private float mQuanWidth;

    //所有动画都需要
    private int[] finger = new int[2];
    private int[] logo = new int[2];
    private int[] colorTwo = new int[2];
    private int[] bottomDot = new int[2];
    private int[] quanLayout = new int[2];
    /**
     * Becomes 1 only after a read that places the logo away from (0,0).
     */
    private int isInitPosition = 0;

    /**
     * Static, so every instance posts to and clears the same queue; the no-argument Handler
     * constructor binds it to the Looper of the thread that first initializes this class.
     */
    public static final InternalHandler MYHANDLER = new InternalHandler();
    /**
     * Five frames shown in order by switchDrawColorAnim; img_draw1 is also the image resetColor
     * restores.
     */
    public static final int[] LOGOANIM = {R.drawable.img_draw1, R.drawable.img_draw2, R.drawable.img_draw3, R.drawable.img_draw4, R.drawable.img_draw5};

    /**
     * The view must contain every id looked up here; findViewById returns null for a missing one,
     * which fails on first use.
     */
    public AnimationThreeFactory(Context context, View view) {
        mContext = context;
        mAnimTwoFinger = view.findViewById(R.id.finger_image);
        mAnimTwoLogo = view.findViewById(R.id.background);
        mColorTwo = view.findViewById(R.id.color_fill);
        mQuanLayout = view.findViewById(R.id.quan_framelayout);
        mQuanBig = view.findViewById(R.id.quan_big);
        mQuanMed = view.findViewById(R.id.quan_med);
        mQuanSmall = view.findViewById(R.id.quan_small);
        mRoundDot = view.findViewById(R.id.round_dot);
    }

    public void fingerMove(boolean needStartOffset) {
        // Cancels frame swaps and visibility changes still pending from the previous lap before
        // restoring the unselected mColorTwo and the first picture image.
        removeHandler();
        resetColor();

        // Delta from the finger's own position to mColorTwo's: a finger at x 600 and mColorTwo at
        // x 200 gives -(600 - 200) = -400, a move 400 px left.
        TranslateAnimation animation = new TranslateAnimation(0, -(finger[0] - colorTwo[0]), 0, colorTwo[1] - finger[1]);
        animation.setDuration(700);
        animation.setFillAfter(true);
        // True on repeat laps, so the finger stays hidden for 700 ms after fingerMoveBack ends.
        if (needStartOffset)
            animation.setStartOffset(700);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Pressed image at 300 ms, mColorTwo selected at 400 ms, normal image at 600 ms;
                // fingerMove2Logo waits 900 ms, so all of these land before it moves.
                switchShortFinger();
                switchOneColor(true);
                fingerMove2Logo();
            }
        });
        mAnimTwoFinger.setVisibility(View.VISIBLE);
        mAnimTwoFinger.startAnimation(animation);

        setHaveStart(true);
    }

    private void fingerMove2Logo() {
        // Starts where fingerMove ended and ends at 4/12 of the picture's width and 4/10 of its
        // height, the point getRelativiteLayoutParams also uses. Integer maths multiplies before
        // dividing, so a width of 250 gives 1000 / 12 = 83. The y end reduces to logo[1] +
        // height*4/10 - finger[1].
        TranslateAnimation animation = new TranslateAnimation(-(finger[0] - colorTwo[0]), -(finger[0] - (logo[0] + mAnimTwoLogo.getWidth() * 4 / 12)),
                -(finger[1] - colorTwo[1]), -(colorTwo[1] - (logo[1] + mAnimTwoLogo.getHeight() * 4 / 10) + (finger[1] - colorTwo[1])));
        animation.setDuration(600);
        animation.setFillAfter(true);
        animation.setStartOffset(900);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The pressed image and the flashing views are posted over the next 1000 ms, while
                // moveFill waits 1100 ms before dragging.
                switchPressFinger();
                moveFill();
            }
        });
        mAnimTwoFinger.startAnimation(animation);
    }

    private void moveFill() {
        // Horizontal drag from 4/12 to 8/12 of the picture width at a fixed height.
        TranslateAnimation animation = new TranslateAnimation(-(finger[0] - (logo[0] + mAnimTwoLogo.getWidth() * 4 / 12)), -(finger[0] - (logo[0] + mAnimTwoLogo.getWidth() * 8 / 12)),
                -(colorTwo[1] - (logo[1] + mAnimTwoLogo.getHeight() * 4 / 10) + (finger[1] - colorTwo[1])), -(colorTwo[1] - (logo[1] + mAnimTwoLogo.getHeight() * 4 / 10) + (finger[1] - colorTwo[1])));
        animation.setDuration(1200);
        animation.setFillAfter(true);
        animation.setStartOffset(1100);//1.1秒之后动画
        // Frames land at 1300, 1500, 1700, 1900 and 2100 ms, inside the drag that runs from 1100
        // to 2300 ms.
        switchDrawColorAnim(0, 1100);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fingerMoveBack();
            }
        });
        mAnimTwoFinger.startAnimation(animation);
    }

    private void fingerMoveBack() {
        // Fade and slide both wait 600 ms; the fade ends at 1000 ms and the slide at 1200 ms, so
        // the finger is invisible for the last 200 ms of its return.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(400);
        alpha.setStartOffset(600);
        animationSet.addAnimation(alpha);

        // Ends at delta 0, the finger's own laid-out position, ready for the next fingerMove.
        TranslateAnimation animation = new TranslateAnimation(-(finger[0] - (logo[0] + mAnimTwoLogo.getWidth() * 8 / 12)), 0,
                -(colorTwo[1] - (logo[1] + mAnimTwoLogo.getHeight() * 4 / 10) + (finger[1] - colorTwo[1])), 0);
        animation.setDuration(600);
        animation.setFillAfter(true);
        animation.setStartOffset(600);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden between laps; fingerMove makes it visible again when it starts the
                // delayed slide.
                mAnimTwoFinger.setVisibility(View.GONE);
                fingerMove(true);
            }
        });
        animationSet.addAnimation(animation);
        mAnimTwoFinger.startAnimation(animationSet);
    }

    /**
     * Uses getX and getY, which are relative to the parent rather than the screen, to put
     * mQuanLayout's top-left at the press point inside the picture.
     */
    private RelativeLayout.LayoutParams getRelativiteLayoutParams(){
        RelativeLayout.LayoutParams quanParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        quanParams.topMargin = (int) mAnimTwoLogo.getY() + mAnimTwoLogo.getHeight() * 4 / 10;
        quanParams.leftMargin = (int) mAnimTwoLogo.getX() +mAnimTwoLogo.getWidth() * 4 / 12;
        return quanParams;
    }

    private void resetColor() {
        mColorTwo.setSelected(false);
        mAnimTwoLogo.setImageResource(R.drawable.img_draw1);
    }

    /**
     * pos is added to every index and LOGOANIM has five entries, so only pos 0 stays in range;
     * frames are 200 ms apart, the first 200 ms after delay.
     */
    private void switchDrawColorAnim(final int pos, int delay) {
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimTwoLogo.setImageResource(LOGOANIM[pos + 0]);
            }
        }, 200 + delay);
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimTwoLogo.setImageResource(LOGOANIM[pos + 1]);
            }
        }, 400 + delay);
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimTwoLogo.setImageResource(LOGOANIM[pos + 2]);
            }
        }, 600 + delay);
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimTwoLogo.setImageResource(LOGOANIM[pos + 3]);
            }
        }, 800 + delay);
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimTwoLogo.setImageResource(LOGOANIM[pos + 4]);
            }
        }, 1000 + delay);
    }

    private void switchOneColor(final boolean select) {
        // The 400 ms delay puts the selection between the pressed image at 300 ms and the normal
        // image at 600 ms.
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mColorTwo.setSelected(select);
            }
        }, 400);
    }

    /**
     * Schedule from now: mQuanLayout and mRoundDot appear at 100 ms, mQuanSmall at 200, mQuanMed
     * at 300 with the pressed finger image, and mQuanBig at 400. mQuanBig hides at 700, mQuanMed
     * at 800, mQuanSmall at 900, and mQuanLayout with mRoundDot at 1000.
     */
    private void switchPressFinger() {
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimTwoFinger.setImageResource(R.drawable.sec_click_ing);
            }
        }, 300);
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mQuanLayout.setVisibility(View.VISIBLE);
                mRoundDot.setVisibility(View.VISIBLE);
            }
        }, 100);
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mQuanSmall.setVisibility(View.VISIBLE);
            }
        }, 200);
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mQuanMed.setVisibility(View.VISIBLE);
            }
        }, 300);
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mQuanBig.setVisibility(View.VISIBLE);
            }
        }, 400);
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mQuanBig.setVisibility(View.INVISIBLE);
            }
        }, 700);
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mQuanMed.setVisibility(View.INVISIBLE);
            }
        }, 800);
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mQuanSmall.setVisibility(View.INVISIBLE);
            }
        }, 900);
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRoundDot.setVisibility(View.INVISIBLE);
                mQuanLayout.setVisibility(View.INVISIBLE);
            }
        }, 1000);
    }

    /**
     * Tap on mColorTwo: pressed image at 300 ms, back to the normal image at 600 ms.
     */
    private void switchShortFinger() {
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimTwoFinger.setImageResource(R.drawable.sec_click_ing);
            }
        }, 300);
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimTwoFinger.setImageResource(R.drawable.sec_click_normal);
            }
        }, 600);
    }

    /**
     * Skipped once positions are cached, so later layout changes to these views are not picked up.
     */
    public void getLocationPosition() {
        if (isInitPosition == 0) {
            mAnimTwoFinger.getLocationOnScreen(finger);
            mAnimTwoLogo.getLocationOnScreen(logo);
            mColorTwo.getLocationOnScreen(colorTwo);
            mQuanLayout.getLocationOnScreen(quanLayout);

            //把圆圈放到图片上的点击位置
            RelativeLayout.LayoutParams quanParams = getRelativiteLayoutParams();
            // Reapplied on every call until the cache succeeds, each time from the logo's current
            // coordinates.
            mQuanLayout.setLayoutParams(quanParams);

            //有的系统第一次获取是0，0，所以还要设置一个变量
            if (logo[0] != 0 || logo[1] != 0) {
                isInitPosition = 1;
            }
        }
    }

    public boolean isHaveStart() {
        return haveStart;
    }

    public void setHaveStart(boolean haveStart) {
        this.haveStart = haveStart;
    }

    private static class InternalHandler extends Handler {
    }

    /**
     * Removes every pending post on the shared handler, including those made by other instances.
     */
    public void removeHandler() {
        if (MYHANDLER != null) {
            MYHANDLER.removeCallbacksAndMessages(null);
        }
    }
}
