/* Stand-in for ColumnConverter of the renamed xUtils-2 fork (com.iss.access): turns a field type to and from its
   column value. */
package com.iss.access.db.converter;

import android.database.Cursor;

import com.iss.access.db.sqlite.ColumnDbType;

public interface ColumnConverter {
    Object fieldValue2ColumnValue(Object fieldValue);

    ColumnDbType getColumnDbType();

    Object getFieldValue(Cursor cursor, int index);

    Object getFieldValue(String value);
}
