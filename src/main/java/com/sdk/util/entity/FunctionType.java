/*
 * Pairs each SDK operation with a numeric code and a Chinese label, and getByValue maps an
 * incoming code back to its constant.
 */
package com.sdk.util.entity;

/*
函数对应表
 */
public enum FunctionType {

    NONE(0, "无"),
    INIT(1, "初始化"),
    LOGIN(2, "登录"),
    LOGOUT(3, "登出"),
    PAY(4, "支付"),
    CREATEROLE(5, "创建角色"),
    UPDATEROLE(6, "更新角色"),
    EXIT(7, "退出"),
    HIDESPLASH(8, "登出"),
    INSTALL(9,"安装apk");

    private int type;
    private String name;

    FunctionType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Scans the constants in declaration order and returns the first with a matching code, so 4
     * gives PAY and an unknown code such as 42 gives null.
     */
    public static FunctionType getByValue(int type) {
        for (FunctionType functionType : FunctionType.values()) {
            if (functionType.getType() == type) {
                return functionType;
            }
        }
        return null;
    }
}
