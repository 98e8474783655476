package zzw.library.base;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base presenter. V has no bound: the hosts pass themselves to setView through a raw presenter,
 * and some hosts do not implement the view interface.
 */
public abstract class BaseMvpPresenter<V> {

    protected V mView;

    /**
     * Observers add themselves here; unSubscription clears it.
     */
    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public void setView(V view) {
        this.mView = view;
    }

    /**
     * Disposes every pending request; the composite stays usable.
     */
    public void unSubscription() {
        mCompositeDisposable.clear();
    }
}
