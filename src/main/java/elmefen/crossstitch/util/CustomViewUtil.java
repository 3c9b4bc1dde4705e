/*
 * Screen helpers: a hit test that uses raw touch coordinates, and display-size queries in pixels.
 */
package elmefen.crossstitch.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * 定制的View工具
 */

public class CustomViewUtil {

    /**
     * 判断View触摸事件
     * @param view 触摸View
     * @param m 触摸事件
     * @return 返回该View是否触摸
     */
    public static boolean touch(View view, MotionEvent m) {
        // Both the view position and getRawX/getRawY are screen coordinates. Edges count as
        // inside, so a view at x 100 with width 50 accepts raw x 150.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (
                m.getRawX() < x
                        || m.getRawX() > (x + view.getWidth())
                        || m.getRawY() < y
                        || m.getRawY() > (y + view.getHeight())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取屏幕宽度
     * @param context 上下文
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 判断屏幕高宽比是否大于16 ：9
     * @param context 上下文
     * @return true为高宽比大于16 ：9
     */
    public static boolean isNormal(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Cross-multiplies to avoid division: 1920x1080 gives 17280 on both sides, so false;
        // 2340x1080 gives 21060, so true.
        return dm.heightPixels *9 >dm.widthPixels *16;
    }

    /**
     * 获取屏幕高度
     * @param context 上下文
     * @return 屏幕高度
     */
    public static int getScreenHeight(Context context){
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
