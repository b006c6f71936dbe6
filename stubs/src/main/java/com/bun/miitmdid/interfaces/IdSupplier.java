// Stand-in for the MSA device id service (com.bun.miitmdid): the ids a supporting device returns.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
