// Stand-in for the ShanYan (Chuanglan) one-key login SDK's PricacyOnClickListener (vendor spelling kept).
package com.chuanglan.shanyan_sdk.listener;

public interface PricacyOnClickListener {
    void onClick(String name, String url);
}
