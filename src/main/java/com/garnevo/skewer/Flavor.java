/*
 * Lists the deployment flavors an XflagEnvironment can select; its two-argument constructor picks
 * PRODUCTION.
 */
package com.garnevo.skewer;

public enum  Flavor {
    STAGING,
    SANDBOX,
    PRODUCTION,
    CHINA_STAGING,
    CHINA_PRODUCTION
}
