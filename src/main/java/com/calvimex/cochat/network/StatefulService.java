/*
 * Declares Retrofit endpoints for company structure, department and group membership, cloud files,
 * notices, approval requests and attendance, all under the stateful/V1 prefix except checkUpdate,
 * which uses stateless/v1. Retrofit turns each method into an HTTP call relative to the base URL
 * the service is built with, and wraps the decoded body in a ServerResponse emitted by an RxJava
 * Observable. Every method that takes input sends it as one form field named sign, so callers must
 * pack all arguments into that single string. The two POSTs without parameters skip
 * @FormUrlEncoded because Retrofit rejects a form-encoded method that has no @Field.
 */
package com.calvimex.cochat.network;

import com.calvimex.cochat.bean.ChatGroupUser;
import com.calvimex.cochat.bean.CloudStorageBean;
import com.calvimex.cochat.bean.CompanyDepartmentBean;
import com.calvimex.cochat.bean.CompanyDepartmentInfoBean;
import com.calvimex.cochat.bean.CompanyGroupInfoBean2;
import com.calvimex.cochat.bean.CompanyStructureBean;
import com.calvimex.cochat.bean.EmployeeInfoBean;
import com.calvimex.cochat.bean.NoticeBean;
import com.calvimex.cochat.bean.UpdateBean;
import com.calvimex.cochat.bean.UserInfoBean;
import com.calvimex.cochat.bean.approve.ApproveConfigBean;
import com.calvimex.cochat.bean.approve.ApproveStateBean;
import com.calvimex.cochat.bean.approve.ApproveTypeBean;
import com.calvimex.cochat.bean.approve.BaoXiaoDetailBean;
import com.calvimex.cochat.bean.approve.BaoxiaoConfigBean;
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean;
import com.calvimex.cochat.bean.approve.BudakaDetailBean;
import com.calvimex.cochat.bean.approve.CaiGouDetailBean;
import com.calvimex.cochat.bean.approve.ChuChaiDetailBean;
import com.calvimex.cochat.bean.approve.FeiYongConfigBean;
import com.calvimex.cochat.bean.approve.FeiYongDetailBean;
import com.calvimex.cochat.bean.approve.HuoDongJingFeiDetailBean;
import com.calvimex.cochat.bean.approve.LeaveConfigBean;
import com.calvimex.cochat.bean.approve.LeaveDetailBean;
import com.calvimex.cochat.bean.approve.OtDetailBean;
import com.calvimex.cochat.bean.approve.OutDetailBean;
import com.calvimex.cochat.bean.approve.YongCheConfigBean;
import com.calvimex.cochat.bean.approve.YongCheDetailBean;
import com.calvimex.cochat.bean.approve.YongZhangConfigBean;
import com.calvimex.cochat.bean.approve.YongZhangDetailBean;
import com.calvimex.cochat.bean.attendance.AttendanceCalendarBean;
import com.calvimex.cochat.bean.attendance.AttendanceClockBean;
import com.calvimex.cochat.bean.attendance.AttendanceRuleBean;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Because the return types are Observable, the Retrofit instance that creates this interface needs
 * an RxJava 2 call adapter. With that adapter, no request is sent until something subscribes, and
 * each new subscription issues a fresh request. Paths have no leading slash, so they are appended
 * to the base URL's own path rather than replacing it.
 */
public interface StatefulService {

    /**
     * 获取公司组织架构
     * @return
     */
    @GET("stateful/V1/company/structure")
    Observable<ServerResponse<CompanyStructureBean>> getCompanyStructure();

    /**
     * 获取公司群列表
     * @return
     */
    @GET("stateful/V1/group/list")
    Observable<ServerResponse<List<CompanyGroupInfoBean2>>> getGroupList(
    );

    /**
     * 检查更新
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateless/v1/checknewversion")
    Observable<ServerResponse<UpdateBean>> checkUpdate(
            @Field("sign") String sign
    );

    /**
     * 获取用户信息
     * @return
     */
    @GET("stateful/V1/company/employeeInfo")
    Observable<ServerResponse<UserInfoBean>> getUserInfo(
    );

