/*
 * Drives one Bluetooth device for a screen: onCreate prepares it, the send overloads queue
 * commands, and the IBleDeviceObserver callbacks forward device events to an OnUpdateBleDataInView
 * listener. Queued SendPacketData goes through DeviceSendDataStrategy, which hands each packet
 * back through iSendDataStrategyCb to the private send. There the payload is sent as given, turned
 * into bytes by an IDataConverter, or kept as JSON text, and BluetoothDeviceStateManager transmits
 * it. When no converter is supplied, the BLE service starts only after the product's XML protocol
 * has been fetched and saved. Send results and the update-view reset are delivered on the main
 * thread through mDelivery.
 */
package com.calsalio.device.logic.control;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.device.logic.control.bean.BleConfig;
import com.calsalio.device.logic.control.bean.SendPacketData;
import com.calsalio.device.logic.control.callback.ICtrlCallback;
import com.calsalio.device.logic.control.callback.IDataConverter;
import com.calsalio.device.logic.control.callback.ISendDataStrategyCb;
import com.calsalio.device.logic.control.callback.OnUpdateBleDataInView;
import com.calsalio.device.logic.control.callback.SendListener;
import com.calsalio.device.logic.control.manager.BleStatusEnum;
import com.calsalio.device.logic.control.manager.BluetoothDeviceStateManager;
import com.calsalio.device.logic.control.manager.DeviceSendDataStrategy;
import com.calsalio.device.logic.control.manager.ob.IBleDeviceObserver;
import com.calsalio.log.Logc;
import com.calsalio.xml.protocol.ProtocolManager;
import com.calsalio.xml.protocol.coder.exception.EncodeException;
import com.calsalio.xml.protocol.model.ProtocolBean;
import com.calsalio.xml.protocol.model.ProtocolDataModel;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Subscription;
import rx.functions.Action1;

public class BleControlDelegate implements IBleDeviceObserver{
	/**
	 * Created in onBleInit, so it stays null while the protocol is still loading or if loading
	 * failed; getConnected and the private send check for that.
	 */
	private BluetoothDeviceStateManager bluetoothDeviceStateManager;
	private OnUpdateBleDataInView onUpdateBleDataInView;

	/**
	 * Static and shared by every delegate in the process: onCreate adds, onDestroy removes, and an
	 * empty set after removal is what leads to stopBleService.
	 */
	private static Set<BleControlDelegate> delegateSets = new HashSet<>();
	/** 设备信息 */
	private DeviceBean device = null;
	/**
	 * Taken from the config in onCreate; when null, outgoing JSON is sent as a string and BLE
	 * setup waits for the server protocol.
	 */
	private IDataConverter dataConverter;
	/**
	 * A clone of the config passed to onCreate; getProtocolData later writes the data version into
	 * this copy before starting the service.
	 */
	private BleConfig config;
	/** 从最后一个设备返回的上报信息刷新到界面的延迟 */
	private int intervalUpdateViewDelay = 5000;
	/** 发送数据的策略，经过过滤后回调发送 */
	private DeviceSendDataStrategy deviceSendDataStrategy;
	/** 协议请求的订阅，在 onDestroy 时取消 */
	private Subscription protocolSubscription;
	/**
	 * Bound to the main looper, so send callbacks and the update-view reset runnable run on the UI
	 * thread.
	 */
	private Handler mDelivery = new Handler(Looper.getMainLooper());
	/**
	 * 发送策略回调：将过滤后的数据包发送给设备
	 */
	ISendDataStrategyCb iSendDataStrategyCb = new ISendDataStrategyCb() {
		// Called by DeviceSendDataStrategy for each packet it releases; the cast relies on every
		// send overload here queueing SendPacketData.
		@Override
		public void filterData(Object data) {
			sendPacket((SendPacketData) data);
		}

	
		public void sendPacket(SendPacketData bean) {

			send(bean);
		}
	};

