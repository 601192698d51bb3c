package com.kwai.monitor.log;

/**
 * Stand-in for the Kuaishou ad SDK's OAID listener: told the OAID once the SDK has one.
 */
public interface OAIDListener {
    void OnOAIDValid(String oaid);
}
