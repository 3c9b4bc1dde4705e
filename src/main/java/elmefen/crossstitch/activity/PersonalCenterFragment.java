/*
 * Shows the personal area as two nested pages, completed works and collection, in a
 * CustomViewPager with two header tabs above it. Views are built lazily in onCreateViewLazy. Both
 * tab clicks and page changes call setStatu, so the header icon and text colour stay in step with
 * the visible page.
 */
package elmefen.crossstitch.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import elmefen.crossstitch.R;
import elmefen.crossstitch.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class PersonalCenterFragment extends IBaseFragment implements View.OnClickListener {


    private static final int MY_WORKS = 0;
    private static final int MY_COLECTION = 1;

    private CustomViewPager viewPager;
    private ImageView mIvMyWorks;
    private TextView mTvMyWorks;
    private ImageView mIvMyCollection;
    private TextView mTvMyCollection;
    private LinearLayout mLlMyWorks;
    private LinearLayout mLlMyCollction;

    private MyFragmentPagerAdapter adapter;
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.fragment_personal_center);
        initTabLayout();
    }

    /**
     * setStatu(0) must come after the four header views are found, or it would dereference nulls.
     * It matches the pager's start at page 0.
     */
    private void initTabLayout() {
        // The nested pages belong to this fragment's own child manager.
        adapter=new MyFragmentPagerAdapter(getChildFragmentManager()
                ,getContext());
        viewPager=(CustomViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        mIvMyWorks = (ImageView) findViewById(R.id.iv_my_works);
        mTvMyWorks = (TextView) findViewById(R.id.tv_my_works);
        mIvMyCollection = (ImageView) findViewById(R.id.iv_my_collection);
        mTvMyCollection = (TextView) findViewById(R.id.tv_my_collection);

        mLlMyWorks = (LinearLayout) findViewById(R.id.ll_my_works);
        mLlMyCollction = (LinearLayout) findViewById(R.id.ll_my_collection);
        setStatu(0);
        mLlMyWorks.setOnClickListener(this);
        mLlMyCollction.setOnClickListener(this);



        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist, matching PAGE_COUNT.
                switch (position)
                {
                    case 0:
                        setStatu(0);
                        break;
                    case 1:
                        setStatu(1);
                    break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The selected tab gets its "_select" icon and color_333333 text, and the other tab gets its
     * plain icon and color_999999. Any value other than 0 or 1 leaves the header unchanged.
     */
    private void setStatu(int tab)
    {
        switch (tab)
        {
            case 0:
                mIvMyWorks.setImageResource(R.drawable.icon_work_collect_select);
                mTvMyWorks.setTextColor(getResources().getColor(R.color.color_333333));
                mIvMyCollection.setImageResource(R.drawable.icon_love_collect);
                mTvMyCollection.setTextColor(getResources().getColor(R.color.color_999999));
                break;
            case 1:
                mIvMyWorks.setImageResource(R.drawable.icon_work_collect);
                mTvMyWorks.setTextColor(getResources().getColor(R.color.color_999999));
                mIvMyCollection.setImageResource(R.drawable.icon_love_collect_select);
                mTvMyCollection.setTextColor(getResources().getColor(R.color.color_333333));
                break;
        }
    }

    /**
     * Creates both pages once in the constructor and returns the stored instances from getItem.
     * PAGE_COUNT must equal the list size, or getItem would be asked for a missing index.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragmentTab;
        private CompleteFragment compelte;
        private CollectionFragment mInternFragment;
        private final int PAGE_COUNT = 2;

        private Context mContext;
        /**
         * The titles are read through the enclosing fragment's context when the adapter is
         * constructed, so it must be built while that fragment is attached.
         */
        private String tabTitles[] = new String[]{

                PersonalCenterFragment.this.getContext().getResources().getString(R.string.my_works),
                PersonalCenterFragment.this.getContext().getResources().getString(R.string.favorite),
        };

        public MyFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
            initFragmentTab();
        }
        private void initFragmentTab() {
            compelte = new CompleteFragment();
            mInternFragment = new CollectionFragment();
            mFragmentTab = new ArrayList<>();
            mFragmentTab.add(compelte);
            mFragmentTab.add(mInternFragment);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentTab.get(position);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

    }



    protected void initListener() {
    }

    protected void initView() {
    }

    protected void initData() {
    }

    @Override
    public void onClick(View view)
    {
        // Moves the pager and updates the header directly. The page change listener calls setStatu
        // again with the same value, which changes nothing.
        switch (view.getId())
        {
            case R.id.ll_my_works:
                viewPager.setCurrentItem(0);
                setStatu(0);
                break;
            case R.id.ll_my_collection:
                viewPager.setCurrentItem(1);
                setStatu(1);
                break;
        }
    }
}
