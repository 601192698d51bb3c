/*
 * Empty parameter type passed to both pay events; it carries no data.
 */
package com.norteria.sdkpubliclib.cps;

public class PayParameter {
}
