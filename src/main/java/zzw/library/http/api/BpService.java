/*
 * Declares the HTTP endpoints the app calls, as a Retrofit interface whose methods each return an
 * RxJava Observable; Retrofit generates the implementation, and the request is made when the
 * Observable is subscribed. Most replies are decoded into RowsWrapper for a single data value or
 * RowsWrapperList for a list, each carrying msg and code beside the data, while fileUpload maps
 * straight to FileUploadBean. Arguments travel as query parameters, url-encoded form fields,
 * multipart parts, a path segment or a converted request body, depending on each method's
 * annotations. The interface holds no state, so calls are independent and may be made in any
 * order.
 */
package zzw.library.http.api;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import zzw.library.bean.AWeekReportBean;
import zzw.library.bean.BedHeartRateReport;
import zzw.library.bean.CommodityListBean;
import zzw.library.bean.DeviceListBean;
import zzw.library.bean.FileUploadBean;
import zzw.library.bean.MessageNoticeListBean;
import zzw.library.bean.MusicBean;
import zzw.library.bean.PostBean;
import zzw.library.bean.PostCommentList;
import zzw.library.bean.SleepReportBean;
import zzw.library.bean.StatisticsDataBean;
import zzw.library.bean.UseFamilyBean;
import zzw.library.bean.UserDeviceBean;
import zzw.library.bean.UserExtra;
import zzw.library.bean.UserFriendListBean;
import zzw.library.bean.UserInfoBean;

/**
 * No path has a leading slash, so Retrofit resolves each one relative to the base URL the instance
 * is built with, keeping any path prefix that base URL ends with. Each method except loginBySms2,
 * login, sendSms, register and recoverPassword carries the fixed header Authorization: 1, so those
 * five account-entry calls go out without it.
 */
public interface BpService {


    /**
     * Fields in an interface are implicitly public static final, so IO and ASYNC are compile-time
     * constants shared by every user of the interface, not per-call state.
     */
    String IO = "io";
    String ASYNC = "async";

    /**
     * 设置蓝牙名字
     */
    @Headers("Authorization: 1")
    @PUT("business/device")
    Observable<RowsWrapper<String>> device(@Query("userId") String userId,
                                            @Query("friendlyName") String friendlyName,
                                            @Query("deviceId") String deviceId);

    /**
     * 获取用户设备
     *
     * @param userId
     */
    @Headers("Authorization: 1")
    @GET("business/device/getUserDevices")
    Observable<RowsWrapperList<UserDeviceBean>> getUserDevices(@Query("userId") Long userId);

    /**
     * 登录接口
     */
    @POST("app/oneKeyLogin")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> loginBySms2(@Field("phone") String phone, @Field("code") String code);



    /**
     * The phone number goes out as username.
     */
    @POST("app/login")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> login(@Field("username") String phone, @Field("password") String password);

    /**
     * 获取短信验证码
     */
    @GET("yzm/code/sendSms")
    Observable<RowsWrapper<String>> sendSms(@Query("phone") String phone,@Query("type") String type);

    /**
     * 账号注册
     */
    @POST("app/user/register")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> register(@Field("phone") String phone, @Field("password") String password,@Field("code") String code);


    /**
     * 重设密码
     */
    @POST("app/user/recoverPassword")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> recoverPassword(@Field("account") String phone, @Field("code") String code,@Field("newPassword") String newPassword);


    /**
     * 修改用户名
     */
    @Headers("Authorization: 1")
    @POST("system/user/profile/updateUser")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> updateUser(@Field("userId") Long userId,@Field("nickName")  String nickName);

    /**
     * 修改密码
     */
    @Headers("Authorization: 1")
    @PUT("system/user/profile/updatePwd")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> updatePwd(@Field("newPassword") String newPassword,@Field("oldPassword") String oldPassword);

    /**
     * 获取个人信息
     */
    @Headers("Authorization: 1")
    @GET("system/user/profile")
    Observable<RowsWrapper<UserInfoBean>> getUserInfo();

    /**
     * 意见反馈
     */
    @Headers("Authorization: 1")
    @POST("business/feedback")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> feedback(@Field("content") String content, @Field("feedbackImg") String feedbackImg, @Field("userId") Long userId, @Field("type") String type);

    //获取用户附加信息
    @GET("dss/userExtra/getUserExtra")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<UserExtra>> getUserExtra(@Query("userId") String userId);

    //获取某天的睡眠报告
    @GET("business/sleepReport/getSleepReport")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<SleepReportBean>> getSleepReport(@Query("date") String date, @Query("mac") String mac);


