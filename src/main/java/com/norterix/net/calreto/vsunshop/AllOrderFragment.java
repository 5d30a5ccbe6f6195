/*
 * Shows the order list filtered to type "0", which the class comment marks as all orders.
 */
package com.norterix.net.calreto.vsunshop;

import android.os.Bundle;

/**
 * 我的订单Fragment（全部订单，类型"0"）
 */
public class AllOrderFragment extends OrderBaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrderType("0");
    }

}
