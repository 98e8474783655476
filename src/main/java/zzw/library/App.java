/*
 * Sets up process-wide services at startup and owns the single BLE connection and the data
 * arriving on it. onCreate registers the MultiLanguageUtils activity callbacks and the font in
 * every process, but starts Bugly, the X5 web core, ARouter and FastBle only in the app's main
 * process, found by matching this pid against the running processes. connect drives the link: on
 * success it stores the device, its MAC and a UUID set chosen from its name in preferences, then
 * one second later deviceNotify subscribes using those stored UUIDs. Incoming notifications are
 * parsed into DeviceBean and announced as BleEvent posts on EventBus, while failures and
 * unexpected drops schedule a new connect through the shared handler.
 */
package zzw.library;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.alibaba.android.arouter.launcher.ARouter;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.tencent.bugly.Bugly;
import com.tencent.smtt.sdk.QbSdk;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

import zzw.library.bean.BleEvent;
import zzw.library.bean.DeviceBean;
import zzw.library.constant.VariableName;
import zzw.library.data.AppComponent;
import zzw.library.data.DaggerAppComponent;
import zzw.library.http.AppModule;
import zzw.library.util.AES;
import zzw.library.util.BleUtils;
import zzw.library.util.L;
import zzw.library.util.MultiLanguageUtils;
import zzw.library.util.PreferenceUtils;
import zzw.library.util.Utils;

public class App extends MultiDexApplication {

    /**
     * Built in attachBaseContext, which runs before onCreate, so it is set in every process before
     * any component starts; it is read through app().
     */
    public static AppComponent mAppComponent;
    /**
     * Created in onCreate on the main thread, so posted tasks run on the main looper; it exists
     * only in the main process, where connect and its retries rely on it.
     */
    public static Handler handler;
    /**
     * Set only in the main process; onConnectSuccess calls deviceNotify through it, and
     * getAppInstance returns null in any other process.
     */
    public static App instance;

    public static Bitmap bitmap;

    /**
     * Hex text of the frame being assembled from FFE0 notifications; a chunk starting with aa
     * replaces it once the previous contents are decoded, and any other chunk is appended.
     */
    String totalData = "";

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered before the process check, so it runs in every process of the app.
        registerActivityLifecycleCallbacks(MultiLanguageUtils.callbacks);

        // If no running process matches this pid the name is empty, so the process counts as not
        // main and the block below is skipped.
        isMainProcess = getApplicationContext().getPackageName().equals(getCurrentProcessName());

        initTypeface();

