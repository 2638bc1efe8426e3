package unnamed;

import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscriber;

/**
 * Work that blocks until it has a result, run on subscription. A null result means the wait ran
 * out and is emitted as a TimeoutException; each new subscription (a retry) runs the work again.
 */
public abstract class BlockingTask implements Observable.OnSubscribe<Object> {

    public abstract Object execute() throws InterruptedException;

    @Override
    public void call(Subscriber<? super Object> subscriber) {
        Object result;
        try {
            result = execute();
        } catch (Throwable e) {
            subscriber.onError(e);
            return;
        }
        if (result == null) {
            subscriber.onError(new TimeoutException("no response"));
            return;
        }
        subscriber.onNext(result);
        subscriber.onCompleted();
    }
}
