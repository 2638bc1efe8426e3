/*
 * Repeats transmit cycles of the shared v2 core on a background single-thread executor, and stops
 * both the v2 and v3 cores on demand. Each cycle transmits for Config.sendSeconds, stops, pauses
 * for Config.pauseSeconds, resets the v2 counter and reports through the callback. startTransmit
 * replaces the executor field, so stop shuts down only the executor from the most recent call.
 */
package com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink;

import com.calsalio.bind.logic.api.bind.modules.wifi.het.smartlink.callback.IConfigCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EasyLinkCore {

	private static EasyLinkCore_v2 v2Core;


	private IConfigCallback callback;


	private static EasyLinkCore instance;
	private static EasyLinkCore_v3 v3Core;


	volatile boolean running = true;
	ExecutorService executor = Executors.newSingleThreadExecutor();
	
	private EasyLinkCore() {
		try {
			v2Core = EasyLinkCore_v2.getInstance();
			v3Core = EasyLinkCore_v3.getInstance();

		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void setConfigCallback(final IConfigCallback callback) {
       this.callback = callback;
	}

	public static EasyLinkCore getInstance(){
		if (instance==null) {
			instance = new EasyLinkCore();
		}
		return  instance;

	}
	
	public void setCompatMode(boolean value) {
		v3Core.setCompatMode(value);		
	}

	public void startTransmit(final byte[] ssid, final byte[] password, final byte[] extra) {
		// The loop tests both the shared running flag and the shutdown state of the executor it
		// was started on.
		final ExecutorService current = Executors.newSingleThreadExecutor();
		executor = current;
		running = true;
		executor.execute(new Runnable() {

			@Override
			public void run() {
				while (running && !current.isShutdown()) {
					try {
						v2Core.startTransmit(ssid, password, extra, callback);
						try {
							// With the defaults of 20 and 3, one cycle is about 20 s of sending
							// followed by 3 s of silence.
							Thread.sleep(Config.sendSeconds * 1000);
							v2Core.stopTransmit();
							Thread.sleep(Config.pauseSeconds * 1000);
							
							v2Core.counter = 0;
							if (callback != null) {
								callback.onMessage("stop a cycle and sleep 10 seconds");
							}
								
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}			
				}
				
			}
		});
	}

	/**
	 * shutdown() does not interrupt the running task, so the loop exits only when it next checks
	 * its condition, after the current sleep.
	 */
	public void stop() {
		running = false;
		executor.shutdown();
		v2Core.stopTransmit();
		v3Core.stop();
	}


}
