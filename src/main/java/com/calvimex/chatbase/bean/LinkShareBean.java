/*
 * Describes a link card to share: image URL, title, text, target URL, an integer share type and an
 * identity string. It must be built with all six values, since no no-argument constructor exists.
 * It is Parcelable, with one read in the Parcel constructor for each write in writeToParcel.
 */
package com.calvimex.chatbase.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkShareBean implements Parcelable {
    public String imgUrl;
    public String title;
    public String content;
    public String clickUrl;
    /**
     * Stored and parcelled exactly as given; this class attaches no meaning to its codes.
     */
    public int shareType;
    public String identity;

    /**
     * One of only two constructors, the other being the Parcel one. The string fields may be
     * passed as null because Parcel carries null strings.
     */
    public LinkShareBean(String imgUrl, String title, String content, String clickUrl, int shareType,String identity) {
        this.imgUrl = imgUrl;
        this.title = title;
        this.content = content;
        this.clickUrl = clickUrl;
        this.shareType = shareType;
        this.identity=identity;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getContent() {
        return content;
    }

    public String getIdentity() {
        return identity;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getShareType() {
        return shareType;
    }

    public String getTitle() {
        return title;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Reads in write order: imgUrl, title, content, clickUrl, shareType, identity. shareType is
     * the only int among five strings, so moving it on one side shifts every later value.
     */
    public LinkShareBean(Parcel in) {
        imgUrl = in.readString();
        title = in.readString();
        content = in.readString();
        clickUrl = in.readString();
        shareType = in.readInt();
        identity = in.readString();
    }

    public static final Creator<LinkShareBean> CREATOR = new Creator<LinkShareBean>() {
        @Override
        public LinkShareBean createFromParcel(Parcel in) {
            return new LinkShareBean(in);
        }

        @Override
        public LinkShareBean[] newArray(int size) {
            return new LinkShareBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.clickUrl);
        dest.writeInt(this.shareType);
        dest.writeString(this.identity);
    }
}
