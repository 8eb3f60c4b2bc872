/*
 * Response with month card fields: whether a month card applies, total and chosen counts, price,
 * and whether to show a dialog when payment is cancelled.
 */
package com.wx.desktop.core.httpapi.response;

/**
 * 月选择次数卡信息
 */
public class UserMonthCardInfoRsp extends Response {

    public boolean isMonth;
    public int monthTotalCount;
    public int monthChoiceCount;
    public int price;
    public boolean showDialogOnPaymentCancel;

    @Override
    public String toString() {
        // Prints only the card fields, not the inherited code and message.
        return "UserMonthCardInfoRsp{" +
                "isMonth=" + isMonth +
                ", monthTotalCount=" + monthTotalCount +
                ", monthChoiceCount=" + monthChoiceCount +
                ", price=" + price +
                ", showDialogOnPaymentCancel=" + showDialogOnPaymentCancel +
                '}';
    }

}
