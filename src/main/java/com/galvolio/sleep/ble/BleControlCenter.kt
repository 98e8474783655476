/*
 * Builds command frames for a bed and its parts and writes them over BLE through FastBle. Each
 * public command first returns 500 when DeviceBean holds no device. It then formats its ints as
 * hex and picks one of two frame formats by isTwo: length-prefixed frames passed to
 * BleUtils.encry, or frames led by 0xAA. Every frame goes through sendCmd, which writes to the
 * service and write characteristic UUIDs saved in PreferenceUtils; isTwo reads the same saved
 * service UUID. getBedType stands apart and maps an advertised name to a bed type code.
 */
package com.galvolio.sleep.ble

import android.util.Log
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleWriteCallback
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import zzw.library.bean.DeviceBean
import zzw.library.util.BleUtils
import zzw.library.util.PreferenceUtils
import zzw.library.util.ToastUtil
import kotlin.experimental.xor

/**
 * 蓝牙指令
 */
object BleControlCenter {

    private var sendCount = 5
    /**
     * Log tag for the success and failure lines written by sendCmd's callback.
     */
    private const val Tag = "蓝牙发送"

    /** 配网
     * @return ErrorCode   -1发送失败  0:已发出(之后的失败另有提示)  500设备断开连接 */
    fun netConfig(account: String, password: String?): Int {
        // Each command makes this check before building any bytes, so a 500 result means nothing
        // was written.
        if (DeviceBean.getInstance().bleDevice == null) {
            return 500
        }
        // In this format a frame is one total-length byte followed by entries of length byte, tag
        // byte and value, where each entry's length counts its own length byte and tag.
        if (isTwo()) {
            // formatHexString gives two hex digits per byte, so length / 2 is the byte count;
            // toByteArray encodes as UTF-8, so a non-ASCII character adds several bytes.
            val acco = HexUtil.formatHexString(account.toByteArray())
            // A null password throws NullPointerException in this branch.
            val pass = HexUtil.formatHexString(password!!.toByteArray())
            // The entry length is the account bytes plus 2 for the length and tag bytes: account
            // "ab" gives "6162", length 04 and entry "04106162".
            val lenghtHex = String.format("%02x", (acco.length) / 2 + 2)
            val lengthStream = lenghtHex + "10" + acco
            val lenghtHexTwo = String.format("%02x", (pass.length) / 2 + 2)
            val lengthStreamTwo = lenghtHexTwo + "11" + pass

            // Total length counts both entries plus this byte itself: with entries "04106162" and
            // "04113132" it is 4 + 1 + 4 = 9, giving "090410616204113132".
            val writeLength =
                String.format("%02x", (lengthStream.length) / 2 + 1 + (lengthStreamTwo.length) / 2)
            val writeHex = writeLength + lengthStream + lengthStreamTwo
            val data: ByteArray = BleUtils.encry(writeHex)
            return sendCmd(data)
        } else {
            // Only elements 0 and 1 of each returned array are sent, and each builder is called
            // once per element.
            val data: ByteArray = BleUtils.a2c_SendSSID(account)[0]
            val data2: ByteArray = BleUtils.a2c_SendSSID(account)[1]

            val dataTwo: ByteArray = BleUtils.a2c_SendWiFiPwd(password)[0]
            val dataThree: ByteArray = BleUtils.a2c_SendWiFiPwd(password)[1]

            // Each packet is sent only when the one before returned 0, and the first nonzero code
            // is what the caller gets.
            var errorCode = sendCmd(data)
            if (errorCode == 0) {
                errorCode = sendCmd(data2)
                if (errorCode == 0) {
                    errorCode = sendCmd(dataTwo)
                    if (errorCode == 0) {
                        errorCode = sendCmd(dataThree)
                        // A failed packet has shown its message from sendCmd.
                        if (errorCode == 0)
                            ToastUtil.showMessage("指令已发出，正在给设备配网")
                    }
                }
            }


            return errorCode
        }
    }

