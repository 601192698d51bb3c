/*
 * Empty parameter type passed to loginEvent; it carries no data.
 */
package com.norteria.sdkpubliclib.cps;

public class LoginParameter {
}
