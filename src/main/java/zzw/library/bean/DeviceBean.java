/*
 * Holds the single shared snapshot of a device's reported state and fills it from two wire
 * formats. parse(String) turns hex text into bytes, skips the first byte, then walks
 * length-prefixed records. It hands each record, tag byte first, to setValue, which writes the
 * fields that tag carries. parse(byte[]) handles a second framing in which byte 2 must be 0x31 and
 * byte 3 picks which heat, pressure, Wi-Fi or model fields to read at fixed offsets. Both paths
 * overwrite fields in place on the object from getInstance(), so the latest record for a field
 * wins and untouched fields keep their defaults.
 */
package zzw.library.bean;

import android.text.TextUtils;
import android.util.Log;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.utils.HexUtil;

import zzw.library.util.BleUtils;

/**
 * Callers read and write the public fields directly; there are no accessors, and every parse
 * method changes this one object instead of returning values.
 */
public class DeviceBean {
    /**
     * Set once inside getInstance under the class lock; volatile so a thread that sees it non-null
     * also sees the fully built object.
     */
    private static volatile DeviceBean deviceBean = null;
    /**
     * Neither parse method touches this, so it keeps whatever a caller assigns; toString prints
     * it.
     */
    public BleDevice bleDevice;
    /**
     * Filled by record tag 0x12 with hex text, like the other text fields below.
     */
    public String time;
    /**
     * The six left/right vital values come from tag 0x2b; tag 0x20 writes only the heart beat and
     * breath values of each side, and whichever record arrives last wins.
     */
    public int lHeartBeat;
    public int lBreathFreq;
    public int lSnoreSign;
    public int rHeartBeat;
    public int rBreathFreq;
    public int rSnoreSign;
    /**
     * Set by tag 0x01 from the record's second byte, read unsigned (0..255).
     */
    public int unit;
    /**
     * This and the other text fields filled by tags 0x02, 0x03 and 0x10 to 0x15 hold
     * HexUtil.formatHexString of the whole record, tag byte included, not decoded characters.
     */
    public String deviceName;    //设备名称
    public String mac;          //mac地址
    public int deviceType;      //设备类型        00床铺类型,01椅子类型
    /**
     * heartRate, breathRate and forceState arrive together in one tag 0x05 record, bytes 1 to 3.
     */
    public int heartRate;       //心跳
    public int breathRate;      //呼吸频率
    public int forceState;      //数据持续0.5s不变，则表示空床
    public int oneLevel;        //1号床位档位
    public int twoLevel;        //2号床位档位
    public int threeLevel;      //3号床位档位
    public int temperature;     //设备温度
    public int temperatureNow;     //设备温度 byte
    public int charge;          //是否充电状态
    public int setting;        //设置状态
    public String wifiName;      //wifi账户名
    public String wifiPw;        //wifi密码
    public String userNumber;    //用户序号
    public String deviceVersion; //设备版本
    public String bleVersion;     //蓝牙版本
    /**
     * Written both by setValue tag 0x16 and by parse(byte[]) type 0x01 from frame byte 4.
     */
    public int heat;              //发热状态
    /**
     * All four come from tag 0x17; the two pillow values are also written by parse(byte[]) type
     * 0x01 (bytes 5 and 6), the two leg values by type 0x06 (bytes 4 and 5).
     */
    public int leftPressure;            //左侧枕头压力传感器
    public int rightPressure;            //右侧枕头压力传感器
    public int leftWaistPressure;            //左侧腿部压力传感器  0
    public int rightWaistPressure;            //右侧腿部压力传感器
    public int leftHeaderHeight;    //左侧头部高度
    public int leftBottomHeight;    //左侧尾部高度
    public int rightHeaderHeight;    //右侧头部高度
    public int rightBottomHeight;   //右侧尾部高度
    public int heightHeaderMultiple; //头部高度系数
    public int heightBottomMultiple; //尾部高度系数
    /**
     * Set by tag 0x19 and by parse(byte[]) type 0x05 from frame byte 8.
     */
    public int model;                    //网络下载状态
    /**
     * The three reinflation fields come from tag 0x1a bytes 1 to 3.
     */
    public int reinflationHour; //补气时间设置
    public int reinflationMinute;//补气时间设置
    public int reinflationWeek; //补气时间设置

