/*
 * Plays a repeating gesture hint on four image views: a finger glides toward a mode icon and taps
 * it, then a second finger lands on a background picture and drags it sideways, and the sequence
 * starts over. Each stage starts the next from a view-animation or animator callback, or from a
 * delayed post on a shared handler: fingerMove, switchShortFinger, moveShowAnimation,
 * moveAnimation, then fingerMove again. The distances are derived from screen coordinates that
 * getLocationPosition records, so it has to be called after layout and before the first
 * fingerMove. One decoded strip bitmap feeds every background frame through createShowBitmap until
 * recycle frees it.
 */
package elmefen.crossstitch.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import elmefen.crossstitch.R;

public class AnimationTwoFingerFactory {
    /**
     * One static handler serves all instances, so removeHandler cancels queued steps of every
     * instance, not just this one.
     */
    public static final InternalHandler MYHANDLER = new InternalHandler();
    private ImageView mAnimTwoFinger;
    private ImageView mAnimTwoLogo;
    private ImageView mColorOne;
    private ImageView mAnimMoveFinger;
    /**
     * Each array holds a view's on-screen [x, y] as written by getLocationPosition; until that
     * call succeeds they stay zero and the slide distances are measured from the screen origin.
     */
    private int[] finger = new int[2];
    private int[] logo = new int[2];
    private int[] colorone = new int[2];
    /**
     * Set to 1 only after a capture finds the background away from (0,0); from then on,
     * getLocationPosition no longer re-reads positions.
     */
    private int isInitPosition = 0;
    private int[] move = new int[2];
    /**
     * 1 picks one icon and hand pairing and any other value picks the other; during the tap the
     * icon switches to the opposite pairing.
     */
    private int model = 1;
    private Context mContext;
    private boolean haveStart = false;
    /**
     * Wide source image for the background, decoded once; createShowBitmap crops it per frame, and
     * after recycle it is not decoded again.
     */
    private Bitmap bitmap;

    public AnimationTwoFingerFactory(Context context,View view,int model){
        mContext = context;
        mAnimTwoFinger = view.findViewById(R.id.finger_image);
        mAnimTwoLogo = view.findViewById(R.id.background);
        mColorOne = view.findViewById(R.id.model);
        mAnimMoveFinger = view.findViewById(R.id.finger_image_move);
        bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.img_move);
        // Shows the crop with no shift right away; a failed decode yields null, leaving the
        // layout's own image in place.
        Bitmap image = createShowBitmap(0);
        if(image != null){
            mAnimTwoLogo.setImageBitmap(image);
        }
        this.model = model;