        if (isMainProcess) {
            Bugly.init(this.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);


            Utils.init(this);
            handler = new Handler();
            instance = this;

            if (isMainProcess) {
                initX5();
                ARouter.openLog();     // 打印日志
                ARouter.openDebug();   // 开启调试模式
                ARouter.init(this);      // 初始化路由
            }

            initBle();
        }
    }

    public void initBle() {
        BleManager.getInstance().init(this);
        // FastBle retries a failed connect once after 5000 ms, a connect attempt times out after
        // 20000 ms, and other operations such as notify setup time out after 5000 ms.
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);

        // Scans stop after 5000 ms.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(5000)
                .build();
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * 替换系统字体
     */
    private void initTypeface() {
        /**Assets目录下的字体路径*/
        Typeface mTypeface = Typeface.createFromAsset(getAssets(),"fonts/pingfang_medium.ttf");
        try {
            // Overwrites the static MONOSPACE field by reflection, so views that ask for the
            // monospace family get the bundled font; if the field is missing or not writable the
            // error is only printed and the system font stays.
            Field field = Typeface.class.getDeclaredField("MONOSPACE");
            field.setAccessible(true);
            field.set(null, mTypeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to false and is assigned in onCreate before any read.
     */
    private boolean isMainProcess;

    public void initX5() {
        // Only logs whether the X5 core was loaded; the core-ready callback does nothing.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5Core) {
                //x5内核初始化完成的回调
                Log.d("app", " onViewInitFinished is " + isX5Core);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * 依赖注入组件
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //Dagger2初始化
        mAppComponent = DaggerAppComponent.builder().appModule(new AppModule(base)).build();
    }

    public static AppComponent app() {
        return mAppComponent;
    }

    public static Application getAppInstance() {
        return instance;
    }


    /**
     * Walks the running processes and returns the name of the one whose pid equals this process's
     * pid, or an empty string if none matches.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService
                (Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    public void connect(BleDevice bleDevice) {
        // Each callback reports the state on EventBus as a BleEvent; failures and drops the app
        // did not start reconnect to the same device through the handler.
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                L.v("run onStartConnect()");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                EventBus.getDefault().post(new BleEvent(false, VariableName.CONNECT_FAILED));
                L.v("连接失败，尝试重新连接。。。");
                // Each failure posts another attempt 1500 ms later, and that attempt can fail and
                // schedule again in turn.
                handler.postDelayed(
                        () -> connect(bleDevice),
                        1500
                );
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Stored before deviceNotify runs, since it reads the device from DeviceBean.
                DeviceBean.getInstance().bleDevice =bleDevice;
                PreferenceUtils.putString("MAC", bleDevice.getMac());
                PreferenceUtils.putString("DEVICE_NAME", bleDevice.getName());

                // Names containing an underscore get the 3000-series UUID set and all others the
                // FFE0 set; deviceNotify and the frame parser both read these keys, so they must
                // be written before the delayed notify below.
                if(bleDevice.getName().contains("_")){
                    PreferenceUtils.putString("CONNECTED_SERVICE_UUID", "00003000-0606-0505-0404-030302020101");
                    PreferenceUtils.putString("CONNECTED_WRITE_UUID", "00003001-0606-0505-0404-030302020101");
                    PreferenceUtils.putString("CONNECTED_READ_UUID", "00003002-0606-0505-0404-030302020101");
                }else{
                    PreferenceUtils.putString("CONNECTED_SERVICE_UUID", "0000FFE0-0000-1000-8000-00805F9B34FB");
                    PreferenceUtils.putString("CONNECTED_WRITE_UUID","0000FFE2-0000-1000-8000-00805F9B34FB");
                    PreferenceUtils.putString("CONNECTED_READ_UUID",  "0000FFE1-0000-1000-8000-00805F9B34FB");
                }

                // Runs after the underscore check, so a name starting with SF gets the FFE0 set
                // even if it contains an underscore; for example SF_01 ends with FFE0.
                if(bleDevice.getName().startsWith("SF")){
                    PreferenceUtils.putString("CONNECTED_SERVICE_UUID", "0000FFE0-0000-1000-8000-00805F9B34FB");
                    PreferenceUtils.putString("CONNECTED_WRITE_UUID","0000FFE2-0000-1000-8000-00805F9B34FB");
                    PreferenceUtils.putString("CONNECTED_READ_UUID",  "0000FFE1-0000-1000-8000-00805F9B34FB");
                }

                // Only names longer than six characters update DEVICE_VERSION, e.g. YZM_1234 gives
                // 1 and ABCDEFG gives 2; shorter names keep whatever value was stored before.
                if(!TextUtils.isEmpty(bleDevice.getName())){
                    if(bleDevice.getName().length()>6){
                        if(bleDevice.getName().contains("YZM_")){
                            PreferenceUtils.putString("DEVICE_VERSION","1");
                        }else{
                            PreferenceUtils.putString("DEVICE_VERSION","2");
                        }
                    }
                }

                // Notify is set up one second later, while the success event below is posted at
                // once, so listeners may see the connection before any data flows.
                handler.postDelayed(
                        () -> instance.deviceNotify(),
                        1000
                );

                EventBus.getDefault().post(new BleEvent(true, VariableName.CONNECT_SUCCESS));
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // A disconnect the app asked for only reports CONNECT_MANUAL_DISCONNECT; any other
                // drop also reconnects after 2000 ms.
                if (isActiveDisConnected) {
                    EventBus.getDefault().post(new BleEvent(false, VariableName.CONNECT_MANUAL_DISCONNECT));
                    L.v("蓝牙连接手动断开");
                } else {
                    EventBus.getDefault().post(new BleEvent(false, VariableName.CONNECT_AUTO_DISCONNECT));
                    L.v("蓝牙连接自动断开，尝试重新连接。。。");
                    handler.postDelayed(
                            () -> connect(bleDevice),
                            2000
                    );
                }
            }
        });
    }

    /**
     * Subscribes to the read characteristic stored by onConnectSuccess on the device kept in
     * DeviceBean, so it must run after a successful connect. The stored service UUID picks the
     * data path: for FFE0 chunks are reassembled and decrypted, for others each bb notification is
     * parsed alone.
     */
    public void deviceNotify() {
        BleManager.getInstance().notify(
                DeviceBean.getInstance().bleDevice,
                PreferenceUtils.getString("CONNECTED_SERVICE_UUID"),
                PreferenceUtils.getString("CONNECTED_READ_UUID"), new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        L.v("onNotifySuccess");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        String value = HexUtil.formatHexString(data);
                        // FFE0 frames can span several notifications: a chunk whose first byte is
                        // 0xAA starts a frame, and the previous frame is decoded only when the
                        // next one starts, so the latest frame waits in totalData until then.
                        if("0000FFE0-0000-1000-8000-00805F9B34FB".equals(PreferenceUtils.getString("CONNECTED_SERVICE_UUID"))){
                            // 以aa开头的是新的一帧，先处理之前拼接好的完整数据
                            if(value.startsWith("aa")){
                                if(!TextUtils.isEmpty(totalData)){
                                    byte[] bytes = BleUtils.toByteArray(totalData);
                                    // The third byte holds the frame size and subtracting 5 gives
                                    // the payload length; fewer than three bytes yields -1, which
                                    // the check below skips. Example: byte 2 = 0x15 (21) gives 16
                                    // payload bytes, copied from offset 3 when the frame has at
                                    // least 19 bytes.
                                    int frameLength = bytes.length > 2 ? (bytes[2]&0xFF) - 5 : -1;

                                    // If the stated size exceeds what arrived, e.g. 10 bytes with
                                    // 0x20 in byte 2, the payload becomes 10 - 5 = 5 bytes.
                                    if(bytes.length < frameLength){
                                        frameLength = bytes.length - 5;
                                    }

                                    if(frameLength >= 0 && 3 + frameLength <= bytes.length){
                                        byte[] newBytes = new byte[frameLength];
                                        System.arraycopy(bytes, 3, newBytes, 0, newBytes.length);
                                        // The payload goes to AES.Decrypt as hex text, and the
                                        // decrypted string is what DeviceBean.parse reads.
                                        String encryptionData = HexUtil.formatHexString(newBytes);

                                        String decryptionData = "";
                                        // If decryption throws, nothing is parsed or posted.
                                        try {
                                            decryptionData = AES.Decrypt(encryptionData, "AES_KEY_16_BYTES");
                                            DeviceBean.getInstance().parse(decryptionData);

                                            BleEvent bleEvent = new BleEvent(true, VariableName.CONNECT_SUCCESS);
                                            // Marks this event as following a parse into
                                            // DeviceBean, unlike the plain success event posted
                                            // from onConnectSuccess.
                                            bleEvent.hasData = true;

                                            EventBus.getDefault().post(bleEvent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Starts the new frame with this chunk after the old one has been
                                // handled.
                                totalData = HexUtil.formatHexString(data);
                            }else{
                                totalData = totalData + HexUtil.formatHexString(data);
                            }
                        }else{
                            // Other services send each record in one notification starting with
                            // 0xBB, parsed straight from bytes with no decryption; any other
                            // notification is ignored.
                            if(value.startsWith("bb")) {
                                byte[] bytes = BleUtils.toByteArray(value);
                                DeviceBean.getInstance().parse(bytes);
                                BleEvent bleEvent = new BleEvent(true, VariableName.CONNECT_SUCCESS);
                                bleEvent.hasData = true;
                                EventBus.getDefault().post(bleEvent);
                            }
                        }
                    }
                });
    }
}
