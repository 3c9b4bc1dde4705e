package elmefen.crossstitch.activity;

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
}
