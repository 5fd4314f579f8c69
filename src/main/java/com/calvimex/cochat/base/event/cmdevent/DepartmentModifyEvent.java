package com.calvimex.cochat.base.event.cmdevent;

/**
 * 部门修改通知
 */
public class DepartmentModifyEvent {
}
