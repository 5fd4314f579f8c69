/*
 * Declares a class with no fields or methods of its own.
 */
package com.calvimex.chatbase.bean;

public class RecallMsgBean {
}
