/* Stand-in for DbModel of the renamed xUtils-2 fork (com.iss.access): one result row; a(column) is its text value. */
package com.iss.access.db.b;

import java.util.HashMap;

public class c {
    private final HashMap<String, String> values = new HashMap<>();

    public void put(String column, String value) {
        values.put(column, value);
    }

    public String a(String column) {
        return values.get(column);
    }
}
