/*
 * Holds four int summary values: position, exchangeCount, exchangeTotalMoney and profitUserCount.
 * Each is 0 until set, and none is derived here from any record list.
 */
package com.dorrelor.android.request.bean;

public class WithdrawRecordSum extends BaseBean {

    private int position;
    private int exchangeCount;
    /**
     * exchangeTotalMoney is an int, so only whole amounts fit; a total of 12.5 cannot be stored
     * unless whoever sets it rounds it first.
     */
    private int exchangeTotalMoney;
    private int profitUserCount;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getProfitUserCount() {
        return profitUserCount;
    }

    public void setProfitUserCount(int profitUserCount) {
        this.profitUserCount = profitUserCount;
    }

    public int getExchangeCount() {
        return exchangeCount;
    }

    public void setExchangeCount(int exchangeCount) {
        this.exchangeCount = exchangeCount;
    }

    public int getExchangeTotalMoney() {
        return exchangeTotalMoney;
    }

    public void setExchangeTotalMoney(int exchangeTotalMoney) {
        this.exchangeTotalMoney = exchangeTotalMoney;
    }
}
