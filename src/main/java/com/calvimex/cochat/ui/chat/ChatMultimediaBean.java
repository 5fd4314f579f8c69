/*
 * Plain holder for one chat multimedia option: a drawable resource id, a display name and a kind
 * from the eight-value MultimediaType enum.
 */
package com.calvimex.cochat.ui.chat;

public class ChatMultimediaBean {

    public int drawableId;
    public String multimediaName;
    public MultimediaType multimediaType;

    public ChatMultimediaBean() {

    }

    /**
     * Arguments come as id, type, name, unlike the field order.
     */
    public ChatMultimediaBean(int drawableId, MultimediaType multimediaType, String multimediaName) {
        this.drawableId = drawableId;
        this.multimediaName = multimediaName;
        this.multimediaType = multimediaType;
    }

    public enum MultimediaType {
        PHOTO, TAKE_PICTURE, VIDEO, LOCATION, TASK, FILE, VIDEO_VOICE_CHAT, VOICE_INPUT;
    }
}
