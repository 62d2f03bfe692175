/*
 * Carries the order a game passes in for payment as plain strings, with no checks, parsing or
 * conversion of any field.
 */
package com.talroto.sdk.msdk.model.pay;

/**
 * 游戏传入的订单信息
 */
public class MPayInfo {

    private String orderId;// 游戏订单号
    private String productName;// 商品名称
    /**
     * Stored exactly as given; nothing here parses or validates it, so "6", "6.00" or "abc" are
     * all kept unchanged and any format rule rests with the code that reads the amount.
     */
    private String amount;// 金额，单位元，如"6.00"
    private String serverId;// 区服id
    private String roleId;// 角色id
    private String extra;// 透传参数

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
