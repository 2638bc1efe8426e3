/*
 * Read-only pair of an account type code and account name, describing one account bound to the
 * user.
 */
package com.calsalio.hetloginbizsdk.bean;

import java.io.Serializable;

/**
 * 已绑定的账号：type 6 手机，7 邮箱；name 为账号
 */
public class AccountsBindedBean implements Serializable {
    private int type;
    private String name;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
