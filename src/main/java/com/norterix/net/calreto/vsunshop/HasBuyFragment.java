/*
 * Order list fragment that passes order type "1" to OrderBaseFragment in onCreate, after the base
 * class's onCreate has run.
 */
package com.norterix.net.calreto.vsunshop;

import android.os.Bundle;

/**
 * 已购买
 */
public class HasBuyFragment  extends OrderBaseFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrderType("1");
    }
}