	/**
	 * Must run before any send, because it creates deviceSendDataStrategy last. It throws
	 * IllegalArgumentException on an empty MAC address. With a converter the service starts at
	 * once; without one it starts only after onProtocolResult succeeds.
	 */
	public void onCreate(BleConfig config) {
		Logc.d("### Delegate..实例化对象 " + this);
		delegateSets.add(this);
		this.device = config.getDeviceBean();
		this.dataConverter = config.getDataConverter();
		if (TextUtils.isEmpty(device.getMacAddress()))
			throw new IllegalArgumentException("bluetooth mac  can't be null!");
		this.config = config.clone();
		if (dataConverter == null) {
			getProtocolData(device);
		} else {
			onBleInit(this.config);
		}

		deviceSendDataStrategy = new DeviceSendDataStrategy(iSendDataStrategyCb);

	}
	
	/**
	 * Creates a new manager on each call, starts the service with the given config and registers
	 * this delegate for device events.
	 */
	private void onBleInit(BleConfig config) {
		bluetoothDeviceStateManager = new BluetoothDeviceStateManager();
		bluetoothDeviceStateManager.startBleService(config);//初始化蓝牙服务
		bluetoothDeviceStateManager.registerObserver(this);
	}
	

	/**
	 * Cancelling the pending protocol request keeps its callbacks from starting BLE afterwards.
	 * Example: with two delegates open, destroying the first leaves the service running;
	 * destroying the second stops it, if that one has a manager.
	 */
	public void onDestroy() {
		if (protocolSubscription != null) {
			protocolSubscription.unsubscribe();
			protocolSubscription = null;
		}
		delegateSets.remove(this);
		if (delegateSets.isEmpty()&&bluetoothDeviceStateManager!=null) {
			bluetoothDeviceStateManager.stopBleService();
		}
	}

	/**
	 * False until onBleInit has created the manager.
	 */
	public boolean getConnected() {
		return bluetoothDeviceStateManager != null && bluetoothDeviceStateManager.getConnected();
	}

	/**
	 * @param isUpdateView 此方法是用来保证某次控制重新刷新数据到界面的。
	 */
	private void setUpdateViewStatus(boolean isUpdateView) {
		// No-op until a listener is set.
		if (onUpdateBleDataInView != null) {
			onUpdateBleDataInView.setUpdateViewStatus(isUpdateView);
		}
	}
	
	/**
	 * @param map 控制数据集合
	 * @param cb 发送控制命令后的完成状态回调
	 */
	public synchronized void send(Map map,int cmdType, final ICtrlCallback cb) {
		// cb is called without a null check, so callers must pass one.
		if (device == null) {
			cb.onFailed(new Exception("device is null."));
			return;
		}
		if (map == null){
			cb.onFailed(new Exception("map is null."));;
			return;
		}
		// Serializes the map to JSON and continues through the String overload, so no update-view
		// refresh is requested.
		send(GsonUtil.getInstance().toJson(map),cmdType, cb);
	}


	/**
	 * @param json 控制数据
	 * @param cb 发送控制命令后的完成状态回调
	 */
	public synchronized void send(String json, int cmdType,ICtrlCallback cb) {
		// Same as the four-argument overload with isUpdateView false.
		send(json,cmdType,cb, false);
	}

	/**
	 * json数据进行协议解析，再发送命令符
	 * @param json
	 * @param cb
	 * @param isUpdateView 该命令发送后是否需要立即刷新设备上传的数据到界面
	 */
	public synchronized void send(String json, int cmdType, ICtrlCallback cb, boolean isUpdateView) {
		if (device == null) {
			cb.onFailed(new Exception("device is null."));
			return;
		}
		if (TextUtils.isEmpty(json)){
			cb.onFailed(new Exception("json is null."));
			return;
		}
		// Sets the listener flag and schedules it to be cleared after intervalUpdateViewDelay; a
		// later send restarts the timer. Example: sends at 0 s and 3 s clear the flag at 8 s.
		if (isUpdateView) {
			setUpdateViewStatus(true);
			postUpdateViewDelay();
		}
		// The packet holds only JSON here; conversion to bytes is deferred to the private send
		// after the strategy releases it.
		deviceSendDataStrategy.addFilter(new SendPacketData<>(json, cb).setType(cmdType));//设备命令 和 回调封装类初始化
	}

