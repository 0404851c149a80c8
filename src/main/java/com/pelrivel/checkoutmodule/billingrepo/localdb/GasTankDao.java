package com.pelrivel.checkoutmodule.billingrepo.localdb;

/**
 * Store of the gas_tank table. Nothing reads or writes it.
 */
public interface GasTankDao {
}