    /** 设置硬度
     * @return ErrorCode   -1发送失败  0:已发出(之后的失败另有提示)  500设备断开连接 */
    fun setHardness(
        leftTop: Int, rightTop: Int,
        leftBottom: Int, rightBottom: Int
    ): Int {
        if (DeviceBean.getInstance().bleDevice == null) {
            return 500
        }
        // Frame 07 06 17 plus four bytes: total length 7, entry length 6 (length, tag 17 and four
        // values).
        val data: ByteArray = if (isTwo()) {
            // Each value needs to lie in 0..255; a larger or negative Int prints more than two
            // digits and shifts every later byte of the frame.
            val leftTopStr = String.format("%02x", leftTop)
            val rightTopStr = String.format("%02x", rightTop)
            val leftBottomStr = String.format("%02x", leftBottom)
            val rightBottomStr = String.format("%02x", rightBottom)
            val writeHex = "0706" + "17" + leftTopStr + rightTopStr + leftBottomStr + rightBottomStr
            BleUtils.encry(writeHex)
        } else {
            val leftTopStr = String.format("%02x", leftTop)
            val rightTopStr = String.format("%02x", rightTop)
            val leftBottomStr = String.format("%02x", leftBottom)
            val rightBottomStr = String.format("%02x", rightBottom)
            // The old format puts the command byte after aa08 and sends the hex as plain bytes,
            // without encry.
            val writeHex = "aa08c5$leftTopStr$rightTopStr$leftBottomStr$rightBottomStr"
            BleUtils.toByteArray(writeHex)
        }
        return sendCmd(data)
    }

    /**
     * 手动电动升降-双床
     */
    fun setLifting(
        leftTop: Int, rightTop: Int,
        leftBottom: Int, rightBottom: Int
    ): Int {
        if (DeviceBean.getInstance().bleDevice == null) {
            return 500
        }
        val data: ByteArray = if (isTwo()) {
            val leftTopStr = String.format("%02x", leftTop)
            val leftBottomStr = String.format("%02x", leftBottom)
            val dataStreamX = leftTopStr + leftBottomStr
            val rightTopStr = String.format("%02x", rightTop)
            val rightBottomStr = String.format("%02x", rightBottom)
            val dataStreamY = rightTopStr + rightBottomStr

            // Nine bytes: 09 total, 08 for the entry, tag 18, four values and the fixed bytes 14
            // 12.
            val writeHex = "09" + "08" + "18" + dataStreamX + dataStreamY + "1412"
            BleUtils.encry(writeHex)
        } else {
            val leftTopStr = String.format("%02x", leftTop)
            val leftBottomStr = String.format("%02x", leftBottom)
            val dataStreamX = leftTopStr + leftBottomStr
            val rightTopStr = String.format("%02x", rightTop)
            val rightBottomStr = String.format("%02x", rightBottom)
            val dataStreamY = rightTopStr + rightBottomStr

            val writeHex = "aa08c7$dataStreamX$dataStreamY" + "1412"
            BleUtils.toByteArray(writeHex)
        }
        return sendCmd(data)
    }

    /**
     * 手动电动升降-双床  带幅度
     * @param multiple  幅度
     */
    @Throws(Exception::class)
    fun setLifting(
        leftTop: Int, rightTop: Int,
        leftBottom: Int, rightBottom: Int,
        multiple: Int
    ): Int {
        if (DeviceBean.getInstance().bleDevice == null) {
            return 500
        }
        val data: ByteArray = if (isTwo()) {
            val leftTopStr = String.format("%02x", leftTop)
            val leftBottomStr = String.format("%02x", leftBottom)
            val dataStreamX = leftTopStr + leftBottomStr
            val rightTopStr = String.format("%02x", rightTop)
            val rightBottomStr = String.format("%02x", rightBottom)
            val dataStreamY = rightTopStr + rightBottomStr
            val third = String.format("%02x", multiple)
            // Here the multiple byte takes the place of the fixed 14 sent by the other overload,
            // so a multiple of 20 gives the same frame.
            val writeHex = "09" + "08" + "18" + dataStreamX + dataStreamY + third + "12"
            BleUtils.encry(writeHex)
        } else {
            val leftTopStr = String.format("%02x", leftTop)
            val leftBottomStr = String.format("%02x", leftBottom)
            val dataStreamX = leftTopStr + leftBottomStr
            val rightTopStr = String.format("%02x", rightTop)
            val rightBottomStr = String.format("%02x", rightBottom)
            val dataStreamY = rightTopStr + rightBottomStr

            // The old format sends the same frame as the overload without multiple; multiple is
            // not used.
            val writeHex = "aa08c7$dataStreamX$dataStreamY" + "1412"
            BleUtils.toByteArray(writeHex)
        }
        return sendCmd(data)
    }