	/**
	 * 输入的是字节行数组或不需要协议解析的json数据，进行数据发送
	 * @param isUpdateView
	 */
	public synchronized <T> void send(int cmdtype, T data, ICtrlCallback cb, boolean isUpdateView) {
		if (device == null) {
			cb.onFailed(new Exception("device is null."));
			return;
		}
		if (isUpdateView) {
			setUpdateViewStatus(true);
			postUpdateViewDelay();
		}
		// Leaves json null and attaches the payload, so the private send transmits it as given
		// without conversion.
		deviceSendDataStrategy.addFilter(new SendPacketData<>(null, cb).setType(cmdtype).setData(data));//设备命令 和 回调封装类初始化
	}


	/**
	 * Runs for each packet the strategy releases. When the manager does not exist yet it logs and
	 * returns without calling the callback. Exceptions thrown by the manager's send are printed
	 * and swallowed, so the callback gets no result in that case either.
	 */
	private void send(final SendPacketData data) {
		if(data != null) {
			String json = data.getJson();
			ICtrlCallback callback = data.getCallback();
			if (device == null) {
				if (callback != null)
					callback.onFailed(new Exception("device is null."));
				return;
			}

			Object obj = data.getData();
			// A raw payload from the generic send is used as is; otherwise the JSON is turned into
			// bytes by the converter, or sent as the string itself when no converter is
			// configured.
			if (null == obj) {
				if (dataConverter != null) {
					obj = dataConverter.convertToBytes(json);
				} else {
					obj = json;
				}
			}

			try {
				if (bluetoothDeviceStateManager == null) {
					Logc.d("Should not control before init completely!");
					return;
				}
				bluetoothDeviceStateManager.send(data.getType(), obj, device.getMacAddress(), new SendListener() {

					@Override
					public void onSendSuccess(final int type, final Object objData) {
						// Posted to the main thread so ICtrlCallback runs there, whatever thread
						// the manager reports from.
						mDelivery.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null)
									callback.onSucess();
								Logc.d("onSendSuccess");
							}
						});

					}

					@Override
					public void onSendFailed(final int type, final Object objData, final Throwable error) {
						mDelivery.post(new Runnable() {
							@Override
							public void run() {
								if (callback != null) {
									// Encoding failures go to onProtocolError; any other error
									// goes to onFailed.
									if (error instanceof EncodeException) {
										callback.onProtocolError(error);
									} else {
										callback.onFailed(error);
									}
								}
								Logc.d("onSendFailed:" + error);
							}
						});

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void postUpdateViewDelay() {
		// Removing first keeps a single pending reset, so the delay counts from the latest send.
		mDelivery.removeCallbacks(updateViewFlagRunnable);
		mDelivery.postDelayed(updateViewFlagRunnable, intervalUpdateViewDelay);
	}

	private Runnable updateViewFlagRunnable = new Runnable() {
		@Override
		public void run() {
			setUpdateViewStatus(false);
		}
	};

	/**
	 * 1、获取xml协议版本;
	 * 2、从服务器获取xml协议文件;
	 * @param device
     */
	private void getProtocolData(DeviceBean device) {
		// The locally stored protocol version is sent to the server as protocolDate.
		String protocolDate = ProtocolManager.getInstance().getLocalProtocolVersion(AppDelegate.getAppContext(), device);
		// The subscription is kept so onDestroy can cancel it.
		protocolSubscription = DeviceApi.getApi().getProtocolListByProductId(String.valueOf(device.getProductId()), protocolDate, 0).
				subscribe(new Action1<String>() {
					@Override
					public void call(String protocol){
						onProtocolResult(protocol);
					}
					public void onProtocolResult(String protocol) {
						// A null response ends here without any error report to the listener.
						if (protocol != null) {
							//更新xml协议
							ProtocolDataModel protocolDataModel = ProtocolManager.getInstance().saveProtocol(AppDelegate.getAppContext(), protocol);
							// A null model from saveProtocol and a model with an empty list both
							// report "no xml protocol!" and leave BLE uninitialized.
							if (protocolDataModel == null) {
								if (onUpdateBleDataInView != null) {
									onUpdateBleDataInView.updateDeviceError("no xml protocol!");
								}
								return;
							}

							List<ProtocolBean> data;
							data = protocolDataModel.getList();
							if (data != null && data.size() > 0) {
								//需要拼接协议文件 配置，转换数据所需的实体
								config.setDataVersion(data.get(0).getProductVersion());
								onBleInit(config);
							} else {
								if (onUpdateBleDataInView != null) {
									onUpdateBleDataInView.updateDeviceError("no xml protocol!");
								}
								return;
							}
						}
						return;
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						onProtocolError(throwable);
					}
					
					// Any request error leaves BLE uninitialized; the listener, if set, gets a
					// generic error text.
					public void onProtocolError(Throwable arg0) {
						if (onUpdateBleDataInView != null) {
							onUpdateBleDataInView.updateDeviceError("error on get xml protocol!");
						}
					}
				});
	}







	/**
	 * 监听设备状态回调
	 */
	@Override
	public void onDeviceOnlineListener(boolean isOnline, String mac) {
		// The MAC comparison ignores case; events with an empty MAC or for another device are
		// dropped.
		if (!TextUtils.isEmpty(mac)&&device.getMacAddress().equalsIgnoreCase(mac)) {
			String status = isOnline?"] 设备在线":"]sheb离线";
			Logc.e("["+mac + status);
			if (isOnline && onUpdateBleDataInView != null) {
				onUpdateBleDataInView.updateDeviceStatus(BleStatusEnum.ONLINE);
			} else if (onUpdateBleDataInView != null) {
				onUpdateBleDataInView.updateDeviceStatus(BleStatusEnum.OFFLINE);
			}
		}
	}

	@Override
	public void onDeviceReconnect(String mac) {
		// Same MAC filter as onDeviceOnlineListener; RECONNECT is reported only when a listener is
		// set.
		if (!TextUtils.isEmpty(mac)&&device.getMacAddress().equalsIgnoreCase(mac) && onUpdateBleDataInView != null) {
			Logc.e("["+mac+":重连]");
			onUpdateBleDataInView.updateDeviceStatus(BleStatusEnum.RECONNECT);
		}
	}

	@Override
	public String getTargetDeviceMacAddress() {
		// Null before onCreate has stored a device.
		return device == null ? null : device.getMacAddress();
	}



	@Override
	public void onReceive(int type, byte[] data, String json) {
		// Non-empty JSON wins over raw bytes, and the bytes are cloned so the listener gets its
		// own copy. When both are empty or null, nothing is forwarded.
		if (onUpdateBleDataInView != null) {
			if(!TextUtils.isEmpty(json)){
				onUpdateBleDataInView.updateJson(type,json);
			}else if(data != null){
				onUpdateBleDataInView.updateData(type,data.clone());
			}

		}
	}

	/**
	 * 获取系统上报后的错误信息
	 */
	@Override
	public void onDeviceError(String error) {
		// Forwarded only when a listener is set; otherwise the error is dropped.
		if (onUpdateBleDataInView != null) {
			onUpdateBleDataInView.updateDeviceError(error);
		}
	}

	/**
	 * 设备节点准备完成状态返回
	 */
	@Override
	public void onDeviceReady(String macAddress) {
		if (onUpdateBleDataInView != null) {
			onUpdateBleDataInView.updateDeviceReady(macAddress);
		}
	}


	@Override
	public void onPower(int power) {
		// The power value is forwarded unchanged.
		if (onUpdateBleDataInView != null) {
			onUpdateBleDataInView.updateDevicePower(power);
		}
	}

	/**
	 * May be set before or after onCreate; events and protocol errors that arrive while it is null
	 * are dropped.
	 */
	public void setOnUpdateBleDataInView(OnUpdateBleDataInView onUpdateBleDataInView) {
		this.onUpdateBleDataInView = onUpdateBleDataInView;
	}
}
