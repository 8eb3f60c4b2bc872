// Stand-in for the MSA OAID SDK (com.bun.miitmdid), which no public registry serves.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
