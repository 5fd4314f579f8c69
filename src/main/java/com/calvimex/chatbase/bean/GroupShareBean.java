/*
 * Holds a shared group's id, avatar and company name, and passes them between components as a
 * Parcelable.
 */
package com.calvimex.chatbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupShareBean implements Parcelable {
    public String avatar;
    public String groupId;
    public String companyName;

    public GroupShareBean() {
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Reads groupId first, unlike the declaration order, because writeToParcel writes groupId,
     * avatar, companyName. Reordering only one side would swap values, for example putting the
     * avatar into groupId.
     */
    public GroupShareBean(Parcel in) {
        groupId = in.readString();
        avatar = in.readString();
        companyName = in.readString();
    }

    public static final Creator<GroupShareBean> CREATOR = new Creator<GroupShareBean>() {
        @Override
        public GroupShareBean createFromParcel(Parcel in) {
            return new GroupShareBean(in);
        }

        @Override
        public GroupShareBean[] newArray(int size) {
            return new GroupShareBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
        dest.writeString(this.avatar);
        dest.writeString(this.companyName);
    }
}
