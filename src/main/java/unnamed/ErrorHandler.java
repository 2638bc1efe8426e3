/*
 * Handles an error from an Rx stream by stopping the controller's timeout handler and listening,
 * then reporting a listen timeout. On one device model, the first error schedules a RetryTask two
 * seconds later instead.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;

import rx.functions.Action1;

class ErrorHandler implements Action1 {

  final DeviceController controller;

  ErrorHandler(DeviceController devicecontroller) {
    controller = devicecontroller;
  }

  public void call(Object obj) {
    handleError((Throwable) obj);
  }

  public void handleError(Throwable obj) {
    // The OPPO R9s gets one delayed retry before the timeout is reported
    if ("OPPO R9s".equalsIgnoreCase(Build.MODEL)) {
      // retryCount goes up after either branch. On the first error it is 0, so a retry is posted.
      // On the second it is 1, so the timeout is reported.
      if (controller.retryCount < 1) {
        Log2.log((new StringBuilder()).append("\u91cD\u8BD5\u6B21\u6570\uFF1A").append(controller.retryCount).toString());
        (new Handler()).postDelayed(new RetryTask(this), 2000L);
      } else {
        Log2.log("\u8033\u673A\u5B54\u8BBE\u5907\u76D1\u542C\u8D85\u65F6\u4E86\uFF01\uFF01\uFF01");
        // The timeout handler is skipped when null, and it is stopped before the listener hears of
        // the timeout.
        if (controller.timeoutHandler != null) {
          controller.timeoutHandler.stop();
        }
        controller.stopListening();
        controller.listener.onListenTimeout();
      }
      controller.retryCount = controller.retryCount + 1;
    } else {
      Log2.log("\u8033\u673A\u5B54\u8BBE\u5907\u76D1\u542C\u8D85\u65F6\u4E86\uFF01\uFF01\uFF01");
      if (controller.timeoutHandler != null) {
        controller.timeoutHandler.stop();
      }
      controller.stopListening();
      controller.listener.onListenTimeout();
    }
  }
}