    /**
     * 获取部门详细信息
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/department/detail")
    Observable<ServerResponse<CompanyDepartmentInfoBean>> getDepartmentInfo(
            @Field("sign") String sign
    );

    /**
     * 获取公司群详细信息
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/group/detail")
    Observable<ServerResponse<CompanyGroupInfoBean2>> getGroupInfo(
            @Field("sign") String sign
    );

    /**
     * Creates a department from the sign field. Unlike the membership calls below, it decodes the
     * reply into a CompanyDepartmentBean.
     */
    @FormUrlEncoded
    @POST("stateful/V1/department/create")
    Observable<ServerResponse<CompanyDepartmentBean>> addDepartment(
            @Field("sign") String sign
    );

    /**
     * Adds employees to a department. The payload is typed Object, so no specific bean is mapped
     * for the reply.
     */
    @FormUrlEncoded
    @POST("stateful/V1/department/addEmployees")
    Observable<ServerResponse<Object>> addDepartmentUsers(
            @Field("sign") String sign
    );

    /**
     * Counterpart of addDepartmentUsers at the removeEmployees path, with the same single sign
     * field and untyped payload.
     */
    @FormUrlEncoded
    @POST("stateful/V1/department/removeEmployees")
    Observable<ServerResponse<Object>> removeDepartmentUsers(
            @Field("sign") String sign
    );

    /**
     * Unlike removeGroupUsers, this add call decodes its payload as a list of ChatGroupUser
     * entries rather than Object.
     */
    @FormUrlEncoded
    @POST("stateful/V1/group/addGroupUsers")
    Observable<ServerResponse<List<ChatGroupUser>>> addGroupUsers(
            @Field("sign") String sign
    );

    /**
     * Removes members through the group/removeUsers path, whose naming does not mirror the
     * addGroupUsers path.
     */
    @FormUrlEncoded
    @POST("stateful/V1/group/removeUsers")
    Observable<ServerResponse<Object>> removeGroupUsers(
            @Field("sign") String sign
    );

    /**
     * Creates a group and decodes the reply into CompanyGroupInfoBean2, the same type used by
     * getGroupInfo and by the entries of getGroupList.
     */
    @FormUrlEncoded
    @POST("stateful/V1/group/create")
    Observable<ServerResponse<CompanyGroupInfoBean2>> createGroup(
            @Field("sign") String sign
    );

    /**
     * Leaves a group through the exit path and, like the other membership changes, returns an
     * untyped payload.
     */
    @FormUrlEncoded
    @POST("stateful/V1/group/exit")
    Observable<ServerResponse<Object>> exitGroup(
            @Field("sign") String sign
    );

    /**
     * Updates group info and returns a CompanyGroupInfoBean2, the same shape that createGroup and
     * getGroupInfo produce.
     */
    @FormUrlEncoded
    @POST("stateful/V1/group/updateInfo")
    Observable<ServerResponse<CompanyGroupInfoBean2>> updateGroupInfo(
            @Field("sign") String sign
    );

    /**
     * 获取员工信息
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/company/employeeDetail")
    Observable<ServerResponse<EmployeeInfoBean>> getEmployeeInfo(
            @Field("sign") String sign
    );

    /**
     * 更新用户信息
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/company/updateUserInfo")
    Observable<ServerResponse<Object>> updateUserInfo(
            @Field("sign") String sign
    );

    /**
     * 获取云文档列表
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/filecloud/list")
    Observable<ServerResponse<CloudStorageBean>> getStorageDir(
            @Field("sign") String sign
    );

    /**
     * 创建文件夹
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/filecloud/addfolder")
    Observable<ServerResponse<Object>> createStorageDir(
            @Field("sign") String sign
    );

    /**
     * 移动文档
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/filecloud/move")
    Observable<ServerResponse<Object>> moveStorage(
            @Field("sign") String sign
    );

    /**
     * 清空回收站
     * @return
     */
    @POST("stateful/V1/filecloud/clear")
    Observable<ServerResponse<Object>> clearTrashBin();