    /**
     * One 9-byte tag 0x1c record carries the left block in bytes 1 to 4 and the right block in
     * bytes 5 to 8.
     */
    public int leftawakenHour; //左侧唤醒时间设置
    public int leftawakenMinute; //左侧唤醒时间设置
    public int leftawakenWeek; //左侧唤醒时间设置
    public int leftawakenLevel; //左侧唤醒时间设置

    public int rightawakenHour; //右侧唤醒时间设置
    public int rightawakenMinute; //右侧唤醒时间设置
    public int rightawakenWeek; //右侧唤醒时间设置
    public int rightawakenLevel; //右侧唤醒时间设置

    /**
     * shakeTime and shakeInterval come from tag 0x1d bytes 1 and 2.
     */
    public int shakeTime;        //震动档位
    public int shakeInterval;   //震动间隔时间

    public int leftSnoreHeight;    //左侧打鼾检测灵敏度档位
    public int leftSnoreLevel;     //左侧打鼾阀值档位设置
    /**
     * Big-endian 16-bit value from tag 0x1e bytes 3 and 4: bytes 0x01, 0x2C give 1 * 256 + 44 =
     * 300.
     */
    public int leftSnoreTime;     //左侧打鼾解除放气设置时间
    /**
     * Stays "0000" until a 0x1e record arrives; then built from each time byte's decimal text
     * passed through BleUtils.buTwo, high byte first.
     */
    public String leftSnoreTimeStr = "0000";
    public int rightSnoreHeight;    //右侧打鼾检测灵敏度档位
    public int rightSnoreLevel;     //右侧打鼾阀值档位设置
    public int rightSnoreTime;     //右侧打鼾解除放气设置时间
    public String rightSnoreTimeStr ="0000";
    /**
     * Written by tag 0x22 and by parse(byte[]) type 0x01 from frame byte 11.
     */
    public int wifiState;            //wifi链接状态
    /**
     * The four current pressures come from tag 0x23; parse(byte[]) type 0x01 also writes the
     * pillow pair (bytes 9 and 10) and type 0x06 the leg pair (bytes 8 and 9).
     */
    public int leftNowPressure;            //左侧枕头压力传感器
    public int rightNowPressure;            //右侧枕头压力传感器
    public int leftWaistNowPressure;            //左侧腿部压力传感器
    public int rightWaistNowPressure;            //右侧腿部压力传感器

    /**
     * The three states come from tag 0x24 bytes 1 to 3.
     */
    public int oneState;            //1号床位连接状态
    public int twoState;            //2号床位连接状态
    public int threeState;          //3号床位连接状态

    /**
     * Level and direction come from tag 0x25 bytes 1 and 2.
     */
    public int curtainLevel;        //窗帘档位
    public int curtainDirection;    //窗帘开关方向
    /**
     * Tag 0x26 fills this index and the four curtain timing fields below from bytes 1 to 5.
     */
    public int timingIndex;
    public int curtainHour;
    public int curtainMinute;
    public int curtainWeek;
    public int curtainAction;

    /**
     * All sixteen bed fields come from one 21-byte tag 0x27 record: bed one in bytes 1 to 10, bed
     * two in bytes 11 to 20, same layout, with the two Timer fields of each bed read as big-endian
     * 16-bit pairs.
     */
    public int oneStartHourOrder;           //一号床位'开始工作时间' 小时
    public int oneStartMinuteOrder;         //一号床位'开始工作时间' 分钟
    public int oneStartTimerOrder;          //一号床位 工作时长
    public int oneStartWeekOrder;           //一号床位 周次
    public int oneStartTemperatureOrder;    //一号床位 设置工作温度
    public int oneStartTimer;               //一号床位 记时
    public int oneStartTemperature;         //一号床位 工作温度
    public int oneNowTemperature;           //一号床位 当前温度
    public int twoStartHourOrder;           //二号床位'开始工作时间' 小时
    public int twoStartMinuteOrder;         //二号床位'开始工作时间' 分钟
    public int twoStartTimerOrder;          //二号床位 工作时长
    public int twoStartWeekOrder;           //二号床位 周次
    public int twoStartTemperatureOrder;    //二号床位 设置工作温度
    public int twoStartTimer;               //二号床位 记时
    public int twoStartTemperature;         //二号床位 工作温度
    public int twoNowTemperature;           //二号床位 当前温度
    /**
     * Tag 0x33 fills the eight bulb fields from bytes 1 to 8, state then mode for each bulb,
     * without masking, so a byte of 0xFF is stored as -1.
     */
    public int bulbState1;
    public int bulbMode1;
    public int bulbState2;
    public int bulbMode2;
    public int bulbState3;
    public int bulbMode3;
    public int bulbState4;
    public int bulbMode4;
    public int secondMoving;
    public int minuteMoving;
    public int oneMoving;
    public int twoMoving;
    public int threeMoving;
    public int snore;

