/*
 * An IOException that carries a numeric error code along with a message, so it can be thrown
 * through IO and OkHttp paths and later read back by code. The constants name the codes that
 * callers compare against getCode(). The message in getMsg() starts as a fixed unknown-error text
 * and is replaced only when a constructor or setMsg supplies one.
 */
package zzw.library.http.configuration;

import android.content.Context;

import java.io.IOException;

import zzw.library.util.Utils;

/**
 * 描述：错误码异常处理
 */
public class ApiException extends IOException {
    /**
     * getMsg() returns this field, not getMessage(), so the two can differ: with
     * ApiException(code, throwable), getMessage() comes from the cause while getMsg() keeps this
     * default.
     */
    private String mMsg = "未知错误";

    private int mCode;

    public static final int CODE_TOKEN_ERROR = 1002;//token错误
    public static final int CODE_ACCOUNT_PASSWORD_ERROR = 1005;//用户名密码错误
    public static final int CODE_PHONE_UNREGISTERED = 1006;//手机号码未注册
    public static final int CODE_PHONE_REGISTERED = 1007;//手机号码已注册
    public static final int CODE_ENTERED_PASSWORDS_DIFFER = 1008;//两次输入的密码不一致
    public static final int CODE_NAME_ALREADY_EXISTS = 1009;//用户名已存在
    public static final int CODE_CODE_ERROR = 1010;//验证码错误
    public static final int CODE_CODE_PAST_DUE = 1011;//验证码过期
    public static final int CODE_CODE_REPETITION = 1012;
    public static final int CODE_PASSWORD_ERROR = 1013;
    public static final int CODE_MAIL_ALREADY_EXISTS = 1014;//邮箱已存在
    public static final int CODE_IDENTITY_CARD_ALREADY_EXISTS = 1015;//身份证已存在
    public static final int CODE_PICTURE_FORMAT_ERROR = 1016;//图片格式错误
    public static final int CODE_PICTURE_BIG = 10167;//图片太大

    public static final int CODE_PARAMETER_ERROR = 1004;//参数错误
    public static final int CODE_NO_TOKEN = 1001;//没有token
    public static final int CODE_TOKEN_PAST_DUE = 1003;//token过期
    public static final int CODE_OPERATION_FAILURE = 4001;//操作失败
    public static final int CODE_OTHER_LOGIN = 4002;//该账号已在其他地方登录
    public static final int CODE_PAY_PASSWORD_NOT_PASS = 1031;//支付密码错误
    public static final int CODE_PAY_PASSWORD_NOT_SET = 1034;//没有设置支付密码
    public static final int CODE_PLEASE_PRIMARY_AUTH = 1033;//请进行初级认证
    public static final int CODE_BANK_UNBINDING = 1043;//银行卡未绑定
    public static final int CODE_UNTREATED_ORDERS = 1065;//有未处理订单
    public static final int CODE_1040 = 1040;
    public static final int CODE_AFTER_15 = 1066;//请间隔15分钟刷新列表
    public static final int CODE_1032 = 1032;
    public static final int CODE_BANK_INCORRECT = 1044;

    public static final int CODE_BANK_NUM_INCORRECT = 1048;//银行卡号错误
    public static final int CODE_NOT_RECEIVER_MY = 1060;//错误码 1060，说明：收货人不是本人

    //APP版本不同
    public static final int CODE_VERSION_DIFFERENT = 6000;

    public static final int CODE_OK = 200;

    public static final int CODE_WAIT = 3013;//上次点击后等待的时间

    public static final int BLACK_LIST = 500;//黑名单
    /**
     * Captured once per instance, through the initializer block below.
     */
    private Context mContext;

    {
        // Instance initializers run before every constructor body, so each exception picks up the
        // Context from Utils when it is created, whichever constructor is used.
        mContext = Utils.getContext();
    }

    public ApiException(int code) {
        this.mCode = code;
    }

    /**
     * super(msg) also sets getMessage(). A null msg overwrites the default, so getMsg() then
     * returns null.
     */
    public ApiException(int code, String msg) {
        super(msg);
        this.mCode = code;
        this.mMsg = msg;
    }

    public ApiException(int code, String msg, Throwable throwable) {
        super(msg, throwable);
        this.mCode = code;
        this.mMsg = msg;
    }

    /**
     * Throwable's constructor derives getMessage() from the cause, and mMsg keeps its default
     * text.
     */
    public ApiException(int code, Throwable throwable) {
        super(throwable);
        this.mCode = code;
    }

    /**
     * Delegates with CODE_OPERATION_FAILURE, giving code 4001 and the default message.
     */
    public ApiException() {
        this(CODE_OPERATION_FAILURE);
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }


    public void setCode(int code) {
        this.mCode = code;
    }

    /**
     * Changes only what getMsg() returns. getMessage() keeps the value passed to the constructor.
     */
    public void setMsg(String msg) {
        this.mMsg = msg;
    }

}
