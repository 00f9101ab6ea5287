/*
 * Stores FileState as an INTEGER column in the DB library's converter scheme. Writing stores the
 * enum's value(), reading turns the stored int back through FileState.valueOf, and string input is
 * parsed with Integer.parseInt.
 */
package com.galveren.flippedjxb.sdk.converter;

import android.database.Cursor;

import com.iss.access.db.converter.ColumnConverter;
import com.iss.access.db.sqlite.ColumnDbType;
import com.galveren.flippedjxb.sdk.data.FileState;

/**
 * 列值转换为FileState枚举
 */

public class FileStateColumnConverter implements ColumnConverter {
    @Override
    public Object fieldValue2ColumnValue(Object o) {
        return toColumnValue((FileState) o);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }

    @Override
    public Object getFieldValue(Cursor cursor, int i) {
        return fromCursor(cursor, i);
    }

    @Override
    public Object getFieldValue(String s) {
        return fromString(s);
    }

    public FileState fromCursor(Cursor cursor, int index) {
        return FileState.valueOf(cursor.getInt(index));
    }

    public FileState fromString(String value) {
        // A null string gives null, but a non-numeric string makes Integer.parseInt throw
        // NumberFormatException, e.g. "abc".
        return value == null ? null : FileState.valueOf(Integer.parseInt(value));
    }

    public Object toColumnValue(FileState value) {
        return value.value();
    }
}
