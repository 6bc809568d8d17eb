/*
 * Wraps a WithdrawRecordSum in data and WithdrawRecordBean entries in list; toJsonString nests
 * both, and default Gson leaves out either one when it is null.
 */
package com.dorrelor.android.request.bean;

import java.util.List;

public class WithdrawSumResponse extends BaseBean {

    private WithdrawRecordSum data;
    private List<WithdrawRecordBean> list;

    public WithdrawRecordSum getData() {
        return data;
    }

    public void setData(WithdrawRecordSum data) {
        this.data = data;
    }

    public List<WithdrawRecordBean> getList() {
        return list;
    }

    public void setList(List<WithdrawRecordBean> list) {
        this.list = list;
    }
}
