package com.kwai.monitor.log;

/**
 * Stand-in for the Kuaishou ad SDK's OAID provider, which a game may hand in.
 */
public interface OAIDProxy {
    String getOAID();
}
