/*
 * Builds a table of estimated remaining battery times for usage cases such as standby, Wi-Fi
 * standby, GPS, audio, video, 2G and 3G, kept in detailItems under small integer keys. On first
 * use the singleton reads per-component power values from the platform's internal PowerProfile
 * class into powerMap, fills the table through updateData, and then starts listening for
 * signal-strength and Bluetooth changes. Each item gets its hours and minutes from a
 * BatteryCalculator built over powerMap with a case-specific PowerProfile and the latest signal
 * and Bluetooth values. After both a signal and a Bluetooth reading have arrived, each further
 * change queues a full rebuild.
 */
package com.garletia.battery;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.garletia.zzzz.ApplicationLike;
import com.garletia.zzzz.R;
import com.garletia.lockscreen.thread.ThreadUtils;
import com.garletia.lockscreen.device.ResourceUtil;

import java.lang.reflect.Field;
import java.util.HashMap;

public class BatteryDetailManager {

    /**
     * Only assigned in getInstance, on the first call.
     */
    private static BatteryDetailManager instance;
    private Context context = ApplicationLike.getInstance()
            .getApplicationContext();
    /**
     * Keys: 1 standby, 2 Wi-Fi standby, 3 video, 4 audio, 5 GPS, 6 2G, 7 3G; keys 6 and 7 exist
     * only if simReady was true during the last updateData. The array is cleared and refilled in
     * place on each rebuild, so a holder of this reference sees the new items.
     */
    public SparseArray<BatteryDetailItemBean> detailItems = null;
    /**
     * Maps power-profile key strings to average-power values; CPU speed steps are stored under the
     * key with the step index appended.
     */
    private HashMap<String, Double> powerMap;

    private TelephonyManager telephonyManager;
    /**
     * -1 means no reading yet; the listeners hold back rebuilds until both this and bluetoothState
     * have been set.
     */
    private int signalStrength = -1;
    private int bluetoothState = -1;
    /**
     * Starts true and is cleared only in registerListeners; updateData adds the 2G and 3G items
     * only while it is true.
     */
    private boolean simReady = true;

    /**
     * powerMap must be loaded before updateData computes times from it. registerListeners runs
     * last, so the first table is built with signalStrength and bluetoothState at -1 and simReady
     * still true.
     */
    private BatteryDetailManager() {
        this.detailItems = new SparseArray<BatteryDetailItemBean>();
        loadPowerProfile();
        updateData();
        registerListeners();
    }

    /**
     * Reflectively creates the internal PowerProfile and walks its String constants whose names
     * start with POWER, reading each constant's value as a profile key. Each key's average power
     * is fetched through BatteryUtils and stored in powerMap; if the class cannot be reached the
     * map stays empty, and exceptions are only printed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void loadPowerProfile() {

        int speedSteps = 0;
        Object powerProfile = null;
        double ampValue = 0;
        powerMap = new HashMap<String, Double>();

        try {
            final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";
            Class powerProfileClass = Class.forName(POWER_PROFILE_CLASS);
            powerProfile = powerProfileClass.getConstructor(Context.class)
                    .newInstance(context);
            String fieldName;

            Field[] fields = powerProfileClass.getDeclaredFields();

            for (Field field : fields) {
                // 25 = public static final
                if (field.getModifiers() == 25) {
                    fieldName = field.getName();
                    if (fieldName.startsWith("POWER") && powerProfile != null) {
                        try {
                            // The field is static, so the object passed to get is ignored and the
                            // constant's own value is returned.
                            String value = (String) field
                                    .get(fieldName);

                            // cpu.speeds has one value per CPU speed step, so it is stored as
                            // cpu.speeds0, cpu.speeds1 and so on; with 3 steps the loop fills
                            // three entries.
                            if ("cpu.speeds".equals(value)) {
                                speedSteps = 0;

                                // 获取CPU档位
                                try {
                                    speedSteps = BatteryUtils.getNumSpeedSteps(context);
                                } catch (Exception e) {
                                    speedSteps = 1;
                                }
                                for (int i = 0; i < speedSteps; i++) {
                                    powerMap.put(
                                            value + i,
                                            BatteryUtils
                                                    .getTypeBatteryUsageValue(
                                                            context,
                                                            value, i));
                                }

                            } else {
                                // A failed lookup inside getTypeBatteryUsageValue returns 0, so
                                // the key is still stored, with value 0.
                                ampValue = BatteryUtils
                                        .getTypeBatteryUsageValue(context,
                                                value);
                                powerMap.put(value, ampValue);
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodError e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses a PowerProfile by bean.type and asks the calculator for the remaining time as hour
     * and minute strings. A type with no case here, such as 15, leaves the bean's hours and
     * minutes untouched.
     */
    private void computeAvailableTime(BatteryDetailItemBean bean) {
        BatteryCalculator calculator = null;
        switch (bean.type) {
            case 10: //待机
                calculator = new BatteryCalculator(context, powerMap, new PowerProfile(1, 1, 2, 1, 1, 4, 1));
                break;
            case 11: //wifi
                calculator = new BatteryCalculator(context, powerMap, new PowerProfile(2, 2, 2, 0, 1, 4, 1));
                break;
            case 12: //gps
                calculator = new BatteryCalculator(context, powerMap, new PowerProfile(3, 0, 2, 1, 0, 4, 1));
                break;
            case 13: //音频
                calculator = new BatteryCalculator(context, powerMap, new PowerProfile(4, 1, 2, 1, 1, 4, 1));
                break;
            case 14: //视频
                calculator = new BatteryCalculator(context, powerMap, new PowerProfile(5, 0, 2, 1, 1, 4, 1));
                break;
            case 16: //2G
                calculator = new BatteryCalculator(context, powerMap, new PowerProfile(7, 1, 2, 1, 1, 0, 1));
                break;
            case 17: //3G
                calculator = new BatteryCalculator(context, powerMap, new PowerProfile(8, 0, 2, 1, 1, 2, 1));
                break;
            case 18: //Wifi待机
                calculator = new BatteryCalculator(context, powerMap, new PowerProfile(9, 0, 2, 1, 1, 4, 3));
        }
        if (calculator != null) {
            String[] time = calculator.getAvaiableTimeInHH(signalStrength,
                    bluetoothState);
            // A one-element result is treated as no estimate and leaves hours and minutes at their
            // defaults; otherwise the first two entries are parsed as integers.
            if (time.length != 1) {
                bean.hours = Integer.valueOf(time[0]);
                bean.minutes = Integer.valueOf(time[1]);
            }
        }
    }

