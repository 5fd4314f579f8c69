/*
 * Declares Retrofit endpoints for verification codes, login, registration and password reset under
 * stateless/v1, plus the app list, company list, company switch and app lookup under stateful/V1.
 * Each call returns an RxJava Observable of ServerResponse, and every input travels in one form
 * field named sign.
 */
package com.calvimex.cochat.network;

import com.calvimex.cochat.bean.AppBean;
import com.calvimex.cochat.bean.CompanyBean;
import com.calvimex.cochat.bean.UserConfigBean;
import com.calvimex.cochat.bean.VerifyCodeBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * login and resetPassword both decode a UserConfigBean, while register and switchCompany return an
 * untyped Object payload. The only list results come from the two parameterless GETs, getMyApps
 * and getUserCompanies.
 */
public interface UserService {
    /**
     * 获取验证码
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateless/v1/getVerifyCode")
    Observable<ServerResponse<VerifyCodeBean>> getVerifyCode(
            @Field("sign") String sign
    );

    /**
     * 用户登录
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateless/v1/login")
    Observable<ServerResponse<UserConfigBean>> login(
            @Field("sign") String sign
    );

    /**
     * 用户注册
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateless/v1/registerUser")
    Observable<ServerResponse<Object>> register(
            @Field("sign") String sign
    );

    /**
     * 重置密码
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateless/v1/resetPassword")
    Observable<ServerResponse<UserConfigBean>> resetPassword(
            @Field("sign") String sign
    );

    /**
     * 获取应用列表
     * @return
     */
    @GET("stateful/V1/getMyApps")
    Observable<ServerResponse<List<AppBean>>> getMyApps(
    );

    /**
     * 获取用户所在多公司
     * @return
     */
    @GET("stateful/V1/companies")
    Observable<ServerResponse<List<CompanyBean>>> getUserCompanies(
    );

    /**
     * 切换公司
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/switchCompany")
    Observable<ServerResponse<Object>> switchCompany(
            @Field("sign") String sign
    );

    /**
     * 根据IM账号获取应用信息
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/getAppInfoByImAccount")
    Observable<ServerResponse<AppBean>> getAppInfo(
            @Field("sign") String sign
    );
}