    //睡眠报告的统计数据
    @GET("business/sleepReport/getStatisticsData")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<StatisticsDataBean>> getStatisticsData(@Query("sleepReportId") Long sleepReportId);

    /**
     * Sends beginTime, endTime and mac as query parameters exactly as given; the strings are
     * neither parsed nor checked on the client, so the caller must supply them in the form the
     * server accepts.
     */
    @GET("business/sleepReport/getBedHeartRateReport")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<BedHeartRateReport>> getBedHeartRateReport(@Query("beginTime") String beginTime, @Query("endTime") String endTime, @Query("mac") String mac);


    /**
     * The week report is selected by a date and the numeric deviceId, unlike the month report
     * below, which is selected by mac; both decode into a list of AWeekReportBean.
     */
    @GET("business/sleepReport/getAWeekReport")
    @Headers("Authorization: 1")
    Observable<RowsWrapperList<AWeekReportBean>> getAWeekReport(@Query("date") String date, @Query("deviceId") Long deviceId);

    @GET("business/sleepReport/getAMonthSleepReport")
    @Headers("Authorization: 1")
    Observable<RowsWrapperList<AWeekReportBean>> getAMonthSleepReport(@Query("mac") String mac, @Query("month") String month, @Query("year") String year);


    //同意或拒绝
    @POST("yzm/userFamily/handleAddFamily")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> handleAddFamily(@Field("isAgree") String isAgree, @Field("userFamilyId") Long userFamilyId);

    /**
     * Posts both ids as form fields; the reply's data is a String, so any result beyond code and
     * msg arrives as text.
     */
    @POST("yzm/userFamily/addFamily")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> addFamily(@Field("userId") Long userId, @Field("familyId") Long familyId);
    //获取申请列表
    @GET("yzm/userFamily/getApplyFamilyList")
    @Headers("Authorization: 1")
    Observable<RowsWrapperList<UseFamilyBean>> getApplyFamilyList(@Query("userId") Long userId);

    /**
     * The Java name getFamilyList differs from the server path getMyFamilyList; callers use the
     * Java name, while only the path reaches the server.
     */
    @GET("yzm/userFamily/getMyFamilyList")
    @Headers("Authorization: 1")
    Observable<RowsWrapperList<UseFamilyBean>> getFamilyList(@Query("userId") Long userId);


    /**
     * Despite the path searchFamilyById, this sends the caller's userId with a free-text keyword
     * and decodes the hits as UserInfoBean, not UseFamilyBean.
     */
    @GET("yzm/userFamily/searchFamilyById")
    @Headers("Authorization: 1")
    Observable<RowsWrapperList<UserInfoBean>> searchUserByFilter(@Query("userId") Long userId, @Query("keyword") String keyword);



    /**
     * 用户头像上传
     */
    @POST("system/user/profile/avatar")
    @Headers("Authorization: 1")
    @Multipart
    Observable<RowsWrapper<String>> avatar(@Part MultipartBody.Part file);

    /**
     * 文件上传
     */
    @POST("common/upload")
    @Headers("Authorization: 1")
    @Multipart
    Observable<FileUploadBean> fileUpload(@Part MultipartBody.Part file);



    //用户添加关注
    @POST("yzm/userFriend/addUserFriend")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<String>> addUserFriend(@Body UserFriendListBean.UserFriend userFriend);

    /**
     * 用户取消关注
     */
    @POST("yzm/userFriend/cancelUserFriend")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<String>> cancelUserFriend(@Body UserFriendListBean.UserFriend userFriend);

    /**
     * 获取关注的人列表
     *
     * @param id
     */
    @GET("yzm/userFriend/getMyFriend")
    @Headers("Authorization: 1")
    Observable<RowsWrapperList<UserFriendListBean.UserFriend>> getMyFriends(@Query("userId") Long id);

    //getMyFans
    @GET("yzm/userFriend/getMyFans")
    @Headers("Authorization: 1")
    Observable<RowsWrapperList<UserFriendListBean.UserFriend>> getMyFans(@Query("userId") Long id);



    /**
     * Liked posts come back as a RowsWrapperList of PostBean.DataBean, whereas collected posts
     * below come back as one RowsWrapper holding a PostBean, so the two results are unpacked
     * differently.
     */
    @GET("yzm/postPraise/getMyPraises")
    @Headers("Authorization: 1")
    Observable<RowsWrapperList<PostBean.DataBean>> getMyPraise(@Query("userId") Long id);

    /**
     * 获取收藏列表
     *
     * @param id
     */
    @GET("yzm/postPraise/getMyCollectionPost")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<PostBean>> getMyCollectionPost(@Query("userId") Long id);


