/*
 * Holds money and gold values as a BaseBean; hasAccount is stored as an int and read as a boolean
 * that is true only for 1.
 */
package com.dorrelor.android.request.bean;

public class ProfitInfoBean extends BaseBean {

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private int position;

    public boolean hasAccount() {
        return hasAccount == 1;
    }

    public void setHasAccount(int hasAccount) {
        this.hasAccount = hasAccount;
    }


    public float getBanlance() {
        return banlance;
    }

    public void setBanlance(float banlance) {
        this.banlance = banlance;
    }

    public float getIncome() {
        return income;
    }

    public void setIncome(float income) {
        this.income = income;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public float getToday() {
        return today;
    }

    public void setToday(float today) {
        this.today = today;
    }

    public float getYesterday() {
        return yesterday;
    }

    public void setYesterday(float yesterday) {
        this.yesterday = yesterday;
    }

    private int hasAccount;
    /**
     * Money values are floats; printed directly they use Java float text, so 2f gives "2.0" and
     * 1.25f gives "1.25", and they need formatting before display.
     */
    private float banlance;
    private float income;
    private int gold;
    private float today;
    private float yesterday;

    public int getExchange() {
        return exchange;
    }

    public void setExchange(int exchange) {
        this.exchange = exchange;
    }

    private int exchange;

    public int getWithdraw_min() {
        return withdraw_min;
    }

    public void setWithdraw_min(int withdraw_min) {
        this.withdraw_min = withdraw_min;
    }

    /**
     * withdraw_min is an int, so comparing it with the float balance, as in getBanlance() >=
     * getWithdraw_min(), promotes it to float; 9.5f against 10 gives false.
     */
    private int withdraw_min;
}
