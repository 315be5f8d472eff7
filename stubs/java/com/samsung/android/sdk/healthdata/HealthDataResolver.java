/*
 * Stand-in for the Samsung Health Data SDK's HealthDataResolver (the SDK is not served by any registry).
 * Inserted HealthData is kept in HealthDataStore's static state per data type, each with a new "datauuid"
 * (also set on the HealthData) and the "deviceuuid" of its source device. read answers the records matching
 * the Filter.eq in a cursor with the "datauuid" column and their properties. Results reach the listener on the
 * main thread; without the READ/WRITE permission for the data type, read/insert throw SecurityException.
 */
package com.samsung.android.sdk.healthdata;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Insert copies each HealthData's values into HealthDataStore's static list for its type, and read
 * filters that list into a MatrixCursor within the call itself, never through a connected store.
 */
public class HealthDataResolver {

    private static final String DATA_UUID = "datauuid";
    private static final String DEVICE_UUID = "deviceuuid";

    public static class Filter {

        private final String mProperty;
        private final Object mValue;

        private Filter(String property, Object value) {
            mProperty = property;
            mValue = value;
        }

        public static <T> Filter eq(String property, T value) {
            return new Filter(property, value);
        }
    }

    public static class ReadRequest {

        private final String mDataType;
        private final Filter mFilter;

        private ReadRequest(String dataType, Filter filter) {
            mDataType = dataType;
            mFilter = filter;
        }

        public static class Builder {

            private String mDataType;
            private Filter mFilter;

            public Builder setDataType(String dataType) {
                mDataType = dataType;
                return this;
            }

            public Builder setFilter(Filter filter) {
                mFilter = filter;
                return this;
            }

            public ReadRequest build() {
                return new ReadRequest(mDataType, mFilter);
            }
        }
    }

    public static class InsertRequest {

        private final String mDataType;
        private final List<HealthData> mData = new ArrayList<HealthData>();

        private InsertRequest(String dataType) {
            mDataType = dataType;
        }

        public void addHealthData(HealthData data) {
            mData.add(data);
        }

        public static class Builder {

            private String mDataType;

            public Builder setDataType(String dataType) {
                mDataType = dataType;
                return this;
            }

            public InsertRequest build() {
                return new InsertRequest(mDataType);
            }
        }
    }

    public static class ReadResult extends HealthResultHolder.BaseResult {

        private final Cursor mCursor;

        ReadResult(Cursor cursor) {
            super(STATUS_SUCCESSFUL);
            mCursor = cursor;
        }

        public Cursor getResultCursor() {
            return mCursor;
        }
    }

    /**
     * The store and handler are ignored in this stub, unlike the SDK, where the resolver works
     * through the connected store.
     */
    public HealthDataResolver(HealthDataStore store, Handler handler) {
    }

    public HealthResultHolder<ReadResult> read(ReadRequest request) {
        HealthDataStore.checkPermission(request.mDataType, HealthPermissionManager.PermissionType.READ);

        List<ContentValues> rows = new ArrayList<ContentValues>();
        Set<String> columns = new LinkedHashSet<String>();
        columns.add(DATA_UUID);
        for (ContentValues values : HealthDataStore.data(request.mDataType)) {
            // A request built without a filter throws NullPointerException here, unlike the SDK,
            // where the filter is optional and every record of the type is read.
            if (request.mFilter.mValue.equals(values.get(request.mFilter.mProperty))) {
                rows.add(values);
                columns.addAll(values.keySet());
            }
        }

        String[] names = columns.toArray(new String[columns.size()]);
        MatrixCursor cursor = new MatrixCursor(names);
        for (ContentValues values : rows) {
            Object[] row = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                row[i] = values.get(names[i]);
            }
            cursor.addRow(row);
        }
        return new HealthResultHolder<ReadResult>(new ReadResult(cursor));
    }

    public HealthResultHolder<HealthResultHolder.BaseResult> insert(InsertRequest request) {
        HealthDataStore.checkPermission(request.mDataType, HealthPermissionManager.PermissionType.WRITE);

        for (HealthData data : request.mData) {
            data.mUuid = UUID.randomUUID().toString();
            ContentValues values = new ContentValues(data.mValues);
            values.put(DATA_UUID, data.mUuid);
            values.put(DEVICE_UUID, data.mSourceDevice);
            HealthDataStore.data(request.mDataType).add(values);
        }
        return new HealthResultHolder<HealthResultHolder.BaseResult>(
                new HealthResultHolder.BaseResult(HealthResultHolder.BaseResult.STATUS_SUCCESSFUL));
    }
}
