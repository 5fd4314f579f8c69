/*
 * Holds one budget line: a boxed id starting at -1, a name, and an amount read as a string from
 * the expense key.
 */
package com.calvimex.cochat.bean.approve;

import com.google.gson.annotations.SerializedName;

public final class HuoDongJingFeiListBean {

    @SerializedName("id")
    public Long id = -1L;
    @SerializedName("name")
    public String name = "";
    @SerializedName("expense")
    public String amount = "";

    /**
     * Stays "" when expense is absent and is never parsed here.
     */
    public final String getAmount() {
        return amount;
    }

    public final Long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final void setAmount(String amount) {
        this.amount = amount;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

}
