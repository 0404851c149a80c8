/*
 * Keeps the Room database it is given but defines no queries or operations.
 */
package com.pelrivel.checkoutmodule.billingrepo.localdb;

import androidx.room.RoomDatabase;

public final class GasTankDaoImpl implements GasTankDao {
    private final RoomDatabase database;

    public GasTankDaoImpl(RoomDatabase database) {
        this.database = database;
    }
}
