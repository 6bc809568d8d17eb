package com.dorrelor.android.request.bean;

/**
 * The withdrawal account: account number, holder name, type (e.g. "alipay") and the bound phone,
 * with display_phone its masked form for showing.
 */
public class BankinfoBean extends BaseBean {
    private String account;
    private String name;
    private String type;
    private String phone;
    private String display_phone;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPhone() {
        return phone;
    }

    public String getDisplay_phone() {
        return display_phone;
    }
}
