/*
 * Runs a four-page swipeable tutorial in which each page plays a finger-gesture animation, and can
 * hand off to the drawing screen. onCreate inflates the four page layouts, puts them in display
 * order in mAnimList, wraps them in an adapter and builds one animation helper per page, then
 * starts page 0's animation. Each page change updates the indicator dots and starts that page's
 * animation after a delay. When the intent carries the "continue_draw" extra, a skip button
 * appears and reaching the last page reveals a continue button. Both buttons open
 * CrossStitchActivity with the forwarded "path" extra and finish this screen, and onDestroy
 * releases the helpers.
 */
package elmefen.crossstitch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import elmefen.crossstitch.R;
import elmefen.crossstitch.util.AnimationOneFactory;
import elmefen.crossstitch.util.AnimationThreeFactory;
import elmefen.crossstitch.util.AnimationTwoFactory;
import elmefen.crossstitch.util.AnimationTwoFingerFactory;
import elmefen.crossstitch.util.ClickProxy;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends AppCompatActivity {
    private View[] mAnimList;
    private AnimationOneFactory mAnimOne;
    private AnimationTwoFactory mAnimTwo;
    private AnimationTwoFingerFactory mAnimThree;
    private AnimationThreeFactory mAnimFour;
    private List<ImageView> points;
    private ViewPager viewPager;
    private TextView skip;
    private ImageView back;
    private TextView continueDraw;


    /**
     * Each helper is null-checked, so this can run even if onCreate did not reach the point of
     * building it.
     */
    private void recycle() {
        if (mAnimOne != null)
            mAnimOne.recycle();
        if (mAnimTwo != null)
            mAnimTwo.recycle();
        if (mAnimThree != null)
            mAnimThree.recycle();
    }


    /**
     * 选择那个按钮
     */
    private void selectPoint(int index) {
        // An index from 0 to 3 selects exactly one dot; any other index leaves all four
        // unselected.
        for (int i = 0; i < points.size(); i++) {
            if (index == i) {
                points.get(i).setSelected(true);
            } else {
                points.get(i).setSelected(false);
            }
        }
    }

    private void switchAnim(int index) {
        // Page 0 waits 200 ms and the others wait 500 ms. Positions are read only when the delayed
        // task runs, not at selection time. Each call makes a new Handler and posts a new task, so
        // swiping back and forth queues one run per selection.
        if (index == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAnimOne.getLocationPosition();
                    mAnimOne.fingerOut();
                }
            }, 200);
        } else if (index == 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAnimTwo.getLocationPosition();
                    mAnimTwo.fingerMove(false);
                }
            }, 500);
        } else if (index == 2) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAnimThree.getLocationPosition();
                    mAnimThree.fingerMove(false);
                }
            }, 500);
        } else if (index == 3) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAnimFour.getLocationPosition();
                    mAnimFour.fingerMove(false);
                }
            }, 500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);

        ImageView point1 = findViewById(R.id.point1);
        ImageView point2 = findViewById(R.id.point2);
        ImageView point3 = findViewById(R.id.point3);
        ImageView point4 = findViewById(R.id.point4);
        skip = findViewById(R.id.skip);
        back = findViewById(R.id.back);
        continueDraw = findViewById(R.id.continue_draw);

        points = new ArrayList<>();
        points.add(point1);
        points.add(point2);
        points.add(point3);
        points.add(point4);

        viewPager = findViewById(R.id.view_pager);
        View view0 = getLayoutInflater().inflate(R.layout.guide_animate_scale, null);
        View view1 = getLayoutInflater().inflate(R.layout.guide_animate_two_finger, null);
        View view2 = getLayoutInflater().inflate(R.layout.guide_animate_one_finger, null);
        View view3 = getLayoutInflater().inflate(R.layout.guide_animate_three_fill, null);
        // Display order differs from inflation order: page 1 is the one-finger layout (view2) and
        // page 2 is the two-finger layout (view1), which matches the helpers built below, so
        // switchAnim's index lines up with the page.
        mAnimList = new View[4];
        mAnimList[0] = view0;
        mAnimList[1] = view2;
        mAnimList[2] = view1;
        mAnimList[3] = view3;
        // The adapter holds these same View instances, so pages are re-added rather than
        // re-inflated when the pager brings them back.
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(mAnimList);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(0);
        selectPoint(0);

        // Page 0's helper is given four child views of the first page directly instead of the
        // whole page.
        mAnimOne = new AnimationOneFactory(view0.findViewById(R.id.zoom),
                view0.findViewById(R.id.finger),
                view0.findViewById(R.id.bottom_right_dot),
                view0.findViewById(R.id.scale_image));
        mAnimTwo = new AnimationTwoFactory(this, view2, 1);
        mAnimThree = new AnimationTwoFingerFactory(this, view1, 2);
        mAnimFour = new AnimationThreeFactory(this, view3);
        switchAnim(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The continue button is revealed only on the last page with the extra set;
                // nothing here hides it again afterwards.
                if (position == 3 && getIntent().getBooleanExtra("continue_draw", false)) {
                    continueDraw.setVisibility(View.VISIBLE);
                }
                selectPoint(position);
                switchAnim(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Without the extra, skip keeps whatever visibility the layout gives it.
        if (getIntent().getBooleanExtra("continue_draw", false)) {
            skip.setVisibility(View.VISIBLE);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Forced hidden at start, so only the page-3 check above can show it.
        continueDraw.setVisibility(View.GONE);
        continueDraw.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event named by a string resource before moving to the drawing
                // screen.
                MobclickAgent.onEvent(UserGuideActivity.this, getResources().getString(R.string.have_watch_new_course));
                Intent i = new Intent(UserGuideActivity.this, CrossStitchActivity.class);
                // Passes on the caller's "path" extra, which is null if the caller did not supply
                // one.
                i.putExtra("path", getIntent().getStringExtra("path"));
                startActivity(i);
                finish();
            }
        }));

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(UserGuideActivity.this, CrossStitchActivity.class);
                i.putExtra("path", getIntent().getStringExtra("path"));
                startActivity(i);
                finish();
            }
        });

    }

    class MyPagerAdapter extends PagerAdapter {
        private View[] mList;

        public MyPagerAdapter(View[] list) {
            mList = list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same instance that instantiateItem added, which is what makes the
            // identity check in isViewFromObject hold.
            container.removeView(mList[position]);
        }

        @Override
        public int getCount() {
            return mList.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mList[position]);
            return mList[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    protected void onDestroy() {
        // The helpers are released before the superclass finishes destroying the activity.
        recycle();
        super.onDestroy();
    }
}
