/*
 * Runs a looping hint animation: a finger image slides from the bottom view onto the logo, the
 * logo swaps with a scaled copy, and the finger fades, returns and slides back. Each step starts
 * the next from an onAnimationEnd callback. fingerOut leads to logoScaleBig, fingerOpen and
 * logoBackSmall, then to fingerDispear and fingerAppear. That leads to fingerClose, logoScaleSmall
 * and logoBackBig, then fingerIn, which calls fingerOut again. Every translate offset comes from
 * screen positions cached by getLocationPosition, so that must have succeeded before fingerOut is
 * called.
 */
package elmefen.crossstitch.util;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import elmefen.crossstitch.R;

public class AnimationOneFactory {

    /**
     * Set true by fingerOut when the loop is launched; nothing in this class sets it back to
     * false, only callers through setHaveStart.
     */
    private boolean haveStart;

    private ImageView mLogoImage;
    private ImageView mFingerImage;
    private ImageView scaleImage;
    private View mBottom;

    /**
     * Holds the frame animation most recently started by fingerClose or fingerOpen, so recycle can
     * stop it; each of those calls replaces it.
     */
    private AnimationDrawable animationDrawable;

    /**
     * Offset from the finger's laid-out position to the bottom view's position: the start point of
     * fingerOut and the end point of fingerIn.
     */
    private int startX, startY;
    /**
     * Screen coordinates of the logo's centre, truncated to whole pixels.
     */
    private int logoCenterX, logoCenterY;
    private int fingerWidth, fingerHeight;

    /**
     * Reused buffers that getLocationOnScreen fills with x at index 0 and y at index 1.
     */
    private int[] logo = new int[2];
    private int[] finger = new int[2];
    private int[] bottom = new int[2];
    /**
     * Stays 0 until a read in getLocationPosition finds the logo away from the screen origin;
     * after that it is 1 and the cached positions are frozen.
     */
    private int isInitPosition = 0;

    public AnimationOneFactory(ImageView logo, ImageView finger, View bottom, ImageView scale) {
        mLogoImage = logo;
        mFingerImage = finger;
        scaleImage = scale;
        mBottom = bottom;
    }