    /**
     * 设置沙发
     * @param gear 设置值
     * @param devicePart 设备部件编号
     */
    @Throws(Exception::class)
    fun setSofa(
        gear: Int,
        devicePart: Int
    ): Int {
        // The setting is reset to 0 before the device check, so it is also cleared when 500 is
        // returned.
        DeviceBean.getInstance().setting = 0
        if (DeviceBean.getInstance().bleDevice == null) {
            return 500
        }

        val gearStr = String.format("%02x", gear)
        val writeHex = "080730" + gearStr + "ffffffff"
        // This command always uses the encrypted format with the part number, whatever isTwo
        // returns.
        val data: ByteArray = BleUtils.encry(writeHex, devicePart)
        return sendCmd(data)
    }

    /**
     * 设置氛围灯
     * @param devicePart 设备部件编号
     */
    @Throws(Exception::class)
    fun setBulb(
        bulb1: Int, bulb2: Int, bulb3: Int, bulb4: Int, devicePart: Int
    ): Int {
        DeviceBean.getInstance().setting = 0
        if (DeviceBean.getInstance().bleDevice == null) {
            return 500
        }

        val bulb1Str = String.format("%02x", bulb1)
        val bulb2Str = String.format("%02x", bulb2)
        val bulb3Str = String.format("%02x", bulb3)
        val bulb4Str = String.format("%02x", bulb4)

        // Each bulb value is followed by a 00 byte, so the frame is 3 + 4 × 2 = 11 bytes, matching
        // the leading 0b.
        val writeHex =
            "0b0a32$bulb1Str" + "00$bulb2Str" + "00$bulb3Str" + "00$bulb4Str" + "00"
        val data: ByteArray = BleUtils.encry(writeHex, devicePart)
        return sendCmd(data)
    }

    /**
     * 获取部件状态
     */
    @Throws(Exception::class)
    fun getDevicePartState(devicePart: Int): Int {
        if (DeviceBean.getInstance().bleDevice == null) {
            return 500
        }
        // Fixed 4-byte query with tag 34 and value 00; only the part number passed to encry
        // changes.
        val writeHex = "04033400"
        val data: ByteArray = BleUtils.encry(writeHex, devicePart)
        return sendCmd(data)
    }

    /**
     * 设置加热档位
     * @param gear 档位
     */
    fun setHeatingGear(gear: Int): Int {
        if (DeviceBean.getInstance().bleDevice == null) {
            return 500
        }
        val data: ByteArray = if (isTwo()) {
            val count = String.format("%02x", gear)
            // Four bytes: total 04, entry 03, tag 16, gear.
            val writeHex = "0403" + "16" + count
            BleUtils.encry(writeHex)
        } else {
            val count = String.format("%02x", gear)
            // Old heating frame has four bytes: aa, 05, command c4 and the gear.
            val writeHex = "aa05c4$count"
            BleUtils.toByteArray(writeHex)
        }

        return sendCmd(data)
    }

    /**
     * 设置模式
     * @param type   模式
     */
    fun setModel(type: String): Int {
        if (DeviceBean.getInstance().bleDevice == null) {
            return 500
        }
        val data: ByteArray = if (isTwo()) {
            // type is placed in the frame as given, so it must be exactly two hex digits for the
            // frame to match its 04 length byte.
            BleUtils.encry("040319$type")
        } else {
            // The old frame carries type followed by five zero bytes.
            BleUtils.toByteArray("aa0ad8${type}0000000000")
        }
        return sendCmd(data)
    }

    /**
     * 自动按摩
     * @param hour 时
     * @param min  分
     * @param weeks 星期
     */
    fun autoInvigorating(hour: Int, min: Int, weeks: Int): Int {
        if (DeviceBean.getInstance().bleDevice == null) {
            return 500
        }
        val data: ByteArray = if (isTwo()) {
            val hourStr = String.format("%02x", hour)
            val minStr = String.format("%02x", min)
            val weeksStr = String.format("%02x", weeks)

            val writeHex = "0605" + "1a" + hourStr + minStr + weeksStr
            BleUtils.encry(writeHex)
        } else {
            // The frame is built by hand; toByte keeps only the low 8 bits of each Int, so 300 is
            // sent as 0x2C.
            val data: ByteArray = ByteArray(8)
            data[0] = 0xAA.toByte()
            data[1] = 0x08.toByte()

            data[2] = 0xC8.toByte()
            data[3] = hour.toByte()
            data[4] = min.toByte()
            data[5] = weeks.toByte()
            data[6] = 0x00.toByte()

            // checksum: XOR of bytes 1..6
            var xor: Byte = 0
            // For hour 7, min 30 and weeks 0x7F: 08 ^ C8 = C0, ^ 07 = C7, ^ 1E = D9, ^ 7F = A6, ^
            // 00 = A6, so data[7] = 0xA6; byte 0 (AA) is left out.
            for (i in 0..5) {
                xor = xor xor data[i + 1]
            }
            data[7] = xor
            data
        }
        return sendCmd(data)
    }