    /**
     * Slot fields 0 to 7 are filled together by tag 0x2e through parsePartsValue; suffix n is slot
     * n of the record.
     */
    public int devicePartLineState0;
    public int devicePartLineState1;
    public int devicePartLineState2;
    public int devicePartLineState3;
    public int devicePartLineState4;
    public int devicePartLineState5;
    public int devicePartLineState6;
    public int devicePartLineState7;

    public int devicePartType0;
    public int devicePartType1;
    public int devicePartType2;
    public int devicePartType3;
    public int devicePartType4;
    public int devicePartType5;
    public int devicePartType6;
    public int devicePartType7;

    /**
     * Empty until a 0x2e record is parsed; afterwards each holds 12 raw bytes decoded as text,
     * with no trimming of padding.
     */
    public String devicePartName0 = "";
    public String devicePartName1 = "";
    public String devicePartName2 = "";
    public String devicePartName3 = "";
    public String devicePartName4 = "";
    public String devicePartName5 = "";
    public String devicePartName6 = "";
    public String devicePartName7 = "";


    /**
     * Private so getInstance is the only way to get an object.
     */
    private DeviceBean() {

    }

    /**
     * Double-checked locking: the outer test skips the lock once the object exists, and the inner
     * test stops two threads that both saw null from each building one.
     */
    public static DeviceBean getInstance() {
        if (deviceBean == null) {
            synchronized (DeviceBean.class) {
                if (deviceBean == null) {
                    deviceBean = new DeviceBean();
                }
            }
        }
        return deviceBean;
    }

    /**
     * Applies every complete record in a hex string. For "FF03010A" the bytes are FF 03 01 0A:
     * index 1 reads length 3, end is 3, payload 01 0A goes to setValue and sets unit to 10, then
     * index 4 ends the loop.
     */
    public void parse(String string){
        if (TextUtils.isEmpty(string)) {
            return;
        }
        // Byte 0 is never read as a length, so it is passed over.
        int index =  1;
        // toByteArray throws on empty input, which the check above has already returned on.
        byte mBytes[] = toByteArray(string);
        int length;     //长度
        while (index < mBytes.length){
            length = mBytes[index] & 0xFF;
            // A length of 0 would leave index where it is and loop forever; a length of 1 would
            // give an empty payload, so either one stops parsing.
            if (length <= 1) {
                return;
            }
            // last byte of this segment; the length byte counts itself
            int end = index + length - 1;
            // A record that runs past the buffer stops parsing; records already handed to setValue
            // stay applied.
            if (end >= mBytes.length) {
                return;
            }
            // The payload drops the length byte, so its first byte is the tag setValue switches
            // on.
            byte[] temp = new byte[length - 1];
            System.arraycopy(mBytes, index + 1, temp, 0, temp.length);
            setValue(temp);
            // The next length byte directly follows this record's last byte.
            index = end + 1;
        }
    }

