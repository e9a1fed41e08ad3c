/*
 * Stand-in for the MSA OAID SDK (the phone maker's OAID service, a device; not served by any
 * registry): only what oaid.OaidHelper calls. This host has no vendor OAID service, so it reports
 * the device as unsupported. See README.md.
 */
package com.bun.miitmdid.interfaces;

/** What the device's OAID service offers. */
public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