    /**
     * 设置自动唤醒
     * @param leftHour    左时
     * @param leftMinute  左分
     * @param leftWeek    左星期
     * @param leftGear    左档位
     * @param rightHour   右时
     * @param rightMinute 右分
     * @param rightWeek   右星期
     * @param rightGear   右档位
     */
    fun setAutoAwaken(
        leftHour: Int, leftMinute: Int, leftWeek: Int, leftGear: Int
        , rightHour: Int, rightMinute: Int, rightWeek: Int, rightGear: Int
    ): Int {
        if (DeviceBean.getInstance().bleDevice == null) {
            return 500
        }
        val data: ByteArray = if (isTwo()) {
            val leftHourStr = String.format("%02x", leftHour)
            val leftMinuteStr = String.format("%02x", leftMinute)
            val leftWeekStr = String.format("%02x", leftWeek)
            val leftGearStr = String.format("%02x", leftGear)
            val rightHourStr = String.format("%02x", rightHour)
            val rightMinuteStr = String.format("%02x", rightMinute)
            val rightWeekStr = String.format("%02x", rightWeek)
            val rightGearStr = String.format("%02x", rightGear)

            // Eleven bytes: 0b, 0a, tag 1c, then four left and four right values.
            val writeHex =
                "0b0a1c$leftHourStr$leftMinuteStr$leftWeekStr$leftGearStr$rightHourStr$rightMinuteStr$rightWeekStr$rightGearStr"
            BleUtils.encry(writeHex)
        } else {
            // The old frame carries only the left hour, minute, week and gear; the right-side
            // values are not sent.
            val data: ByteArray = ByteArray(8)
            data[0] = 0xAA.toByte()
            data[1] = 0x08.toByte()

            data[2] = 0xD1.toByte()
            data[3] = leftHour.toByte()
            data[4] = leftMinute.toByte()
            data[5] = leftWeek.toByte()
            data[6] = leftGear.toByte()

            // checksum: XOR of bytes 1..6
            var xor: Byte = 0
            for (i in 0..5) {
                xor = xor xor data[i + 1]
            }
            data[7] = xor
            data
        }
        return sendCmd(data)
    }


    /**
     * 设置自动防鼾
     * @param leftHeight      左防鼾幅度
     * @param leftSensitivity 左防鼾灵敏度
     * @param leftTime        左时长
     *
     * @param rightHeight      右防鼾幅度
     * @param rightSensitivity 右防鼾灵敏度
     * @param rightTime        右时长
     */
    fun setSnoreHeight(
        leftHeight: Int, leftSensitivity: Int, leftTime: Int
        , rightHeight: Int, rightSensitivity: Int, rightTime: Int
    ): Int {
        if (DeviceBean.getInstance().bleDevice == null) {
            return 500
        }
        val data: ByteArray = if (isTwo()) {
            val leftHeightStr = String.format("%02x", leftHeight)
            val leftSensitivityStr = String.format("%02x", leftSensitivity)
            // Times take two bytes, e.g. 600 becomes "0258"; values above 65535 add digits and
            // shift the frame.
            val leftTimeStr = String.format("%04x", leftTime)
            val rightHeightStr = String.format("%02x", rightHeight)
            val rightSensitivityStr = String.format("%02x", rightSensitivity)
            val rightTimeStr = String.format("%04x", rightTime)
            val writeHex =
                "0b0a1e$leftHeightStr$leftSensitivityStr$leftTimeStr$rightHeightStr$rightSensitivityStr$rightTimeStr"
            BleUtils.encry(writeHex)
        } else {
            // The old frame carries only leftHeight; bytes 4 to 6 are zero and the other five
            // arguments are not sent.
            val data: ByteArray = ByteArray(8)
            data[0] = 0xAA.toByte()
            data[1] = 0x08.toByte()

            data[2] = 0xD3.toByte()
            data[3] = leftHeight.toByte()
            data[4] = 0x00.toByte()
            data[5] = 0x00.toByte()
            data[6] = 0x00.toByte()

            // checksum: XOR of bytes 1..6
            var xor: Byte = 0
            for (i in 0..5) {
                xor = xor xor data[i + 1]
            }
            data[7] = xor
            data
        }
        return sendCmd(data)
    }