    /**
     * 删除文件
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/filecloud/delete")
    Observable<ServerResponse<Object>> deleteFile(
            @Field("sign") String sign
    );

    /**
     * 添加文件
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/filecloud/addfiles")
    Observable<ServerResponse<Object>> createFile(
            @Field("sign") String sign
    );

    /**
     * 获取通知
     * @return
     */
    @POST("stateful/V1/notice/list")
    Observable<ServerResponse<List<NoticeBean>>> getNotice(
    );

    /**
     * 获取通知详细信息
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/notice/get")
    Observable<ServerResponse<NoticeBean>> getNoticeDetail(
            @Field("sign") String sign
    );

    /**
     * 删除通知
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/notice/del")
    Observable<ServerResponse<NoticeBean>> deleteNotice(
            @Field("sign") String sign
    );

    /**
     * 发布通知
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/notice/add")
    Observable<ServerResponse<Object>> publishNotice(
            @Field("sign") String sign
    );

    /**
     * 获取审批类型
     * @return
     */
    @GET("stateful/V1/approve/openList")
    Observable<ServerResponse<List<ApproveTypeBean>>> getApproveType(
    );

    /**
     * 获取审批列表
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/approve/stateList")
    Observable<ServerResponse<List<ApproveStateBean>>> getApproveList(
            @Field("sign") String sign
    );

    /**
     * 搜索审批
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/approve/stateSearch")
    Observable<ServerResponse<List<ApproveStateBean>>> searchApprove(
            @Field("sign") String sign
    );

    /**
     * 提交审批操作
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/approve/action")
    Observable<ServerResponse<Object>> postApproveResult(
            @Field("sign") String sign
    );

    /**
     * 获取审批配置信息
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/approve/userApproveConfig")
    Observable<ServerResponse<ApproveConfigBean>> getApproveConfig(
            @Field("sign") String sign
    );

    /**
     * 添加审批备注
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/approve/addNote")
    Observable<ServerResponse<Object>> submitApproveNote(
            @Field("sign") String sign
    );

    /**
     * 删除审批备注
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/approve/delNote")
    Observable<ServerResponse<Object>> deleteApproveNote(
            @Field("sign") String sign
    );

    /**
     * First of the per-type submission calls. Each one posts its whole form as the single sign
     * field to a distinct apply path. This call and submitApproveBudaka decode a
     * BaseApproveDetailBean; the rest return Object.
     */
    @FormUrlEncoded
    @POST("stateful/V1/outwork/applyOutwork")
    Observable<ServerResponse<BaseApproveDetailBean>> submitApproveOut(
            @Field("sign") String sign
    );

    /**
     * Posts to leave/applyLeave. Unlike submitApproveOut, the payload is typed Object, so any
     * typed view of the request comes from getLeaveDetail.
     */
    @FormUrlEncoded
    @POST("stateful/V1/leave/applyLeave")
    Observable<ServerResponse<Object>> submitApproveLeave(
            @Field("sign") String sign
    );

    /**
     * Posts to overtime/applyOvertime and gets an untyped payload back.
     */
    @FormUrlEncoded
    @POST("stateful/V1/overtime/applyOvertime")
    Observable<ServerResponse<Object>> submitApproveOT(
            @Field("sign") String sign
    );

    /**
     * Posts to businessTrip/applyBusinessTrip and gets an untyped payload back.
     */
    @FormUrlEncoded
    @POST("stateful/V1/businessTrip/applyBusinessTrip")
    Observable<ServerResponse<Object>> submitApproveChuChai(
            @Field("sign") String sign
    );

    /**
     * Posts to reimbursement/applyReimbursement. Its matching config comes from
     * getApproveConfigBaoXiao.
     */
    @FormUrlEncoded
    @POST("stateful/V1/reimbursement/applyReimbursement")
    Observable<ServerResponse<Object>> submitApproveBaoXiao(
            @Field("sign") String sign
    );

