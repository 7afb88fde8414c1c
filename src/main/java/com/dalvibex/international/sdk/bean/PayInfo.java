/*
 * Holds one purchase's product, price, extra text and optional role as fixed values, and turns
 * them into the map sent to the server.
 */
package com.dalvibex.international.sdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * One purchase as the game asks for it.
 */
public class PayInfo {

    private final String productId;
    private final String productName;
    private final String money;
    private final String extraInfo;
    private final RoleInfo roleInfo;

    public PayInfo(String productId, String productName, String money, String extraInfo, RoleInfo roleInfo) {
        this.productId = productId;
        this.productName = productName;
        this.money = money;
        this.extraInfo = extraInfo;
        this.roleInfo = roleInfo;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getMoney() {
        return money;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public RoleInfo getRoleInfo() {
        return roleInfo;
    }

    /**
     * Uses the server's key names, with money stored under "amount"; role_info is a nested map and
     * is added only when a role was given.
     */
    public Map<String, Object> getJson() {
        Map<String, Object> map = new HashMap<>();
        map.put("product_id", productId);
        map.put("product_name", productName);
        map.put("amount", money);
        map.put("extra_info", extraInfo);
        if (roleInfo != null) {
            map.put("role_info", roleInfo.getJson());
        }
        return map;
    }
}
