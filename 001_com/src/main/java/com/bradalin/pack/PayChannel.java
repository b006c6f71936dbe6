/*
 * Immutable pay option. PayMethodAdapter uses id as the row id and channelType to choose the row's
 * label.
 */
package com.bradalin.pack;

/**
 * 服务端下发的一种支付方式：id 是下单时传的 way，channelType 是渠道（9 支付宝扫码，8 微信扫码）
 */
public class PayChannel {
    private int id;
    private int channelType;

    public PayChannel(int id, int channelType) {
        this.id = id;
        this.channelType = channelType;
    }

    public int getId() {
        return id;
    }

    public int getChannelType() {
        return channelType;
    }
}
