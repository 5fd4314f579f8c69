package com.calvimex.cochat.base.event;

/**
 * 环信连接状态的改变
 */
public class EaseMobConnectionEvent {
}
