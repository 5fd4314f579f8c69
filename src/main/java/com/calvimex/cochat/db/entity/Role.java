/*
 * Holds a role record: an _id, a numeric roleId, a name and an integer rolePermission. The fields
 * are public and also reachable through plain getters and setters, which apply no rules of their
 * own.
 */
package com.calvimex.cochat.db.entity;

public class Role {
    public Long _id;
    /**
     * roleId and rolePermission are primitive ints, so after the no-argument constructor they read
     * 0 while _id and name read null.
     */
    public int roleId;
    public String name;
    public int rolePermission;

    public String getName() {
        return name;
    }

    public int getRoleId() {
        return roleId;
    }

    public int getRolePermission() {
        return rolePermission;
    }

    public Long get_id() {
        return _id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public void setRolePermission(int rolePermission) {
        this.rolePermission = rolePermission;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public Role(Long _id, int roleId, String name, int rolePermission) {
        this._id = _id;
        this.roleId = roleId;
        this.name = name;
        this.rolePermission = rolePermission;
    }

    public Role() {
    }
}