        // With model 1 the icon starts as two-finger and the moving hand is the one-finger image;
        // the tap later turns the icon into the one-finger version.
        if(this.model == 1){
            mColorOne.setImageResource(R.drawable.icon_two_finger_big);
            mAnimMoveFinger.setImageResource(R.drawable.img_onefinger);
        }else{
            mColorOne.setImageResource(R.drawable.icon_one_finger_big);
            mAnimMoveFinger.setImageResource(R.drawable.img_twofinger);
        }

    }



    // Cuts a square of the strip's height from its right end, shifted left by mMove pixels.
    private Bitmap createShowBitmap(int mMove) {
        if(bitmap == null || bitmap.isRecycled()){
            return null;
        }
        // For a 600x100 strip and mMove 30, the window is x 470..570, drawn into a 100x100 square;
        // a growing shift walks the window left, so the content seems to move right.
        Bitmap show = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(show);
        Rect mSrc = new Rect(bitmap.getWidth() - bitmap.getHeight() - mMove, 0,
                bitmap.getWidth() - mMove, bitmap.getHeight());
        c.drawBitmap(bitmap, mSrc,
                new Rect(0, 0, bitmap.getHeight(), bitmap.getHeight()), null);

        return show;
    }

    /**
     * 500 ms fade with no fill-after; the view snaps back to full opacity at the end unless it is
     * hidden first.
     */
    private void disappear(View v){
        AlphaAnimation animation  = new AlphaAnimation(1.0f,0.0f);
        animation.setDuration(500);
        v.startAnimation(animation);
    }

    private void moveAnimation(){
        ObjectAnimator oa = new ObjectAnimator();

        // The width is divided by 6 as an int before conversion, so a 300 px background gives a
        // slide from 0 to 50 and a 305 px one also gives 50.
        oa = ObjectAnimator.ofFloat(mAnimMoveFinger,"translationX",new float[]{0.0f,mAnimTwoLogo.getWidth() /6});
        oa.setDuration(800);
        oa.start();

        oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // Every frame crops the strip again at the hand's current offset so the picture
                // follows it; the fraction is truncated, so 12.7 becomes 12.
                final float moveX= (float) animation.getAnimatedValue();

                Bitmap showBitmap = createShowBitmap((int) moveX);
                if(showBitmap != null && !showBitmap.isRecycled()){
                    mAnimTwoLogo.setImageBitmap(showBitmap);
                }
            }
        });

        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                disappear(mAnimMoveFinger);
                // Starts the next loop; true adds an 800 ms start offset, leaving time for the 500
                // ms fade that was just started.
                fingerMove(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void moveShowAnimation(){
        // Targets a point 20 px left of the background's centre column and one third down its
        // height. With logo (100,200), size 300x300 and move (500,600): dx = -(500-250+20) = -270
        // and dy = -(600-300) = -300, so the hand ends at (230,300).
        TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f - (move[0]-(logo[0] + mAnimTwoLogo.getWidth()/2)+20),0.0f, 0.0f - (move[1]- ( logo[1]+mAnimTwoLogo.getHeight() / 3)));
        animation.setDuration(800);
        // Keeping the end position lets the later translationX slide start from the landing point
        // instead of the laid-out spot.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The tapping finger disappears 100 ms into this move, so both are briefly on
                // screen together.
                MYHANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAnimTwoFinger.setVisibility(View.GONE);
                    }
                },100);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                moveAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mAnimMoveFinger.setVisibility(View.VISIBLE);
        mAnimMoveFinger.startAnimation(animation);
    }

    /**
     * Runs the tap on timers: the pressed image at 300 ms, then at 600 ms the normal image, the
     * flipped icon, the fade-out and the start of the second hand's approach.
     */
    private void switchShortFinger(){
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimTwoFinger.setImageResource(R.drawable.sec_click_ing);
            }
        },300);
        MYHANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimTwoFinger.setImageResource(R.drawable.sec_click_normal);
                if(model == 1)
                    mColorOne.setImageResource(R.drawable.icon_one_finger_big);
                else
                    mColorOne.setImageResource(R.drawable.icon_two_finger_big);
                disappear(mAnimTwoFinger);
                moveShowAnimation();
            }
        },600);
    }

    public void fingerMove(boolean isDelay){
        // Cancels timers left from an earlier loop so overlapping cycles do not mix, then restores
        // the first frame.
        removeHandler();
        initFirstState();
        // Travel ends with the finger's x at the right edge of mColorOne: move[0] 500, colorone[0]
        // 100 and a width of 80 give dx -320, stopping at 180.
        final TranslateAnimation animationTwo = new TranslateAnimation(0.0f, 0.0f-(move[0] - colorone[0] - mColorOne.getWidth()), 0.0f, 0.0f);
        animationTwo.setDuration(800);
        animationTwo.setFillAfter(true);
        if(isDelay)
            animationTwo.setStartOffset(800);
        animationTwo.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The finger is shown in the start callback, so during a start offset it stays
                // hidden.
                mAnimTwoFinger.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switchShortFinger();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mAnimTwoFinger.startAnimation(animationTwo);
        haveStart = true;
    }

    public void getLocationPosition(){
        if(isInitPosition == 0){
            mAnimTwoFinger.getLocationOnScreen(finger);
            mAnimTwoLogo.getLocationOnScreen(logo);
            mColorOne.getLocationOnScreen(colorone);
            mAnimMoveFinger.getLocationOnScreen(move);
            // While the background still reports (0,0) it has not been laid out, so the flag is
            // left at 0 and the next call captures all four views again.
            if(logo[0] != 0 || logo[1] != 0){
                isInitPosition =1;
            }
        }
    }

    /**
     * Resets the scene to the first frame: an unshifted crop, the hand's translationX at 0, the
     * model's starting icon, and both fingers gone.
     */
    public void initFirstState(){


        Bitmap showBitmap = createShowBitmap(0);
        if(showBitmap != null && !showBitmap.isRecycled()){
            mAnimTwoLogo.setImageBitmap(showBitmap);
        }
        // Removes the slide offset from the last moveAnimation so the next landing is not
        // displaced by it.
        mAnimMoveFinger.setTranslationX(0.0f);

        if(model == 1){
            mColorOne.setImageResource(R.drawable.icon_two_finger_big);
        }
        else{
            mColorOne.setImageResource(R.drawable.icon_one_finger_big);
        }
        mAnimMoveFinger.setVisibility(View.GONE);
        mAnimTwoFinger.setVisibility(View.GONE);

    }

    public boolean isHaveStart() {
        return haveStart;
    }

    public void recycle(){
        // After recycling, createShowBitmap returns null on every call and the background freezes,
        // so this belongs at final teardown only.
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    public void removeHandler(){
        if(MYHANDLER != null){
            MYHANDLER.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that initializes
     * this class.
     */
    private static class InternalHandler extends Handler {

    }

    /**
     * Only the flag changes; no animation is started or stopped.
     */
    public void setHaveStart(boolean haveStart) {
        this.haveStart = haveStart;
    }


}
