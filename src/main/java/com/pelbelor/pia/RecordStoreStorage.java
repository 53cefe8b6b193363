/*
 * Keeps each named byte array as the only record of an RMS record store of that name. Any failure,
 * including a store holding a different number of records, deletes the store and returns null or
 * false, and a store that was opened is closed in the finally block.
 */
package com.pelbelor.pia;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

final class RecordStoreStorage
        extends Storage {

    RecordStoreStorage(MainCanvas canvas) {
    }

    protected final byte[] loadBytes(String storageName) {

        RecordStore store = null;
        byte[] result = null;

        try {

            // With creation off, a missing store throws and the call returns null.
            store =
                    RecordStore.openRecordStore(storageName, false);

            // An empty or multi-record store is treated as a failure.
            if (store.getNumRecords() == 1) {

                RecordEnumeration records =
                        store.enumerateRecords(null, null, false);

                result = records.nextRecord();
            } else {
                throw new Exception();
            }
        } catch (Throwable t) {

            try {

                RecordStore.deleteRecordStore(storageName);

            } catch (Exception ignore) {
            }

            return null;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ignore) {
                }
            }
        }

        return result;
    }

    protected final boolean saveBytes(String storageName, byte[] data) {

        RecordStore store = null;

        try {
            store =
                    RecordStore.openRecordStore(storageName, true);

            RecordEnumeration records =
                    store.enumerateRecords(null, null, false);

            // A single old record is removed before the new one is added, so the count stays one.
            if (records.numRecords() == 1) {

                store.deleteRecord(records.nextRecordId());

            } else if (records.numRecords() > 1) {
                throw new Exception();
            }

            // A null array fails here too, deleting the store and returning false.
            store.addRecord(data, 0, data.length);
        } catch (Throwable t) {

            try {

                RecordStore.deleteRecordStore(storageName);

            } catch (Exception ignore) {
            }

            return false;
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ignore) {
                }
            }
        }

        return true;
    }
}
