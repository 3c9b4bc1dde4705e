package elmefen.crossstitch.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

	public static TranslateAnimation moveToViewBottom(){
		// Absolute offset of 200 pixels down, unlike the overload below that moves by the view's
		// own height.
		TranslateAnimation mHiddenAction = new TranslateAnimation(0.0f, 0.0f, 0.0f, 200);
		mHiddenAction.setFillAfter(true);
		mHiddenAction.setDuration(500);
		return mHiddenAction;
	}
	
	public static TranslateAnimation moveToViewLocation(){
		TranslateAnimation mHiddenAction = new TranslateAnimation(0.0f, 0.0f, 200, 0.0f);  
	    mHiddenAction.setFillAfter(true);
	    mHiddenAction.setDuration(500);
	    return mHiddenAction;
	}
	
	public static TranslateAnimation moveToViewLocation_goToStore(){
		// Slides in from one full view height above its place to its laid-out position.
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

	    animation.setDuration(250);
	    animation.setFillAfter(true);
	    return animation;
	}
	
	public static TranslateAnimation moveToViewBottom(final AnimationEnd animationEnd){
		TranslateAnimation mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,  
		        0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);  
	    mHiddenAction.setFillAfter(true);
	    mHiddenAction.setDuration(500);  
	    mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// The callback may be null, in which case the animation simply runs without
				// notifying anyone.
				if(animationEnd != null){
					animationEnd.end();
				}
			}
		});
	    return mHiddenAction;
	}
	
	public interface AnimationEnd{
		void end();
	}
	
}
