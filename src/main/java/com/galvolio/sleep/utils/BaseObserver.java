/*
 * Base RxJava observer that can add itself to a CompositeDisposable, so it is disposed with that
 * group, and hands response checks to NetUtil.
 */
package com.galvolio.sleep.utils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

public abstract class BaseObserver<T> extends DisposableObserver<T> {
    public BaseObserver() {
    }

    public BaseObserver(CompositeDisposable mCompositeDisposable) {
        mCompositeDisposable.add(this);
    }

    public boolean check(T t) {
        return NetUtil.check(t);
    }

    public boolean checkListnull(T t) {
        return NetUtil.checkListnull(t);
    }
}