    /**
     * 连接部件
     * @param sort 部件编号
     * @param type 操作
     */
    @Throws(Exception::class)
    fun sendLinkPart(sort: Int, type: Int): Int {
        if (DeviceBean.getInstance().bleDevice == null) {
            return 500
        }
        val sortStr = String.format("%02x", sort)
        val typeStr = String.format("%02x", type)
        // Always encrypted without a part number: total 05, entry 04, tag 04, then part number and
        // operation.
        val writeHex = "0504" + "04" + sortStr + typeStr
        val data: ByteArray = BleUtils.encry(writeHex)
        return sendCmd(data)
    }

    /**
     * 窗帘控制
     * @param gear 档位
     * @param sort 类型
     * @param direction 朝向
     */
    @Throws(Exception::class)
    fun sendCurtain(gear: Int, sort: Int, direction: Int): Int {
        DeviceBean.getInstance().setting = 0
        if (DeviceBean.getInstance().bleDevice == null) {
            return 500
        }
        val gearStr = String.format("%02x", gear)
        val directionStr = String.format("%02x", direction)
        // sort is passed to encry as the part number; the frame itself holds only gear and
        // direction under tag 25.
        val writeHex = "0504" + "25" + gearStr + directionStr
        val data: ByteArray = BleUtils.encry(writeHex, sort)
        return sendCmd(data)
    }

    /**
     * The caller gets -1 from here only for a failure reported before the write returns, else 0
     * (handed to the Bluetooth stack), and 500 from the null-device checks before any bytes are
     * built. Every write failure, also one reported later such as a dropped link or busy
     * characteristic, is shown to the user from the callback.
     */
    private fun sendCmd(data: ByteArray): Int {
        // Starts at 0 and is changed only by the callback, so the value returned depends on
        // whether the callback ran before write returned.
        var errorCode = 0
        BleManager.getInstance()
            .write(
                DeviceBean.getInstance().bleDevice,
                PreferenceUtils.getString("CONNECTED_SERVICE_UUID"),
                PreferenceUtils.getString("CONNECTED_WRITE_UUID"),
                data, object : BleWriteCallback() {
                    override fun onWriteSuccess(current: Int, total: Int, justWrite: ByteArray?) {
                        Log.i(Tag, "成功：${HexUtil.formatHexString(justWrite, true)}")
                        // The success callback receives the bytes just written, which are logged
                        // as spaced hex.
                        errorCode = 0

                    }

                    override fun onWriteFailure(exception: BleException?) {
                        Log.i(Tag, "失败：${exception}")
                        // The toast below is shown for each failure, whichever command sent the
                        // frame.
                        errorCode = -1
                        ToastUtil.showMessage("指令发送失败，请检查设备蓝牙是否断开")
                    }
                })

        return errorCode
    }

    private fun isTwo(): Boolean {
        // Reads the preference on each call, and the comparison is exact and case-sensitive, so
        // the same UUID saved in lowercase gives false.
        return PreferenceUtils.getString("CONNECTED_SERVICE_UUID") == "0000FFE0-0000-1000-8000-00805F9B34FB"
    }

    /**
     * @param deviceName 蓝牙广播名称
     * 获取床的类型
     */
    fun getBedType(deviceName: String): String {
        // "01" is returned when the name contains none of the markers.
        var bedType = "01"

        // Checks run in this order, so a name holding both "_02" and "-01" gives "01"; "Bed_03"
        // gives "03".
        if (deviceName.contains("-01") || deviceName.contains("_01")) {
            bedType = "01"
        } else if (deviceName.contains("-02") || deviceName.contains("_02")) {
            bedType = "02"
        } else if (deviceName.contains("-03") || deviceName.contains("_03")) {
            bedType = "03"
        }
        return bedType
    }
}
