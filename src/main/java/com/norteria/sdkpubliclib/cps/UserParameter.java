/*
 * Immutable holder for the user id, user name and jh_channel passed to registerEvent. All three
 * are set once in the constructor, and nothing rejects null.
 */
package com.norteria.sdkpubliclib.cps;

public class UserParameter {
    private final String userId;
    private final String userName;
    private final String jh_channel;

    public UserParameter(String userId, String userName, String jh_channel) {
        this.userId = userId;
        this.userName = userName;
        this.jh_channel = jh_channel;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getJh_channel() {
        return jh_channel;
    }
}
