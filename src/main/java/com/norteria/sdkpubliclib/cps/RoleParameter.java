/*
 * Immutable holder for the role name sent with role create and upgrade events.
 */
package com.norteria.sdkpubliclib.cps;

public class RoleParameter {
    private final String rolename;

    public RoleParameter(String rolename) {
        this.rolename = rolename;
    }

    public String getRolename() {
        return rolename;
    }
}
