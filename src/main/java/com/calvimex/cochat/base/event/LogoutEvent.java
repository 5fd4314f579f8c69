/*
 * Logout signal event; it carries no data, only its type matters.
 */
package com.calvimex.cochat.base.event;

public class LogoutEvent {
}
