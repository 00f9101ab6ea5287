/* Stand-in for DbModel of the renamed xUtils-2 fork (com.iss.access): one result row; getString(column) is its text value. */
package com.iss.access.db.table;

import java.util.HashMap;

public class DbModel {
    private final HashMap<String, String> values = new HashMap<>();

    public void put(String column, String value) {
        values.put(column, value);
    }

    public String getString(String column) {
        return values.get(column);
    }
}