    /**
     * Reads a fixed-offset frame; frames shorter than 4 bytes, frames whose byte 2 is not 0x31 and
     * types not listed change nothing.
     */
    public void parse(byte[] mBytes){
        if (mBytes.length < 4) {
            return;
        }
        // Masked so type bytes of 0x80 and above compare as unsigned values.
        int type = mBytes[3] & 0xFF;
        //族群地址
        if((mBytes[2] & 0xFF) == 0x31){ // 执行( board )- app
            switch (type) {
                case 0x01:
                    // Each type checks its minimum frame length before writing anything, so a
                    // short frame leaves every field as it was; type 0x01 needs 17 bytes although
                    // it reads only up to index 11.
                    if (mBytes.length < 17) return;
                    heat = mBytes[4] & 0xFF;
                    leftPressure = mBytes[5] & 0xFF;
                    rightPressure = mBytes[6] & 0xFF;
                    leftNowPressure = mBytes[9] & 0xFF;
                    rightNowPressure = mBytes[10] & 0xFF;
                    wifiState = mBytes[11] & 0xFF;
                    break;
                case 0x02:
                    if (mBytes.length < 19) return;
                    break;
                case 0x03:
                    if (mBytes.length < 19) return;
                    break;
                case 0x04:
                    if (mBytes.length < 19) return;
                    break;
                case 0x05:
                    if (mBytes.length < 19) return;
                    // Only byte 8 is used for type 0x05; bytes 4 to 7 are not read.
                    model = mBytes[8] & 0xFF;
                    break;
                case 0x06:
                    if (mBytes.length < 13) return;
                    // Type 0x06 reads bytes 4, 5, 8 and 9; bytes 6 and 7 are not read.
                    leftWaistPressure = mBytes[4] & 0xFF;
                    rightWaistPressure = mBytes[5] & 0xFF;
                    leftWaistNowPressure = mBytes[8] & 0xFF;
                    rightWaistNowPressure = mBytes[9] & 0xFF;
                    break;
            }
        }
    }

