/*
 * Immutable holder for the channel id given to applicationInitParams.
 */
package com.norteria.sdkpubliclib.cps;

public class CPSBean {
    private final String channelId;

    public CPSBean(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