    // 手指出现
    private void fingerAppear() {
        // Fades the finger in over 500 ms after a 300 ms delay; fillAfter keeps it opaque until
        // fingerIn clears the animation.
        Animation anim = new AlphaAnimation(0, 1);
        anim.setDuration(500);
        anim.setFillAfter(true);
        anim.setStartOffset(300);
        mFingerImage.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // These three start together: the finger switches to its closing frames while
                // scaleImage shrinks and mLogoImage grows, both over 400 ms.
                fingerClose();
                logoScaleSmall();
                logoBackBig();
            }
        });
    }

    // 手指抠掉
    private void fingerClose() {
        mFingerImage.setImageResource(R.drawable.finger_close_anim);
        // The cast requires finger_close_anim to inflate to an AnimationDrawable, otherwise it
        // throws ClassCastException.
        animationDrawable = (AnimationDrawable) mFingerImage.getDrawable();
        animationDrawable.start();
    }

    // 手指消失
    private void fingerDispear() {
        // Fades the finger out over 500 ms after a 500 ms pause, so the opening frames have time
        // to play first.
        Animation anim = new AlphaAnimation(1, 0);
        anim.setDuration(500);
        anim.setFillAfter(true);
        anim.setStartOffset(500);
        mFingerImage.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fingerAppear();
            }
        });
    }

    // 手指回来
    private void fingerIn() {
        // With shareInterpolator true both children use the set's interpolator; the fade lasts 500
        // ms, so the finger is invisible from halfway through the 1000 ms slide home.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(500);
        animationSet.addAnimation(alpha);

        // Reverse of fingerOut. The x start is logoCenterX - finger[0] minus 45/308 of the finger
        // width: with logoCenterX 500, finger[0] 100 and width 308 that is 500 - 100 - 45 = 355 px
        // right of the finger's own position. The y start is worked out the same way from 145/339
        // of its height.
        TranslateAnimation translateAnim = new TranslateAnimation(logoCenterX - finger[0] - (fingerWidth * 45 / 308f), startX, logoCenterY - finger[1] - (fingerHeight * 145 / 339f), startY);
        translateAnim.setDuration(1000);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Completes the cycle by sending the finger out again.
                fingerOut();
            }
        });

        animationSet.addAnimation(translateAnim);

        // Drops the fade-in that fillAfter was still holding, so the new set starts from the
        // view's own state.
        mFingerImage.clearAnimation();
        mFingerImage.startAnimation(animationSet);
    }

    // 手指拖出
    public void fingerOut() {
        // Offsets are relative to the finger's laid-out position; while the cached fields are
        // still 0, start and end are both 0 and the finger does not move.
        TranslateAnimation translateAnim = new TranslateAnimation(startX, logoCenterX - finger[0] - (fingerWidth * 45 / 308f), startY,
                logoCenterY - finger[1] - (fingerHeight * 145 / 339f));
        translateAnim.setDuration(1000);
        // fillAfter leaves the finger resting on the logo until fingerDispear replaces this
        // animation.
        translateAnim.setFillAfter(true);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // scaleImage grows while mLogoImage shrinks, both over 400 ms, as the finger plays
                // its opening frames; the end of logoScaleBig starts the fade-out.
                logoScaleBig();
                fingerOpen();
                logoBackSmall();
            }
        });
        mFingerImage.setVisibility(View.VISIBLE);
        mFingerImage.startAnimation(translateAnim);
        haveStart = true;
    }

    // 手指张开
    private void fingerOpen() {
        mFingerImage.setImageResource(R.drawable.finger_open_anim);
        animationDrawable = (AnimationDrawable) mFingerImage.getDrawable();
        animationDrawable.start();
    }

    // logo放大
    private void logoScaleBig() {
        // Scales from 0 to 1 about the view's own centre, using pivots of 0.5 relative to itself.
        Animation scaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setFillAfter(true);
        scaleAnim.setDuration(400);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The grown scaleImage takes mLogoImage's place, then the finger fades out.
                mLogoImage.setVisibility(View.INVISIBLE);
                scaleImage.setVisibility(View.VISIBLE);
                fingerDispear();
            }
        });

        scaleImage.startAnimation(scaleAnim);
    }

    // logo背景放大
    private void logoBackBig() {
        Animation scaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setFillAfter(true);
        scaleAnim.setDuration(400);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLogoImage.setVisibility(View.VISIBLE);
            }
        });

        // The listener shows mLogoImage again when this grow finishes.
        mLogoImage.startAnimation(scaleAnim);
    }

    // logo缩小
    private void logoScaleSmall() {
        // Reverse of logoScaleBig: shrinks scaleImage to nothing about its centre.
        Animation scaleAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setFillAfter(true);
        scaleAnim.setDuration(400);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides scaleImage once it has shrunk, then slides the finger back to the bottom
                // view.
                scaleImage.setVisibility(View.INVISIBLE);
                fingerIn();
            }
        });

        scaleImage.startAnimation(scaleAnim);
    }

    // logo背景缩小
    private void logoBackSmall() {
        Animation scaleAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setFillAfter(true);
        scaleAnim.setDuration(400);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // logoScaleBig also hides mLogoImage when it ends, so the logo is hidden whichever
                // of the two finishes first.
                mLogoImage.setVisibility(View.INVISIBLE);
            }
        });

        mLogoImage.startAnimation(scaleAnim);
    }

    /**
     * Does nothing once isInitPosition is 1, so later layout changes to these views are not picked
     * up.
     */
    public void getLocationPosition() {
        if (isInitPosition == 0) {
            mLogoImage.getLocationOnScreen(logo);
            mFingerImage.getLocationOnScreen(finger);
            mBottom.getLocationOnScreen(bottom);

            // Example: a logo at x 200 with width 151 gives 75.5, truncated to 75, so logoCenterX
            // is 275.
            logoCenterX = logo[0] + new Float(mLogoImage.getWidth() / 2f).intValue();
            logoCenterY = logo[1] + new Float(mLogoImage.getHeight() / 2f).intValue();

            // A difference of two screen positions: how far the finger view must move to sit on
            // the bottom view.
            startX = bottom[0] - finger[0];
            startY = bottom[1] - finger[1];

            fingerWidth = mFingerImage.getWidth();
            fingerHeight = mFingerImage.getHeight();

            // A logo reported at (0,0) counts as not yet placed, so the next call reads every
            // position again.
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

    /**
     * Releases the finger's frame drawable and its running animation, then stops the last frame
     * animation that was started.
     */
    public void recycle(){
        if (mFingerImage != null){
            mFingerImage.setImageDrawable(null);
            mFingerImage.clearAnimation();
        }

        if (animationDrawable != null){
            animationDrawable.stop();
        }
    }
}
