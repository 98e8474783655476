/*
 * Static RxJava 2 helpers for the app. The transformers subscribe on the io scheduler and observe
 * on the Android main thread, and one variant also shows a loading dialog while the stream is
 * active. Others enforce a minimum spacing between emissions and adapt data-binding
 * ObservableField and ObservableMap callbacks into Observables. errorException routes connection
 * and API errors to the UI.
 */
package zzw.library.util;

import android.app.Activity;

import androidx.databinding.ObservableField;
import androidx.databinding.ObservableMap;

import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.ConnectException;
import java.util.concurrent.TimeUnit;

import me.leefeng.promptlibrary.PromptDialog;

import zzw.library.http.configuration.ApiException;
import zzw.library.http.configuration.CodeErrorShowException;

/**
 * 工具类
 *
 */
public class RxUtil {

    /**
     * A non-null seed item, because RxJava 2 rejects null values. Single.just(null) would throw.
     */
    public static final Object NULL = "";

    private RxUtil() {
    }

    /**
     * 清理订阅
     */
    public static void dispose(Disposable... disposables) {
        // Null and already-disposed entries are skipped, so callers can pass fields that were
        // never assigned.
        for (Disposable value : disposables) {
            if (value != null && !value.isDisposed())
                value.dispose();
        }
    }

    /**
     * 在 io 线程执行 work，在 Ui 线程消费结果。</br>
     * 使用给定参数进行消费
     * <pre>
     *     RxUtil.workWithUiResult(() -> "haaa", String::length, Throwable::printStackTrace)
     * </pre>
     *
     * @param work   返回数据操作，建议只在其中工作
     * @param resp   正常获取数据响应
     * @param thr    异常处理
     * @param <Resp> work 正常返回的数据类型
     * @return 订阅关系
     */
    public static <Resp> Disposable workWithUiResult(Supplier<Resp> work,
                                                     Consumer<Resp> resp,
                                                     Consumer<Throwable> thr) {
        // work runs inside map, so it executes on the io scheduler set by io2mainSingle.
        // Exceptions thrown by get() reach thr on the main thread. A null return from work also
        // ends in thr, as a NullPointerException, because map does not accept null.
        return Single.just(NULL)
                .map((o) -> work.get())
                .compose(io2mainSingle())
                .subscribe(resp, thr);
    }

    /**
     * Single的线程切换
     *
     * @param <T> 数据原始类型
     * @return 线程切换完成后的Single
     */
    public static <T> SingleTransformer<T, T> io2mainSingle() {
        return tObservable -> tObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Observable的线程切换
     *
     * @param <T> 数据原始类型
     * @return 线程切换完成后的Observable
     */
    public static <T> ObservableTransformer<T, T> io2main() {
        return tObservable -> tObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Observable的线程切换，订阅时显示加载框，结束时关闭
     *
     * @param <T> 数据原始类型
     * @return 线程切换完成后的Observable
     */
    public static <T> ObservableTransformer<T, T> io2mainLoad(Activity activity) {
        // The dialog is created when io2mainLoad is called, not once per subscription. Applying
        // one returned transformer to several streams shares this single dialog.
        PromptDialog promptDialog = new PromptDialog(activity);
        // doOnSubscribe sits downstream of subscribeOn, so showLoading runs on the thread that
        // calls subscribe(). doFinally dismisses the dialog after completion, error or dispose.
        return tObservable -> tObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> promptDialog.showLoading("加载中"))
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        promptDialog.dismiss();
                    }
                });
    }

    /**
     * 完成的数据发射至少给定延迟
     */
    public static <T> ObservableTransformer<T, T> minDelay(long delayMillis) {
        // timeInterval measures the time since the previous emission (for the first item, since
        // subscription), and each item is delayed by the rest of delayMillis. With delayMillis
        // 500, an item arriving after 200 ms waits 300 ms, and one arriving after 700 ms is
        // emitted at once.
        return upstream -> upstream.timeInterval()
                .flatMap(timedT -> {
                    long target = delayMillis - timedT.time(TimeUnit.MILLISECONDS);
                    return Observable
                            .just(timedT.value())
                            .delay(target <= 0 ? 0 : target, TimeUnit.MILLISECONDS);
                });
    }

    /**
     * 使用 Observable 异步的监听 ObservableField 的变化。</br>
     * 变化时发射新的 ObservableField 的值
     *
     * @param field field
     * @param <T>   field 的类型
     * @return Observable
     */
    @SuppressWarnings("unchecked")
    public static <T> Observable<T> wrap(ObservableField<T> field) {
        return wrap(field, false);
    }

    @SuppressWarnings("unchecked")
    public static <T> Observable<T> wrap(final ObservableField<T> field, boolean defaultEmit) {
        // Each subscriber registers its own callback, and setCancellable removes it on dispose so
        // the field does not keep the emitter. A null field value ends the stream with
        // NullPointerException, because RxJava 2 does not accept null items.
        return Observable.create(e -> {
            androidx.databinding.Observable.OnPropertyChangedCallback call = new androidx.databinding.Observable.OnPropertyChangedCallback() {
                @Override
                public void onPropertyChanged(androidx.databinding.Observable sender, int propertyId) {
                    e.onNext(field.get());
                }
            };
            field.addOnPropertyChangedCallback(call);
            e.setCancellable(() -> field.removeOnPropertyChangedCallback(call));
            // When defaultEmit is true, the current value is emitted right after the callback is
            // registered.
            if (defaultEmit) {
                e.onNext(field.get());
            }
        });
    }

    public static <K, V> Observable<ObservableMap<K, V>> wrap(final ObservableMap<K, V> map) {
        return wrap(map, false);
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Observable<ObservableMap<K, V>> wrap(final ObservableMap<K, V> map,
                                                              boolean defaultEmit) {
        // Emits the whole map on each change, not the changed key, so subscribers read the map's
        // current contents.
        return Observable.create(e -> {
            ObservableMap.OnMapChangedCallback call = new ObservableMap.OnMapChangedCallback() {
                @Override
                public void onMapChanged(ObservableMap sender, Object key) {
                    e.onNext(map);
                }
            };
            map.addOnMapChangedCallback(call);
            e.setCancellable(() -> map.removeOnMapChangedCallback(call));
            if (defaultEmit) {
                e.onNext(map);
            }
        });
    }

    /**
     * RuntimeException 重新 throw，其他异常打印堆栈
     */
    public static void throwRuntimeExceptionOrPrint(Throwable e) {
        // RuntimeExceptions are rethrown unchecked to the caller, and any other Throwable is only
        // printed.
        if (e instanceof RuntimeException)
            throw (RuntimeException) e;
        else
            e.printStackTrace();
    }

    /**
     * Unlike java.util.function.Supplier, get() may throw checked exceptions, which
     * workWithUiResult delivers to its error consumer.
     */
    public interface Supplier<T> {
        T get() throws Exception;
    }


    public static <T> T gsonDataString(String json, Class<T> t) {
        // A new Gson is built on each call, and the JSON is mapped onto the given class.
        Gson gson = new Gson();
        return gson.fromJson(json, t);
    }

    public static void errorException(Throwable ex) {
        // A ConnectException marks the network as unavailable through Utils and shows a toast. An
        // ApiException passes its code and getMsg() to CodeErrorShowException.show. Any other
        // Throwable is ignored here.
        if (ex instanceof ConnectException) {
            Utils.getIsNetWork().set(false);
            L.t("请检查网络，无法连接服务器");
        } else if (ex instanceof ApiException) {
            ApiException apiException = (ApiException) ex;
            CodeErrorShowException.show(apiException.getCode(), apiException.getMsg());
        }
    }
}
