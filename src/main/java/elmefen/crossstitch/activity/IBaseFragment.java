package elmefen.crossstitch.activity;

import android.os.Bundle;

import com.shizhefei.fragment.LazyFragment;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base for the lazily created list fragments.
 */
public abstract class IBaseFragment extends LazyFragment {
    /**
     * A container shared by subclasses to hold Rx subscriptions.
     */
    public CompositeDisposable mDispose = new CompositeDisposable();

    /**
     * True once initFragmentView / initFragmentData have run for the built view.
     */
    private boolean mFragmentInited;

    /**
     * Billing is set up together with the view, so it is ready before any buy button can be
     * pressed.
     */
    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        initBilling();
    }

    /**
     * The first time the fragment is shown its subclass has just built its views, so they are
     * completed and filled here; the coins are refreshed each time it is shown.
     */
    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        if (!mFragmentInited) {
            mFragmentInited = true;
            initFragmentView();
            initFragmentData();
        }
        refreshCoins();
    }

    /**
     * The view is going: releaseView() ends what the fragment keeps for it.
     */
    @Override
    public void onDestroyView() {
        releaseView();
        super.onDestroyView();
    }

    /**
     * The fragment is going: its broadcast receivers are unregistered.
     */
    @Override
    public void onDestroy() {
        unregisterDataReceiver();
        super.onDestroy();
    }

    protected void initBilling() {
    }

    protected void initFragmentView() {
    }

    protected void initFragmentData() {
    }

    protected void refreshCoins() {
    }

    protected void unregisterDataReceiver() {
    }

    protected void releaseView() {
    }
}