    /**
     * Applies one record whose byte 0 is its tag. Each case first checks that the record reaches
     * the highest index it reads, so a short record changes nothing; unknown tags and empty
     * records are ignored. Callers passing a record directly must start it at the tag, not at the
     * length byte.
     */
    public void setValue(byte[] temp){
        if (temp.length == 0) {
            return;
        }
        // The switch is on a signed byte, but every case label is below 0x80, so matching works
        // the same as on the unsigned value.
        switch (temp[0]){
            case 0X01:
                if (temp.length < 2) return;
                unit = temp[1] & 0Xff;
                break;
            case 0x02:
                deviceName = HexUtil.formatHexString(temp);
                break;
            case 0x03:
                mac = HexUtil.formatHexString(temp);
                break;
            case 0x04:
                if (temp.length < 2) return;
                deviceType = temp[1] & 0xFF;
                break;
            case 0x05:          // 发送( app - board )
                if (temp.length < 4) return;
                heartRate = temp[1] & 0xFF;
                breathRate = temp[2] & 0xFF;
                forceState = temp[3] & 0xFF;
                break;
            case 0x06:
                if (temp.length < 2) return;
                oneLevel = temp[1] & 0xFF;
                break;
            case 0x07:
                if (temp.length < 2) return;
                oneMoving = temp[1] & 0xFF;
                break;
            case 0x08:
                if (temp.length < 2) return;
                twoLevel = temp[1] & 0xFF;
                break;
            case 0x09:
                if (temp.length < 2) return;
                twoMoving = temp[1] & 0xFF;
                break;
            case 0x0a:
                if (temp.length < 2) return;
                threeLevel = temp[1] & 0xFF;
                break;
            case 0x0b:
                if (temp.length < 2) return;
                threeMoving = temp[1] & 0xFF;
                break;
            case 0x0c:
                if (temp.length < 2) return;
                temperature = temp[1] & 0xFF;
                break;
            case 0x0d:
                if (temp.length < 2) return;
                temperatureNow = temp[1] & 0xFF;
                break;
            case 0x0e:
                if (temp.length < 2) return;
                charge = temp[1] & 0xFF;
                break;
            case 0x0f:          // 发送( app - board ) 请求 + 回应( board - app )
                if (temp.length < 2) return;
                setting = temp[1] & 0xFF;
                // Logs every received setting value at debug level.
                Log.d("设置状态", "质量发送状态：" + setting);
                break;
            case 0x10:
                wifiName = HexUtil.formatHexString(temp);
                break;
            case 0x11:
                wifiPw = HexUtil.formatHexString(temp);
                break;
            case 0x12:
                time = HexUtil.formatHexString(temp);
                break;
            case 0x13:
                userNumber = HexUtil.formatHexString(temp);
                break;
            case 0x14:
                deviceVersion = HexUtil.formatHexString(temp);
                break;
            case 0x15:
                bleVersion = HexUtil.formatHexString(temp);
                break;
            case 0x16:
                if (temp.length < 2) return;
                heat = (int) temp[1] & 0xFF;
                break;
            case 0x17:
                if (temp.length < 5) return;
                leftPressure = (int) temp[1] & 0xFF;
                rightPressure = (int) temp[2] & 0xFF;
                leftWaistPressure = (int) temp[3] & 0xFF;
                rightWaistPressure = (int) temp[4] & 0xFF;
                break;
            case 0x18:
                if (temp.length < 5) return;
                leftHeaderHeight = (int) temp[1] & 0xFF;
                leftBottomHeight = (int) temp[2] & 0xFF;
                rightHeaderHeight = (int) temp[3] & 0xFF;
                rightBottomHeight = (int) temp[4] & 0xFF;
                break;
            case 0x19:
                if (temp.length < 2) return;
                model = temp[1] & 0xff;
                break;
            case 0x1a:
                if (temp.length < 4) return;
                reinflationHour = (int) temp[1] & 0xFF;
                reinflationMinute = (int) temp[2] & 0xFF;
                reinflationWeek = (int) temp[3] & 0xFF;
                break;
            case 0x1c:
                if (temp.length < 9) return;
                leftawakenHour = (int) temp[1] & 0xFF;
                leftawakenMinute = (int) temp[2] & 0xFF;
                leftawakenWeek = (int) temp[3] & 0xFF;
                leftawakenLevel = (int) temp[4] & 0xFF;

                rightawakenHour = (int) temp[5] & 0xFF;
                rightawakenMinute = (int) temp[6] & 0xFF;
                rightawakenWeek = (int) temp[7] & 0xFF;
                rightawakenLevel = (int) temp[8] & 0xFF;
                break;
            case 0x1d:
                if (temp.length < 3) return;
                shakeTime = (int) temp[1] & 0xFF;
                shakeInterval = (int) temp[2] & 0xFF;
                break;

            case 0x1e:          // 发送( app - board ) 请求
                if (temp.length < 9) return;

                leftSnoreHeight = temp[1] & 0XFF;
                leftSnoreLevel = temp[2] & 0XFF;
                // The record's high byte is multiplied by 256 and its low byte added, giving a
                // value from 0 to 65535.
                leftSnoreTime = (temp[3] & 0XFF) * 256 + (temp[4] & 0XFF);
                leftSnoreTimeStr = BleUtils.buTwo("" + (temp[3] & 0XFF)) + BleUtils.buTwo("" + (temp[4] & 0XFF));

                rightSnoreHeight = temp[5] & 0XFF;
                rightSnoreLevel = temp[6] & 0XFF;
                rightSnoreTime = (temp[7] & 0XFF) * 256 + (temp[8] & 0XFF);
                rightSnoreTimeStr = BleUtils.buTwo("" + (temp[7] & 0XFF)) + BleUtils.buTwo("" + (temp[8] & 0XFF));

                break;
            case 0x22:
                if (temp.length < 2) return;
                wifiState = (int) temp[1] & 0xFF;
                break;
            case 0x23:
                if (temp.length < 5) return;
                leftNowPressure = (int) temp[1] & 0xFF;
                rightNowPressure = (int) temp[2] & 0xFF;
                leftWaistNowPressure = (int) temp[3] & 0xFF;
                rightWaistNowPressure = (int) temp[4] & 0xFF;
                break;
            case 0x24:                  // 查询1,2,3床位温控状态
                if (temp.length < 4) return;
                oneState = (int)temp[1] & 0xFF;
                twoState = (int)temp[2] & 0xFF;
                threeState = (int)temp[3] & 0xFF;
                break;
            case 0x25:                  // 查询窗帘档位
                if (temp.length < 3) return;
                curtainLevel = (int)temp[1] & 0xFF;
                curtainDirection = (int)temp[2] & 0xFF;
                break;
            case 0x26:                  // 查询窗帘定时状态
                if (temp.length < 6) return;
                timingIndex = (int)temp[1] & 0xFF;
                curtainHour = (int)temp[2] & 0xFF;
                curtainMinute = (int)temp[3] & 0xFF;
                curtainWeek = (int)temp[4] & 0xFF;
                curtainAction = (int)temp[5] & 0xFF;
                break;
            case 0x27:                  // 查询1号和2号床位温控状态
                if (temp.length < 21) return;
                oneStartHourOrder = (int) temp[1] & 0xFF;
                oneStartMinuteOrder = (int) temp[2] & 0xFF;
                // Same 16-bit rule as the snore times: bytes 0x00, 0x3C give 60.
                oneStartTimerOrder = ((int) temp[3] & 0xFF) * 256 + ((int)temp[4] & 0xFF) ;
                oneStartWeekOrder = (int) temp[5] & 0xFF;
                oneStartTemperatureOrder = (int) temp[6] & 0xFF;

                oneStartTimer = ((int)temp[7] & 0xFF) * 256 + ((int)temp[8] & 0xFF) ;
                oneStartTemperature = (int) temp[9] & 0xFF;
                oneNowTemperature = (int) temp[10] & 0xFF;
                twoStartHourOrder = (int) temp[11] & 0xFF;
                twoStartMinuteOrder = (int) temp[12] & 0xFF;
                twoStartTimerOrder = ((int) temp[13] & 0xFF) * 256 + ((int)temp[14] & 0xFF) ;
                twoStartWeekOrder = (int) temp[15] & 0xFF;
                twoStartTemperatureOrder = (int) temp[16] & 0xFF;

                twoStartTimer = ((int)temp[17] & 0xFF) * 256 + ((int)temp[18] & 0xFF) ;
                twoStartTemperature = (int) temp[19] & 0xFF;
                twoNowTemperature = (int) temp[20] & 0xFF;
                break;
            case 0x2b:
                if (temp.length < 7) return;
                lHeartBeat = temp[1] & 0xFF;
                lBreathFreq = temp[2] & 0xFF;
                lSnoreSign = temp[3] & 0xFF;
                rHeartBeat = temp[4] & 0xFF;
                rBreathFreq = temp[5] & 0xFF;
                rSnoreSign = temp[6] & 0xFF;
                break;
            case 0x2e:
                // parsePartsValue does its own length check.
                parsePartsValue(temp);
                break;
            case 0x33:      // 发送( app - board ) 请求
                if (temp.length < 9) return;
                bulbState1 = temp[1];
                bulbMode1 = temp[2];
                bulbState2 = temp[3];
                bulbMode2 = temp[4];
                bulbState3 = temp[5];
                bulbMode3 = temp[6];
                bulbState4 = temp[7];
                bulbMode4 = temp[8];
                break;
            case 0x20:
                // Needs 28 bytes but reads only bytes 1, 2, 26 and 27.
                if (temp.length < 28) return;
                lHeartBeat = temp[1] & 0xFF;
                lBreathFreq = temp[2] & 0xFF;

                rHeartBeat = temp[26] & 0xFF;
                rBreathFreq = temp[27] & 0xFF;
                break;
        }
    }