    /**
     * Posts to activity/applyActivityFunds. This interface has no per-type config call for this
     * type.
     */
    @FormUrlEncoded
    @POST("stateful/V1/activity/applyActivityFunds")
    Observable<ServerResponse<Object>> submitApproveHuoDongJingFei(
            @Field("sign") String sign
    );

    /**
     * Posts to expense/applyExpense. Its config comes from getApproveConfigFeiYong.
     */
    @FormUrlEncoded
    @POST("stateful/V1/expense/applyExpense")
    Observable<ServerResponse<Object>> submitApproveFeiYong(
            @Field("sign") String sign
    );

    /**
     * Posts to purchase/applyPurchase. Like the activity-funds call, it has no config endpoint
     * here.
     */
    @FormUrlEncoded
    @POST("stateful/V1/purchase/applyPurchase")
    Observable<ServerResponse<Object>> submitApproveCaiGou(
            @Field("sign") String sign
    );

    /**
     * Posts to car/applyBusinessCar. Its config comes from getApproveConfigYongChe.
     */
    @FormUrlEncoded
    @POST("stateful/V1/car/applyBusinessCar")
    Observable<ServerResponse<Object>> submitApproveYongChe(
            @Field("sign") String sign
    );

    /**
     * Posts to seal/applySeal. Its config comes from getApproveConfigYongZhang.
     */
    @FormUrlEncoded
    @POST("stateful/V1/seal/applySeal")
    Observable<ServerResponse<Object>> submitApproveYongZhang(
            @Field("sign") String sign
    );

    /**
     * Posts to makeup/applyMakeup and, like submitApproveOut, decodes a BaseApproveDetailBean
     * instead of Object.
     */
    @FormUrlEncoded
    @POST("stateful/V1/makeup/applyMakeup")
    Observable<ServerResponse<BaseApproveDetailBean>> submitApproveBudaka(
            @Field("sign") String sign
    );

    /**
     * The per-type config fetches are parameterless GETs, unlike getApproveConfig, which posts a
     * sign field. This one covers the leave path.
     */
    @GET("stateful/V1/leave/userLeaveConfig")
    Observable<ServerResponse<LeaveConfigBean>> getApproveConfigLeave(
    );

    /**
     * GET config for the expense path, decoded into FeiYongConfigBean.
     */
    @GET("stateful/V1/expense/userExpenseConfig")
    Observable<ServerResponse<FeiYongConfigBean>> getApproveConfigFeiYong(
    );

    /**
     * GET config for the car path, decoded into YongCheConfigBean.
     */
    @GET("stateful/V1/car/userCarConfig")
    Observable<ServerResponse<YongCheConfigBean>> getApproveConfigYongChe(
    );

    /**
     * GET config for the seal path, decoded into YongZhangConfigBean.
     */
    @GET("stateful/V1/seal/userSealConfig")
    Observable<ServerResponse<YongZhangConfigBean>> getApproveConfigYongZhang(
    );

    /**
     * GET config for the reimbursement path. Its bean is BaoxiaoConfigBean, with a lowercase x,
     * while the detail type is BaoXiaoDetailBean.
     */
    @GET("stateful/V1/reimbursement/userReimbursementConfig")
    Observable<ServerResponse<BaoxiaoConfigBean>> getApproveConfigBaoXiao(
    );

    /**
     * The detail fetches mirror the submit calls path for path. Each posts a sign field to its
     * type's detail endpoint and decodes a bean specific to that type; this one reads
     * outwork/outworkDetail.
     */
    @FormUrlEncoded
    @POST("stateful/V1/outwork/outworkDetail")
    Observable<ServerResponse<OutDetailBean>> getOutDetail(
            @Field("sign") String sign
    );

    /**
     * Overtime detail. It is the only typed view of an overtime request here, since
     * submitApproveOT returns Object.
     */
    @FormUrlEncoded
    @POST("stateful/V1/overtime/overtimeDetail")
    Observable<ServerResponse<OtDetailBean>> getOTDetail(
            @Field("sign") String sign
    );

