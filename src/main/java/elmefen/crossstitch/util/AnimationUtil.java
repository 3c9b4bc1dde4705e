/*
 * Static factories for slide animations; each returns an unstarted TranslateAnimation with
 * fill-after, so the view stays where the slide ends.
 */
package elmefen.crossstitch.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

	/**
	 * Moves the view 200 absolute pixels down over 500 ms, whatever its size.
	 */
	public static TranslateAnimation moveToViewBottom(){
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, 200);
		animation.setFillAfter(true);
		animation.setDuration(500);
		return animation;
	}
	
	public static TranslateAnimation moveToViewLocation(){
		// Reverse of moveToViewBottom: starts 200 px below and returns to the laid-out spot.
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 200, 0.0f);  
	    animation.setFillAfter(true);
	    animation.setDuration(500);
	    return animation;
	}
	
	public static TranslateAnimation moveToViewLocation_goToStore(){
		// The Y values are fractions of the view's own height: it starts one full height above and
		// drops into place in 250 ms.
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

	    animation.setDuration(250);
	    animation.setFillAfter(true);
	    return animation;
	}
	
	public static TranslateAnimation moveToViewBottom(final AnimationEnd animationEnd){
		// Slides down by exactly the view's own height; the callback fires on end, and a null
		// callback is allowed.
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,  
		        0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);  
	    animation.setFillAfter(true);
	    animation.setDuration(500);  
	    animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				if(animationEnd != null){
					animationEnd.end();
				}
			}
		});
	    return animation;
	}
	
	public interface AnimationEnd{
		void end();
	}
	
}