    /**
     * Reads eight 14-byte slots starting at index 1: for slot k, type at 1 + 14k, line state at 2
     * + 14k and a 12-byte name at 3 + 14k. The minimum 3 + 7 * 14 + 12 = 113 is one past slot 7's
     * name, which spans indices 101 to 112; a shorter record changes no slot field.
     */
    private void parsePartsValue(byte[] temp) {
        if (temp.length < 3 + 7 * 14 + 12) {
            return;
        }
        // Type and line state are stored signed, like the 0x33 values.
        devicePartType0 = temp[1];
        devicePartLineState0 = temp[2];
        byte[] name0 = new byte[12];
        for (int i = 0; i < 12; i++) {
            name0[i] = temp[(i + 3)];
        }
        // new String(byte[]) decodes with the platform default charset, and zero padding bytes
        // stay in the result as characters.
        devicePartName0 = new String(name0);
        devicePartType1 = temp[15];
        devicePartLineState1 = temp[16];
        byte[] name1 = new byte[12];
        for (int i = 0; i < 12; i++) {
            name1[i] = temp[(i + (3 + 14))];
        }
        devicePartName1 = new String(name1);
        devicePartType2 = temp[29];
        devicePartLineState2 = temp[30];
        byte[] name2 = new byte[12];
        for (int i = 0; i < 12; i++) {
            name2[i] = temp[(i + (3 + 2 * 14))];
        }
        devicePartName2 = new String(name2);
        devicePartType3 = temp[43];
        devicePartLineState3 = temp[44];
        byte[] name3 = new byte[12];
        for (int i = 0; i < 12; i++) {
            name3[i] = temp[(i + (3 + 3 * 14))];
        }
        devicePartName3 = new String(name3);
        devicePartType4 = temp[57];
        devicePartLineState4 = temp[58];
        byte[] name4 = new byte[12];
        for (int i = 0; i < 12; i++) {
            name4[i] = temp[(i + (3 + 4 * 14))];
        }
        devicePartName4 = new String(name4);
        devicePartType5 = temp[71];
        devicePartLineState5 = temp[72];
        byte[] name5 = new byte[12];
        for (int i = 0; i < 12; i++) {
            name5[i] = temp[(i + (3 + 5 * 14))];
        }
        devicePartName5 = new String(name5);
        devicePartType6 = temp[85];
        devicePartLineState6 = temp[86];
        byte[] name6 = new byte[12];
        for (int i = 0; i < 12; i++) {
            name6[i] = temp[(i + (3 + 6 * 14))];
        }
        devicePartName6 = new String(name6);
        // Slot 7: type at 1 + 98 = 99, line state at 100, name at 101 to 112.
        devicePartType7 = temp[99];
        devicePartLineState7 = temp[100];
        byte[] name7 = new byte[12];
        for (int i = 0; i < 12; i++) {
            name7[i] = temp[(i + (3 + 7 * 14))];
        }
        devicePartName7 = new String(name7);
    }

