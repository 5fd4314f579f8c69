/*
 * Holds one approval message: the applicant, the current approver, the state, up to three content
 * strings, and the related business id. Two checks compare a caller-supplied user id against the
 * stored ids. isApproveMode tests whether that user is the current approver, and isCopyMode tests
 * whether the user is anyone other than the applicant. The two checks are independent, so one user
 * can satisfy both. Unlike the sibling beans, this class is not Parcelable.
 */
package com.calvimex.chatbase.bean;

/**
 * Description: im消息实体类 (审批)
 */
public class ApproveBean {
    /**
     * 消息来源
     */
    public int approveType;

    /**
     * 申请人id
     */
    public Long applyUserId;

    /**
     * 申请人
     */
    public String applyUserName;

    /**
     * 审批状态
     */
    public int approveState;

    /**
     * 审批名称
     */
    public String approveName;

    /**
     * 当前待审批人id
     */
    public Long curApproveUserId;

    /**
     * 内容
     */
    public String content1;
    /**
     * content2 and content3 are further content slots next to content1; nothing here requires any
     * of the three to be set.
     */
    public String content2;
    public String content3;


    /**
     * 业务id
     */
    public Long businessId;

    /**
     * 处理操作，默认 -1
     */
    public int dealAction = -1;


    public Long getApplyUserId() {
        return applyUserId;
    }

    public String getApplyUserName() {
        return applyUserName;
    }

    public String getApproveName() {
        return approveName;
    }

    public int getApproveState() {
        return approveState;
    }

    public int getApproveType() {
        return approveType;
    }

    /**
     * Boxes the int type, so the result is never null; for example, approveType 3 gives 3L.
     */
    public Long getApproveTypeOfLong() {
        return Long.valueOf(approveType);
    }

    public Long getBusinessId() {
        return businessId;
    }

    public String getContent1() {
        return content1;
    }

    public String getContent2() {
        return content2;
    }

    public String getContent3() {
        return content3;
    }

    public Long getCurApproveUserId() {
        return curApproveUserId;
    }

    public int getDealAction() {
        return dealAction;
    }

    /**
     * 是否为审批模式
     *
     * @return true：当前用户为待审批人
     */
    public boolean isApproveMode(Long uId) {
        // uId must not be null, because equals is called on it. A null curApproveUserId simply
        // gives false, and Long.equals compares values, so two equal ids in separate objects still
        // match.
        if (uId.equals(curApproveUserId)) {
            return true;
        }

        return false;
    }

    /**
     * 是否为抄送模式
     *
     * @return true：当前用户不是申请人
     */
    public boolean isCopyMode(Long uId) {
        // Returns true for every user but the applicant, including when applyUserId is null. For
        // example, uId 5 against applyUserId 5 gives false, and against 7 it gives true.
        if (!uId.equals(applyUserId)) {
            return true;
        }

        return false;
    }


    public void setApplyUserId(Long applyUserId) {
        this.applyUserId = applyUserId;
    }

    public void setApplyUserName(String applyUserName) {
        this.applyUserName = applyUserName;
    }

    public void setApproveName(String approveName) {
        this.approveName = approveName;
    }

    public void setApproveState(int approveState) {
        this.approveState = approveState;
    }

    public void setApproveType(int approveType) {
        this.approveType = approveType;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }

    public void setContent1(String content1) {
        this.content1 = content1;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    public void setContent3(String content3) {
        this.content3 = content3;
    }

    public void setCurApproveUserId(Long curApproveUserId) {
        this.curApproveUserId = curApproveUserId;
    }

    /**
     * Nothing here checks the value against the default of -1, so any int can be stored.
     */
    public void setDealAction(int dealAction) {
        this.dealAction = dealAction;
    }
}
