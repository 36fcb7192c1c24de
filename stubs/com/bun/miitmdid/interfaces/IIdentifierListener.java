// Stand-in for the OAID SDK (no build of it runs here): how the SDK answers.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
