/*
 * Holds a dynamic post shown in chat: title, content, picture paths, post id, publisher and a
 * custom type that defaults to -1. Pictures can be set either as a list or as one comma-separated
 * string, which is split into a new list. It implements Parcelable; the two Long ids are written
 * as primitive longs, so both must be set before the object is parceled.
 */
package com.calvimex.chatbase.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChatDynamicBean implements Parcelable {

    /**
     * 动态通用Bean
     */

    public String title; // 标题
    public String content; // 内容
    public List<String> pictures; // 图片路径
    public Long dynamicId; // 动态id
    public String publicUserName; // 发表者名字
    public Long publicUserId; // 发表者id

    /**
     * Stays -1 until setDynamicType is called, and it survives parceling because it is written as
     * an int.
     */
    public int dynamicType = -1; // 动态自定义类型

    public String getContent() {
        return content;
    }

    public Long getDynamicId() {
        return dynamicId;
    }

    public int getDynamicType() {
        return dynamicType;
    }

    public List<String> getPictures() {
        return pictures;
    }

    public Long getPublicUserId() {
        return publicUserId;
    }

    public String getPublicUserName() {
        return publicUserName;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDynamicId(Long dynamicId) {
        this.dynamicId = dynamicId;
    }

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public void setPictures(List<String> pictures) {
        this.pictures = pictures;
    }

    public void setPublicUserId(Long publicUserId) {
        this.publicUserId = publicUserId;
    }

    public void setPublicUserName(String publicUserName) {
        this.publicUserName = publicUserName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        // writeStringList accepts a null list, and createStringArrayList then reads back null, so
        // an unset pictures field stays unset.
        dest.writeStringList(pictures);
        // writeLong unboxes the Long, so dynamicId must be non-null here; the same applies to
        // publicUserId below.
        dest.writeLong(dynamicId);
        dest.writeString(publicUserName);
        dest.writeLong(publicUserId);
        dest.writeInt(dynamicType);
    }

    /**
     * 逗号分割 字符串 转 list
     */
    public void setPictures(String obj) {
        // On a null or empty string the method returns early, so the previous pictures list, or
        // null, is kept.
        if (TextUtils.isEmpty(obj)) {
            return;
        }

        // A fresh list replaces any earlier pictures rather than adding to them.
        pictures = new ArrayList<>();

        if (obj.contains(",")) {
            // For example, "a,b,c" gives [a, b, c] and "a,,b" gives [a, "", b]. String.split drops
            // trailing empty pieces, so "a,b," gives [a, b].
            String[] str = obj.split(",");
            pictures.addAll(Arrays.asList(str));
        } else {
            pictures.add(obj);
        }
    }

    /**
     * Leaves the strings, list and ids null, with dynamicType at -1.
     */
    public ChatDynamicBean(){

    }

    /**
     * The reads mirror writeToParcel's order: two strings, the list, a long, a string, a long,
     * then the int.
     */
    public ChatDynamicBean(Parcel in) {
        title = in.readString();
        content = in.readString();
        pictures = in.createStringArrayList();
        dynamicId = in.readLong();
        publicUserName = in.readString();
        publicUserId = in.readLong();
        dynamicType = in.readInt();
    }

    /**
     * Parcel needs this public static field, named CREATOR, to rebuild instances and arrays of
     * this type.
     */
    public static final Creator<ChatDynamicBean> CREATOR = new Creator<ChatDynamicBean>() {
        @Override
        public ChatDynamicBean createFromParcel(Parcel in) {
            return new ChatDynamicBean(in);
        }

        @Override
        public ChatDynamicBean[] newArray(int size) {
            return new ChatDynamicBean[size];
        }
    };
}
