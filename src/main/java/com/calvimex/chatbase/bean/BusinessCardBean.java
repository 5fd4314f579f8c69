/*
 * Holds a contact card: chat account, display name, position, company and avatar. It implements
 * Parcelable, writing and reading the five strings in one fixed order.
 */
package com.calvimex.chatbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Objects are built only through the five-argument constructor or from a Parcel; there is no empty
 * constructor.
 */
public class BusinessCardBean implements Parcelable {

    public String easeAccount; // 环信账号
    public String name; // 用户名
    public String position; // 职位
    public String company; // 公司
    public String avatar; // 头像

    public String getAvatar() {
        return avatar;
    }

    public String getCompany() {
        return company;
    }

    public String getEaseAccount() {
        return easeAccount;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setEaseAccount(String easeAccount) {
        this.easeAccount = easeAccount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is account, name, position, company, avatar. The Parcel constructor must read
        // in this same order.
        dest.writeString(easeAccount);
        dest.writeString(name);
        dest.writeString(position);
        dest.writeString(company);
        dest.writeString(avatar);
    }

    /**
     * Stores the arguments as given, nulls included; writeString accepts null, so a card with
     * missing fields can still be parceled.
     */
    public BusinessCardBean(String easeAccount, String name, String position, String company, String avatar) {
        this.easeAccount = easeAccount;
        this.name = name;
        this.position = position;
        this.company = company;
        this.avatar = avatar;
    }

    public BusinessCardBean(Parcel in) {
        // The reads mirror writeToParcel. A field added in one place and not the other shifts
        // every later value.
        easeAccount = in.readString();
        name = in.readString();
        position = in.readString();
        company = in.readString();
        avatar = in.readString();
    }

    /**
     * Parcel needs this public static field, named CREATOR, to rebuild instances and arrays of
     * this type.
     */
    public static final Creator<BusinessCardBean> CREATOR = new Creator<BusinessCardBean>() {
        @Override
        public BusinessCardBean createFromParcel(Parcel in) {
            return new BusinessCardBean(in);
        }

        @Override
        public BusinessCardBean[] newArray(int size) {
            return new BusinessCardBean[size];
        }
    };
}
