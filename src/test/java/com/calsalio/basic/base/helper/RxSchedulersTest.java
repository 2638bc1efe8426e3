/*
 * Checks how the RxSchedulers transformers map errors. _io_main turns a refused ApiResult into a
 * ServerException that is also an ApiException carrying the reply's code and message.
 * apply_io_main keeps the code and message of such an exception and gives an IOException the code
 * -1.
 */
package com.calsalio.basic.base.helper;

import android.os.Looper;

import com.calsalio.basic.data.http.retrofit2.exception.ApiException;
import com.calsalio.basic.data.http.retrofit2.exception.ServerException;
import com.calsalio.basic.model.ApiResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RxSchedulersTest {

    /**
     * Results arrive on the main thread, so this sleeps 10 ms and idles the main looper up to 200
     * times, about 2 s. It returns null if no error arrived.
     */
    static Throwable errorOf(Observable<?> observable) throws InterruptedException {
        final AtomicReference<Throwable> error = new AtomicReference<>();
        observable.subscribe(o -> { }, error::set);
        for (int i = 0; i < 200 && error.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return error.get();
    }

    @Test
    public void replyCodesBecomeServerThenApiExceptions() throws Exception {
        ApiResult<String> refused = new ApiResult<>();
        refused.setCode(100022000);
        refused.setMsg("no such device");

        // A reply whose code marks a refusal fails the stream instead of emitting data.
        Throwable server = errorOf(Observable.just(refused).compose(RxSchedulers.<String>_io_main()));
        assertTrue(server instanceof ServerException);
        assertEquals(100022000, ((ServerException) server).getErrCode());
        assertEquals(100022000, ((ApiException) server).getCode());
        assertEquals("no such device", server.getMessage());

        // The ServerException from above goes through apply_io_main unchanged in code and message.
        Throwable api = errorOf(Observable.<ApiResult<String>>error(server).compose(RxSchedulers.<ApiResult<String>>apply_io_main()));
        assertEquals(100022000, ((ApiException) api).getCode());
        assertEquals("no such device", api.getMessage());

        // Errors that carry no server code are given -1.
        Throwable other = errorOf(Observable.error(new java.io.IOException("offline")).compose(RxSchedulers.apply_io_main()));
        assertEquals(-1, ((ApiException) other).getCode());
    }
}
