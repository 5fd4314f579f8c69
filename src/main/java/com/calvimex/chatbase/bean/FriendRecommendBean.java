/*
 * Carries one recommended friend as chat account, avatar and nickname, and is Parcelable so it can
 * pass between Android components. The Parcel constructor reads the three strings in the order
 * writeToParcel writes them.
 */
package com.calvimex.chatbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendRecommendBean implements Parcelable{
    public String friendEaseAccount;
    public String friendAvatar;
    public String friendNickname;

    public FriendRecommendBean() {
    }

    /**
     * Any of the strings may be null, because Parcel.writeString and readString carry null through
     * unchanged.
     */
    public FriendRecommendBean(Parcel in) {
        friendEaseAccount = in.readString();
        friendAvatar = in.readString();
        friendNickname = in.readString();
    }

    public String getFriendAvatar() {
        return friendAvatar;
    }

    public String getFriendEaseAccount() {
        return friendEaseAccount;
    }

    public String getFriendNickname() {
        return friendNickname;
    }

    public void setFriendAvatar(String friendAvatar) {
        this.friendAvatar = friendAvatar;
    }

    public void setFriendEaseAccount(String friendEaseAccount) {
        this.friendEaseAccount = friendEaseAccount;
    }

    public void setFriendNickname(String friendNickname) {
        this.friendNickname = friendNickname;
    }

    /**
     * The Parcelable contract needs this so the framework can rebuild single beans and arrays of
     * them.
     */
    public static final Creator<FriendRecommendBean> CREATOR = new Creator<FriendRecommendBean>() {
        @Override
        public FriendRecommendBean createFromParcel(Parcel in) {
            return new FriendRecommendBean(in);
        }

        @Override
        public FriendRecommendBean[] newArray(int size) {
            return new FriendRecommendBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.friendEaseAccount);
        dest.writeString(this.friendAvatar);
        dest.writeString(this.friendNickname);
    }
}
