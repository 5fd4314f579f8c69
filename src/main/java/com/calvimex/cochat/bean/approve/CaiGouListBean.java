/*
 * Describes one purchase line read from JSON. itemName maps to name, itemType to desc and count to
 * number, while amount and note keep their own names.
 */
package com.calvimex.cochat.bean.approve;

import com.google.gson.annotations.SerializedName;

public final class CaiGouListBean {

    @SerializedName("itemName")
    public String name = "";
    @SerializedName("itemType")
    public String desc = "";
    @SerializedName("count")
    public Integer number = -1;
    @SerializedName("amount")
    public Double amount = -1.0;
    @SerializedName("note")
    public String note = "";

    /**
     * number and amount are boxed and start at -1 and -1.0. Gson keeps these values when the count
     * or amount key is missing.
     */
    public final Double getAmount() {
        return amount;
    }

    public final String getDesc() {
        return desc;
    }

    public final String getName() {
        return name;
    }

    public final String getNote() {
        return note;
    }

    public final Integer getNumber() {
        return number;
    }

    public final void setAmount(Double amount) {
        this.amount = amount;
    }

    public final void setDesc(String desc) {
        this.desc = desc;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final void setNumber(Integer number) {
        this.number = number;
    }

}
