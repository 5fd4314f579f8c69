/*
 * Holds the data of a shared app: logo, name, content, app number, group id and authorization
 * type. It implements Parcelable so that one object can be written into a Parcel and rebuilt from
 * it. The write order and the read order must stay in step, because Parcel values carry no field
 * names.
 */
package com.calvimex.chatbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AppShareBean implements Parcelable {

    public String logo;
    public String appName;
    public String content;
    public String appNo;
    public String groupId; // 群id
    public int authorizingType; // 授权类型

    public String getAppName() {
        return appName;
    }

    public String getAppNo() {
        return appNo;
    }

    public int getAuthorizingType() {
        return authorizingType;
    }

    public String getContent() {
        return content;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getLogo() {
        return logo;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppNo(String appNo) {
        this.appNo = appNo;
    }

    public void setAuthorizingType(int authorizingType) {
        this.authorizingType = authorizingType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is five strings, then the int. The Parcel constructor reads them back in
        // exactly this order.
        dest.writeString(logo);
        dest.writeString(appName);
        dest.writeString(content);
        dest.writeString(appNo);
        dest.writeString(groupId);
        dest.writeInt(authorizingType);
    }

    /**
     * Leaves every string null and authorizingType 0.
     */
    public AppShareBean(){

    }

    /**
     * Swapping any two readString calls here would silently swap those fields, so add or move
     * fields in writeToParcel and here together.
     */
    public AppShareBean(Parcel in) {
        logo = in.readString();
        appName = in.readString();
        content = in.readString();
        appNo = in.readString();
        groupId = in.readString();
        authorizingType = in.readInt();
    }

    /**
     * Parcel looks up this public static field, named CREATOR, to rebuild instances and arrays of
     * this type.
     */
    public static final Creator<AppShareBean> CREATOR = new Creator<AppShareBean>() {
        @Override
        public AppShareBean createFromParcel(Parcel in) {
            return new AppShareBean(in);
        }

        @Override
        public AppShareBean[] newArray(int size) {
            return new AppShareBean[size];
        }
    };
}