    /**
     * All three values and both device identifiers, deviceId and mac, are strings sent as form
     * fields unchanged, so any number formatting is the caller's job.
     */
    @POST("hardware/device/setAutoPTime")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setAutoPTime(@Field("PATHS") String PATHS, @Field("PATMS") String PATMS, @Field("PATWS") String PATWS, @Field("deviceId") String deviceId, @Field("mac") String mac);

    /**
     * This and the next three methods post to the same setPressure endpoint, each with one
     * pressure key plus mac, so the form body carries only that key and the mac; setPressure below
     * sends all four keys at once.
     */
    @POST("hardware/device/setPressure")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setPressurePSBLS(@Field("PSBLS") String PSBLS, @Field("mac") String mac);

    /**
     * Same endpoint as setPressurePSBLS; only the key differs, here PSBRS.
     */
    @POST("hardware/device/setPressure")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setPressurePSBRS(@Field("PSBRS") String PSBRS, @Field("mac") String mac);

    /**
     * Same endpoint as setPressurePSBLS; only the key differs, here PSWLS.
     */
    @POST("hardware/device/setPressure")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setPressurePSWLS(@Field("PSWLS") String PSWLS, @Field("mac") String mac);

    /**
     * Same endpoint as setPressurePSBLS; only the key differs, here PSWRS.
     */
    @POST("hardware/device/setPressure")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setPressurePSWRS(@Field("PSWRS") String PSWRS, @Field("mac") String mac);


    @POST("hardware/device/setPressure")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setPressure(@Field("PSBLS") String PSBLS, @Field("PSBRS") String PSBRS, @Field("PSWLS") String PSWLS,
                                                 @Field("PSWRS") String PSWRS, @Field("deviceId") Long deviceId);

    /**
     * The left side's three keys end in L and the device is named by mac; setStopSnoringRight
     * posts to this same endpoint with the R keys.
     */
    @POST("hardware/device/setStopSnoring")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setStopSnoringLeft(@Field("SSHL") String SSHL, @Field("SSSL") String SSSL, @Field("SSTL") String SSTL, @Field("mac") String mac);

    /**
     * Same endpoint as the left variant; the right side's keys end in R.
     */
    @POST("hardware/device/setStopSnoring")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setStopSnoringRight(@Field("SSHR") String SSHR, @Field("SSSR") String SSSR, @Field("SSTR") String SSTR, @Field("mac") String mac);

    /**
     * Sends the single HOTS value with the device mac as a form post.
     */
    @POST("hardware/device/setHot")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setHot(@Field("HOTS") String HOTS, @Field("mac") String mac);


    /**
     * Sends the single MODES value with the device mac as a form post.
     */
    @POST("hardware/device/setMode")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setMode(@Field("MODES") String MODES, @Field("mac") String mac);


    /**
     * Each of the four single-motor variants sends one of MS1S to MS4S together with the shared
     * MSHDS and MSTDS values and the mac, all to the same setMotorStrength endpoint.
     */
    @POST("hardware/device/setMotorStrength")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setMotorStrengthMS1S(@Field("MS1S") String MS1S, @Field("MSHDS") String MSHDS, @Field("MSTDS") String MSTDS, @Field("mac") String mac);


    /**
     * As setMotorStrengthMS1S, but the strength goes under MS2S.
     */
    @POST("hardware/device/setMotorStrength")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setMotorStrengthMS2S(@Field("MS2S") String MS2S, @Field("MSHDS") String MSHDS, @Field("MSTDS") String MSTDS, @Field("mac") String mac);


    /**
     * As setMotorStrengthMS1S, but the strength goes under MS3S.
     */
    @POST("hardware/device/setMotorStrength")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setMotorStrengthMS3S(@Field("MS3S") String MS3S, @Field("MSHDS") String MSHDS, @Field("MSTDS") String MSTDS, @Field("mac") String mac);

    /**
     * As setMotorStrengthMS1S, but the strength goes under MS4S.
     */
    @POST("hardware/device/setMotorStrength")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setMotorStrengthMS4S(@Field("MS4S") String MS4S, @Field("MSHDS") String MSHDS, @Field("MSTDS") String MSTDS, @Field("mac") String mac);


    /**
     * Sends all four motor keys at once, names the device by numeric deviceId instead of mac, and
     * sends neither MSHDS nor MSTDS.
     */
    @POST("hardware/device/setMotorStrength")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setMotorStrength(@Field("MS1S") String MS1S, @Field("MS2S") String MS2S, @Field("MS3S") String MS3S, @Field("MS4S") String MS4S, @Field("deviceId") Long deviceId);