    /**
     * Turns two hex characters into each byte, high nibble first, so "0a1F" gives 0x0A, 0x1F.
     * Length is halved with truncation, so an odd final character is ignored.
     */
    private static byte[] toByteArray(String hexString) {
        if (TextUtils.isEmpty(hexString))
            throw new IllegalArgumentException("this hexString must not be empty");
        hexString = hexString.toLowerCase();
        final byte[] byteArray = new byte[hexString.length() / 2];
        int k = 0;
        for (int i = 0; i < byteArray.length; i++) {//因为是16进制，最多只会占用4位，转换成字节需要两个16进制的字符，高位在先
            byte high = (byte) (Character.digit(hexString.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(hexString.charAt(k + 1), 16) & 0xff);
            byteArray[i] = (byte) (high << 4 | low);
            k += 2;
        }
        return byteArray;
    }

    /**
     * Prints identification, settings, sensor, bed and curtain fields; it leaves out the per-side
     * vitals, bulb fields, part slots and snore time strings.
     */
    @Override
    public String toString() {
        return "DeviceBean{ " +
                "bleDevice=" + bleDevice + "," +
                "unit=" + unit + "," +
                "deviceName='" + deviceName + '\'' + "," +
                "mac='" + mac + '\'' + "," +
                "deviceType=" + deviceType + "," +
                "heartRate=" + heartRate + "," +
                "breathRate=" + breathRate + "," +
                "forceState=" + forceState + "," +
                "oneLevel=" + oneLevel + "," +
                "oneMoving=" + oneMoving + "," +
                "twoLevel=" + twoLevel + "," +
                "twoMoving=" + twoMoving + "," +
                "threeLevel=" + threeLevel + "," +
                "threeMoving=" + threeMoving + "," +
                "temperature=" + temperature + "," +
                "temperatureNow=" + temperatureNow + "," +
                "charge=" + charge + "," +
                "setting=" + setting + "," +
                "wifiName='" + wifiName + '\'' + "," +
                "wifiPw='" + wifiPw + '\'' + "," +
                "time='" + time + '\'' + "," +
                "userNumber='" + userNumber + '\'' + "," +
                "deviceVersion='" + deviceVersion + '\'' + "," +
                "bleVersion='" + bleVersion + '\'' + "," +
                "heat=" + heat + "," +
                "leftPressure=" + leftPressure + "," +
                "rightPressure=" + rightPressure + "," +
                "leftWaistPressure=" + leftWaistPressure + "," +
                "rightWaistPressure=" + rightWaistPressure + "," +
                "leftHeaderHeight=" + leftHeaderHeight + "," +
                "leftBottomHeight=" + leftBottomHeight + "," +
                "rightHeaderHeight=" + rightHeaderHeight + "," +
                "rightBottomHeight=" + rightBottomHeight + "," +
                "heightHeaderMultiple=" + heightHeaderMultiple + "," +
                "heightBottomMultiple=" + heightBottomMultiple + "," +
                "model=" + model + "," +
                "reinflationHour=" + reinflationHour + "," +
                "reinflationMinute=" + reinflationMinute + "," +
                "reinflationWeek=" + reinflationWeek + "," +
                "leftawakenHour=" + leftawakenHour + "," +
                "leftawakenMinute=" + leftawakenMinute + "," +
                "leftawakenWeek=" + leftawakenWeek + "," +
                "leftawakenLevel=" + leftawakenLevel + "," +
                "rightawakenHour=" + rightawakenHour + "," +
                "rightawakenMinute=" + rightawakenMinute + "," +
                "rightawakenWeek=" + rightawakenWeek + "," +
                "rightawakenLevel=" + rightawakenLevel + "," +
                "shakeTime=" + shakeTime + "," +
                "shakeInterval=" + shakeInterval + "," +
                "leftSnoreHeight=" + leftSnoreHeight + "," +
                "leftSnoreLevel=" + leftSnoreLevel + "," +
                "leftSnoreTime=" + leftSnoreTime + "," +
                "rightSnoreHeight=" + rightSnoreHeight + "," +
                "rightSnoreLevel=" + rightSnoreLevel + "," +
                "rightSnoreTime=" + rightSnoreTime + "," +
                "wifiState=" + wifiState + "," +
                "leftNowPressure=" + leftNowPressure + "," +
                "rightNowPressure=" + rightNowPressure + "," +
                "leftWaistNowPressure=" + leftWaistNowPressure + "," +
                "rightWaistNowPressure=" + rightWaistNowPressure + "," +

                "oneState=" + oneState + "," +
                "twoState=" + twoState + "," +
                "threeState=" + threeState + "," +

                "curtainLevel=" + curtainLevel + "," +
                "curtainDirection=" + curtainDirection + "," +
                "curtainTimingIndex=" + timingIndex + "," +
                "curtainHour=" + curtainHour + "," +
                "curtainMinute=" + curtainMinute + "," +
                "curtainWeek=" + curtainWeek + "," +
                "curtainAction=" + curtainAction + "," +

                "oneStartHourOrder=" + oneStartHourOrder + "," +
                "oneStartMinuteOrder=" + oneStartMinuteOrder + "," +
                "oneStartTimerOrder=" + oneStartTimerOrder + "," +
                "oneStartWeekOrder=" + oneStartWeekOrder + "," +
                "oneStartTemperatureOrder=" + oneStartTemperatureOrder + "," +

                "oneStartTimer=" + oneStartTimer + "," +
                "oneStartTemperature=" + oneStartTemperature + "," +
                "oneNowTemperature=" + oneNowTemperature + "," +

                "twoStartHourOrder=" + twoStartHourOrder + "," +
                "twoStartMinuteOrder=" + twoStartMinuteOrder + "," +
                "twoStartTimerOrder=" + twoStartTimerOrder + "," +
                "twoStartWeekOrder=" + twoStartWeekOrder + "," +
                "twoStartTemperatureOrder=" + twoStartTemperatureOrder + "," +

                "twoStartTimer=" + twoStartTimer + "," +
                "twoStartTemperature=" + twoStartTemperature + "," +
                "twoNowTemperature=" + twoNowTemperature +
                "}";
    }
}
