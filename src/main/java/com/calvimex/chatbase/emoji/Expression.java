/*
 * Pairs a drawable resource id with the text code that stands for one emoticon.
 */
package com.calvimex.chatbase.emoji;

/**
 * 表情实体类
 */
public class Expression {
    public int drableId;
    public String code;

    public Expression() {
    }

    public Expression(int drableId, String code) {
        this.drableId = drableId;
        this.code = code;
    }
}
