// Stand-in for the shizhefei LazyFragment library (com.shizhefei.fragment.LazyFragment): a small working lazily built androidx Fragment.
package com.shizhefei.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * A Fragment whose content is built in onCreateViewLazy the first time it is shown to the user
 * (resumed, its page selected and not hidden), not when the pager creates it. The content is built
 * once and kept while the fragment lives. onFragmentResume / onFragmentPause tell each time it is
 * shown or stops being shown; a() is called when it is detached.
 */
public class LazyFragment extends Fragment {
    private FrameLayout mRoot;
    private View mContentView;
    private LayoutInflater mInflater;
    private Bundle mSavedInstanceState;
    private Context mApplicationContext;
    private boolean mCreated;
    private boolean mShown;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mApplicationContext = context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mSavedInstanceState = savedInstanceState;
        if (mRoot == null) {
            mRoot = new FrameLayout(inflater.getContext());
        } else if (mRoot.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
        return mRoot;
    }

    /** Builds the content: called once, the first time the fragment is shown. */
    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    /** The fragment is now shown to the user (its content is built). */
    protected void onFragmentResume() {
    }

    /** The fragment is no longer shown to the user. */
    protected void onFragmentPause() {
    }

    /** The fragment is being detached from its activity. */
    protected void a() {
    }

    public void setContentView(int layoutResID) {
        mRoot.removeAllViews();
        mContentView = mInflater.inflate(layoutResID, mRoot, false);
        mRoot.addView(mContentView);
    }

    public View findViewById(int id) {
        return mContentView == null ? null : mContentView.findViewById(id);
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    @SuppressWarnings("deprecation")
    private void updateShown() {
        boolean shown = mRoot != null && isResumed() && getUserVisibleHint() && !isHidden();
        if (shown == mShown) {
            return;
        }
        mShown = shown;
        if (shown) {
            if (!mCreated) {
                mCreated = true;
                onCreateViewLazy(mSavedInstanceState);
            }
            onFragmentResume();
        } else {
            onFragmentPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateShown();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateShown();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateShown();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateShown();
    }

    @Override
    public void onDetach() {
        a();
        super.onDetach();
    }
}
