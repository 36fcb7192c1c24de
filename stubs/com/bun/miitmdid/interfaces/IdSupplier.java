// Stand-in for the OAID SDK (no build of it runs here): what a supporting device gives.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    /**
     * Only getOAID exists here; the SDK's interface also has getVAID and getAAID.
     */
    String getOAID();
}