    /**
     * The SIM state is read once; when it is absent or unknown no signal listener is registered,
     * so signalStrength stays -1 and Bluetooth broadcasts never trigger a rebuild either.
     */
    private void registerListeners() {
        this.telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT
                || telephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
            simReady = false;
        }
        if (simReady) {
            telephonyManager.listen(phoneListener,
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }

        // Adapter on/off changes and connection changes both feed bluetoothState.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(bluetoothReceiver, intentFilter);
    }

    PhoneStateListener phoneListener = new PhoneStateListener() {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Stores the value from getGsmSignalStrength and queues a rebuild only once a
            // Bluetooth value has also arrived.
            BatteryDetailManager.this.signalStrength = signalStrength
                    .getGsmSignalStrength();
            if (bluetoothState != -1) {
                ThreadUtils.scheduleInQueue(new Runnable() {

                    @Override
                    public void run() {
                        updateData();
                    }
                });
            }

        }
    };

    BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Both actions write into the same bluetoothState field, so it holds whichever adapter
            // or connection state came last; a missing extra reads as STATE_DISCONNECTED.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                bluetoothState = intent
                        .getIntExtra(
                                BluetoothAdapter.EXTRA_STATE,
                                BluetoothAdapter.STATE_DISCONNECTED);
                if (BatteryDetailManager.this.signalStrength != -1) {
                    ThreadUtils.scheduleInQueue(new Runnable() {

                        @Override
                        public void run() {
                            updateData();
                        }
                    });
                }
            } else if (action.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                bluetoothState = intent
                        .getIntExtra(
                                BluetoothAdapter.EXTRA_CONNECTION_STATE,
                                BluetoothAdapter.STATE_DISCONNECTED);
                if (BatteryDetailManager.this.signalStrength != -1) {
                    ThreadUtils.scheduleInQueue(new Runnable() {

                        @Override
                        public void run() {
                            updateData();
                        }
                    });
                }
            }
        }
    };

    /**
     * The first call runs the whole constructor setup: profile load, first table build and
     * listener registration.
     */
    public static BatteryDetailManager getInstance() {
        if (instance == null) {
            instance = new BatteryDetailManager();
        }
        return instance;
    }

    /**
     * Key 1 holds the standby item, type 10.
     */
    public BatteryDetailItemBean getStandbyBean() {
        return detailItems.get(1);
    }


    public BatteryDetailItemBean getVideoBean() {
        return detailItems.get(3);
    }


    /**
     * Key 2 holds the Wi-Fi standby item, type 18, not the plain Wi-Fi type 11.
     */
    public BatteryDetailItemBean getWifiBean() {
        return detailItems.get(2);
    }

    /**
     * Rebuilds every item from scratch; the keys are fixed slots that do not follow the type
     * numbers, e.g. GPS type 12 goes to key 5 and audio type 13 to key 4.
     */
    public void updateData() {

        //添加各个指标的名字，类型，和时间等信息
        detailItems.clear();
        BatteryDetailItemBean data = new BatteryDetailItemBean();
        data.type = 10;
        data.name = ResourceUtil.getString(R.string.page_charge_left_time_standby);   //设置名字
        data.iconId = R.drawable.ico_charge_page_standby;    //设置图标资源ID
        computeAvailableTime(data);
        detailItems.put(1, data);

        data = new BatteryDetailItemBean();
        data.type = 18;
        data.name = ResourceUtil.getString(R.string.page_charge_left_time_wifi);
        data.iconId = R.drawable.ico_charge_page_wifi;
        computeAvailableTime(data);
        detailItems.put(2, data);

        // GPS, audio, 2G and 3G items get literal names and no icon, unlike the three items
        // returned by the getters.
        data = new BatteryDetailItemBean();
        data.type = 12;
        data.name = "gps";
        computeAvailableTime(data);
        detailItems.put(5, data);

        data = new BatteryDetailItemBean();
        data.type = 13;
        data.name = "audio";
        computeAvailableTime(data);
        detailItems.put(4, data);

        data = new BatteryDetailItemBean();
        data.type = 14;
        data.name = ResourceUtil.getString(R.string.page_charge_left_time_video);
        data.iconId = R.drawable.ico_charge_page_video;
        computeAvailableTime(data);
        detailItems.put(3, data);

        // Cellular items are added only when a SIM was found.
        if (simReady) {
            data = new BatteryDetailItemBean();
            data.type = 16;
            data.name = "2g";
            computeAvailableTime(data);
            detailItems.put(6, data);

            data = new BatteryDetailItemBean();
            data.type = 17;
            data.name = "3g";
            computeAvailableTime(data);
            detailItems.put(7, data);
        }
    }
}
