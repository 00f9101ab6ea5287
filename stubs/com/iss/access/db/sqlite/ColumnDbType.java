/* Stand-in for ColumnDbType of the renamed xUtils-2 fork (com.iss.access): the SQLite type of a column. */
package com.iss.access.db.sqlite;

public enum ColumnDbType {
    INTEGER, REAL, TEXT, BLOB
}