    @POST("hardware/device/setWakeupTime")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setWakeupTimeLeft(@Field("WUHSL") String L_WUHS, @Field("WUMSL") String L_WUMS, @Field("WUWSL") String L_WUWS, @Field("WUSHL") String L_WUSH, @Field("mac") String mac);

    /**
     * The right side's wake-up values; their keys end in R.
     */
    @POST("hardware/device/setWakeupTime")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> setWakeupTimeRight(@Field("WUHSR") String R_WUHS, @Field("WUMSR") String R_WUMS, @Field("WUWSR") String R_WUWS, @Field("WUSHR") String R_WUSH, @Field("mac") String mac);



    //获取动态列表
    @GET("yzm/post/list")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<PostBean>> getPostList(
            @Query("attentionUserId") Long attentionUserId);

    /**
     * 动态点赞和取消
     *
     * @param postId
     */
    @GET("yzm/postPraise/addOrCancelPraise")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<String>> addOrCancelPraise(@Query("postId") Long postId, @Query("userId") Long userId);

    //获取点赞量
    @GET("yzm/postPraise/getMyPraiseCount")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<Integer>> getMyPraiseCount(@Query("userId") Long userId);

    /**
     * The post object goes as the request body after conversion by the converter the Retrofit
     * instance was built with, rather than as form fields.
     */
    @POST("yzm/post")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<String>> pushPost(@Body PostBean.DataBean dataBean);

    /** 获取动态详情 */
    @GET("yzm/post/{postId}")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<PostBean.DataBean>> getPostDetail(@Path("postId") Long postId);

    //获得动态的评论列表
    @GET("yzm/postComment/list")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<PostCommentList>> getPostComment(@Query("postId") Long postId);

    //评论点赞和取消
    @GET("yzm/postCommentPraise/addOrCancelPraise")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<String>> praiseComment(@Query("postCommentId") Long postCommentId, @Query("userId") Long userId);


    /**
     * Same pattern as pushPost: the comment object is converted into the request body instead of
     * being split into form fields.
     */
    @Headers("Authorization: 1")
    @POST("yzm/postComment")
    Observable<RowsWrapper<String>> pushPostComment(@Body PostCommentList.PostComment dataBean);


    //获取商品列表
    @GET("dss/commodity/list")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<CommodityListBean>> getCommodityList(@Query("status") String status);
    //兑换
    @POST("dss/commodityOrder/exchangeCommodity")
    @Headers("Authorization: 1")
    @FormUrlEncoded
    Observable<RowsWrapper<String>> exchangeCommodity(@Field("userId") String userId, @Field("commodityId") String commodityId, @Field("shippingAddressId") String shippingAddressId);



    //绑定设备
    @POST("business/userDevice/userBindDeviceVO")
    @FormUrlEncoded
    @Headers("Authorization: 1")
    Observable<RowsWrapper<Long>> userDevice_bind(@Field("mac") String mac, @Field("userId") Long userId,
                                                  @Field("deviceTypes") String deviceTypes, @Field("deviceVersion") String deviceVersion,
                                                  @Field("friendlyName") String friendlyName, @Field("blueName") String blueName);

    //取消绑定设备
    @POST("business/userDevice/unbind")
    @FormUrlEncoded
    @Headers("Authorization: 1")
    Observable<RowsWrapper<String>> userDevice_unbind(@Field("deviceId") String deviceId, @Field("userId") Long userId);

    /**
     * Takes no arguments, so the request carries only the fixed header; it returns one RowsWrapper
     * of DeviceListBean, whereas userDevice_list wraps a UserDeviceBean and getUserDevices returns
     * a list of them.
     */
    @GET("business/device/list")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<DeviceListBean>> device_list();

    //获取绑定设备列表
    @GET("business/userDevice/list")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<UserDeviceBean>> userDevice_list();


    //获取消息列表
    @GET("business/userMessage/list")
    @Headers("Authorization: 1")
    Observable<RowsWrapperList<MessageNoticeListBean.MessageNoticeBean>> getUserMessageList(@Query("userId") String userId, @Query("noticeType") String noticeType);

    //消息通知
    @GET("business/userMessage/getNotice")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<MessageNoticeListBean.MessageNoticeBean>> getUserMessageNotice(@Query("noticeId") String noticeId, @Query("userId") String userId);


    //获取音频资源列表
    @GET("yzm/music/list")
    @Headers("Authorization: 1")
    Observable<RowsWrapper<MusicBean>> getMusicList(@Query("type") String condition);

}
