/*
 * Holds the server address and the relative endpoint paths used for requests. The base address
 * comes from the sleep.api.url system property, with a built-in fallback, and the image, location
 * and H5 addresses are derived from it once while the class is initialised. Every endpoint
 * constant is a relative path with no leading slash, grouped by prefixes such as app/, business/,
 * system/, hardware/, yzm/ and dss/, so it forms a full URL only when appended to a base that ends
 * in "/".
 */
package zzw.library.http.api;

public class Api {

    /**
     * This is read once at class load, so -Dsleep.api.url must be set before Api is first touched.
     * The value should end in "/", because H5 and the fields derived below depend on that trailing
     * slash.
     */
    public static String URL = System.getProperty("sleep.api.url", "http://api.bedservice.example/");

    /**
     * The reference is copied at initialisation, so assigning URL later does not change BASE_URL,
     * IMGURL, locationUrl or H5, which were all computed from the starting value.
     */
    public static String BASE_URL = URL;

    public static String IMGURL = BASE_URL.substring(0, BASE_URL.lastIndexOf("/"));

    /**
     * The same cut is applied to URL, so with the starting values this equals IMGURL.
     */
    public static String locationUrl = URL.substring(0, URL.lastIndexOf("/"));

    public static final String H5 = URL + "app_h5/news_detail.html?id=";


    public static final String login = "app/login";
    public static final String loginBySms = "app/loginBySms";
    /**
     * Although the name says SMS login, this holds the app/oneKeyLogin path, so match server
     * routes by the path text rather than the constant name.
     */
    public static final String loginBySms2 = "app/oneKeyLogin";
    public static final String register = "app/user/register";
    public static final String recoverPassword = "app/user/recoverPassword";
    public static final String sendSms = "yzm/code/sendSms";

    public static final String fileUpload = "common/upload";

    public static final String userDevice_list = "business/userDevice/list";
    public static final String userDevice_bind = "business/userDevice/userBindDeviceVO";
    public static final String userDevice_unbind = "business/userDevice/unbind";
    public static final String getUserDevices = "business/device/getUserDevices";
    public static final String device = "business/device";
    public static final String user_profile = "system/user/profile";
    public static final String avatar = "system/user/profile/avatar";
    public static final String updatePwd = "system/user/profile/updatePwd";
    public static final String updateUser = "system/user/profile/updateUser";
    public static final String feedback = "business/feedback";
    public static final String device_list = "business/device/list";
    public static final String ARTICLE = "article/list/0/json";

    //  硬件控制相关
    public static final String setPressure = "hardware/device/setPressure";
    public static final String setHot = "hardware/device/setHot";
    public static final String setMotorStrength = "hardware/device/setMotorStrength";
    public static final String askState = "hardware/device/askState";
    public static final String setMode = "hardware/device/setMode";
    public static final String setBleJurisdiction = "hardware/device/setBleJurisdiction";
    public static final String setWakeupTime = "hardware/device/setWakeupTime";
    public static final String setAutoPTime = "hardware/device/setAutoPTime";
    public static final String setUserdata = "hardware/device/setUserdata";
    public static final String setHeight = "hardware/device/setHeight";
    public static final String setPressureMemory = "hardware/device/setPressureMemory";
    public static final String setVibrationTime = "hardware/device/setVibrationTime";
    public static final String setStopSnoring = "hardware/device/setStopSnoring";

    //    睡眠报告
    public static final String getSleepReport = "business/sleepReport/getSleepReport";
    public static final String getAWeekReport = "business/sleepReport/getAWeekReport";
    public static final String getAMonthSleepReport = "business/sleepReport/getAMonthSleepReport";
    public static final String getStatisticsData = "business/sleepReport/getStatisticsData";
    public static final String getBedHeartRateReport = "business/sleepReport/getBedHeartRateReport";

//    家庭管理
    public static final String getFamilyList = "yzm/userFamily/getMyFamilyList";
    public static final String getApplyFamilyList = "yzm/userFamily/getApplyFamilyList";
    /**
     * The name says filter, but the path ends in searchFamilyById; getMyFriends and getMyPraise
     * below also differ from their path text.
     */
    public static final String searchFamilyByFilter = "yzm/userFamily/searchFamilyById";
    public static final String handleAddFamily = "yzm/userFamily/handleAddFamily";
    public static final String addFamily = "yzm/userFamily/addFamily";

    //    好友
    public static final String getMyFriends = "yzm/userFriend/getMyFriend";
    public static final String getMyFans = "yzm/userFriend/getMyFans";
    public static final String addUserFriend = "yzm/userFriend/addUserFriend";
    public static final String cancelUserFriend = "yzm/userFriend/cancelUserFriend";
//    点赞我的
    public static final String getMyPraiseCount = "yzm/postPraise/getMyPraiseCount";
    public static final String getMyPraise = "yzm/postPraise/getMyPraises";
    public static final String getMyCollectionPost = "yzm/postPraise/getMyCollectionPost";
    public static final String addOrCancelPraise = "yzm/postPraise/addOrCancelPraise";


    /**
     * These are the bare post and comment resource paths, while the list endpoints below add /list
     * to the same prefixes.
     */
    public static final String pushPost = "yzm/post";
    public static final String pushPostComment = "yzm/postComment";
    public static final String getPostList = "yzm/post/list";
    public static final String getPostComment = "yzm/postComment/list";
    public static final String getMusicList = "yzm/music/list";
    public static final String praiseComment = "yzm/postCommentPraise/addOrCancelPraise";

    //    消息通知
    public static final String getUserMessageNotice = "business/userMessage/getNotice";
    public static final String getUserMessageList = "business/userMessage/list";

//    积分兑换
    public static final String commodityList = "dss/commodity/list";
    public static final String getUserExtra = "dss/userExtra/getUserExtra";
    public static final String exchangeCommodity = "dss/commodityOrder/exchangeCommodity";
}
