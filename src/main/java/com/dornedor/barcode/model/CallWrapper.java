package com.dornedor.barcode.model;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * In this project all work that has to be done in separate thread implemented via ReactiveX.
 * <p>
 * Class represents abstraction wrapper for any calls to OkHttp client or any other JSON interpreter instance.
 * Implementation of this class at end of initializing sends operation in the other thread and awaits result in
 * the main thread. As result it returns instance of template type T.
 *
 * @param <T> type of the result this wrapper should send.
 */
public abstract class CallWrapper<T> {

    private CallListener<T> m_rxCallListener;

    // lambda function that works in the main thread when data is successfully ready.

    private final Action1<T> m_onAction = new Action1<T>() {
        @Override
        public void call(T responseData) {
            // Runs on the main thread because of observeOn in execute(). m_rxCallListener is read
            // only when a result arrives, so it has to be set by then.
            m_rxCallListener.onSuccessRequestAction(responseData);
        }
    };

    // lambda function that works in the main thread when error during fetching/decoding data occurs

    private final Action1<Throwable> m_onError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            // Receives any exception thrown by the Callable on the main thread, such as an
            // IOException from the network or an ImageNotFoundException.
            m_rxCallListener.onErrorDuringAction(throwable);
        }
    };

    /**
     * Start asynchronous operation in the other thread.
     *
     * @return {@link Subscription} which will call defined operation in the other thread in future
     */

    public Subscription execute() {
        // The Callable runs on an io scheduler thread and both callbacks arrive on the main
        // thread. createCallableAction() is called on every execute(), so each call builds a fresh
        // action. Unsubscribing the returned Subscription stops delivery to the listener.
        return Observable.fromCallable(createCallableAction())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(m_onAction, m_onError);
    }

    /**
     * Set callbacks listener
     *
     * @param rxCallListener is listener that call callbacks when action fails and succeed
     * @return instance of this calls wrapper
     */

    public CallWrapper setOnCallListener(CallListener<T> rxCallListener) {
        this.m_rxCallListener = rxCallListener;
        // Returns this so the setter can be chained straight into execute().
        return this;
    }

    /**
     * Method that is abstract representation of any data operation.
     *
     * @return result of operation execution depending on implementation
     */

    protected abstract Callable<T> createCallableAction();

    /**
     * CallListener represents all possible callbacks that we can provide as hooks for different stages of
     * executing action.
     *
     * @param <T> template object type that this listener listen for.
     */

    public interface CallListener<T> {

        /**
         * Method is called when request succeed
         *
         * @param responseData is response we got as requested
         */
        void onSuccessRequestAction(T responseData);

        /**
         * Method is called when error occurs during requesting data
         *
         * @param throwable error description
         */

        void onErrorDuringAction(Throwable throwable);
    }
}