    /**
     * Leave detail, sharing the leave/ prefix with submitApproveLeave and getApproveConfigLeave.
     */
    @FormUrlEncoded
    @POST("stateful/V1/leave/leaveDetail")
    Observable<ServerResponse<LeaveDetailBean>> getLeaveDetail(
            @Field("sign") String sign
    );

    /**
     * Business-trip detail, paired with submitApproveChuChai, which has no config call in this
     * interface.
     */
    @FormUrlEncoded
    @POST("stateful/V1/businessTrip/businessTripDetail")
    Observable<ServerResponse<ChuChaiDetailBean>> getChuChaiDetail(
            @Field("sign") String sign
    );

    /**
     * Reimbursement detail, decoded into BaoXiaoDetailBean rather than the BaoxiaoConfigBean used
     * for its config.
     */
    @FormUrlEncoded
    @POST("stateful/V1/reimbursement/reimbursementDetail")
    Observable<ServerResponse<BaoXiaoDetailBean>> getBaoXiaoDetail(
            @Field("sign") String sign
    );

    /**
     * Activity-funds detail under activity/, the same prefix as submitApproveHuoDongJingFei.
     */
    @FormUrlEncoded
    @POST("stateful/V1/activity/activityFundsDetail")
    Observable<ServerResponse<HuoDongJingFeiDetailBean>> getHuoDongJingFeiDetail(
            @Field("sign") String sign
    );

    /**
     * Expense detail, paired with submitApproveFeiYong and getApproveConfigFeiYong.
     */
    @FormUrlEncoded
    @POST("stateful/V1/expense/expenseDetail")
    Observable<ServerResponse<FeiYongDetailBean>> getFeiYongDetail(
            @Field("sign") String sign
    );

    /**
     * Purchase detail, paired with submitApproveCaiGou.
     */
    @FormUrlEncoded
    @POST("stateful/V1/purchase/purchaseDetail")
    Observable<ServerResponse<CaiGouDetailBean>> getCaiGouDetail(
            @Field("sign") String sign
    );

    /**
     * Business-car detail under car/, paired with submitApproveYongChe and
     * getApproveConfigYongChe.
     */
    @FormUrlEncoded
    @POST("stateful/V1/car/businessCarDetail")
    Observable<ServerResponse<YongCheDetailBean>> getYongCheDetail(
            @Field("sign") String sign
    );

    /**
     * Seal detail, paired with submitApproveYongZhang and getApproveConfigYongZhang.
     */
    @FormUrlEncoded
    @POST("stateful/V1/seal/sealDetail")
    Observable<ServerResponse<YongZhangDetailBean>> getYongZhangDetail(
            @Field("sign") String sign
    );

    /**
     * Makeup detail, decoded into BudakaDetailBean, a separate type from the BaseApproveDetailBean
     * that submitApproveBudaka returns.
     */
    @FormUrlEncoded
    @POST("stateful/V1/makeup/makeupDetail")
    Observable<ServerResponse<BudakaDetailBean>> getBudakaDetail(
            @Field("sign") String sign
    );

    /**
     * 获取考勤记录
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/attendance/clockinlist")
    Observable<ServerResponse<AttendanceRuleBean>> getAttendanceHistory(
            @Field("sign") String sign
    );

    /**
     * 获取考勤日信息
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/attendance/calendar")
    Observable<ServerResponse<List<AttendanceCalendarBean>>> getAttendanceCalendar(
            @Field("sign") String sign
    );

    /**
     * 考勤打卡
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/attendance/punch")
    Observable<ServerResponse<AttendanceClockBean>> startAttendance(
            @Field("sign") String sign
    );

    /**
     * 获取考勤规则
     * @param sign
     * @return
     */
    @FormUrlEncoded
    @POST("stateful/V1/attendance/check")
    Observable<ServerResponse<AttendanceRuleBean>> getAttendanceRule(
            @Field("sign") String sign
    );
}
