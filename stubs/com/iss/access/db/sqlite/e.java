/* Stand-in for Selector of the renamed xUtils-2 fork (com.iss.access): e.a(Class) selects rows of an entity's table,
   a(col, op, value) sets the condition, b(col, op, value) adds one with AND. */
package com.iss.access.db.sqlite;

public class e {
    final Class<?> entityType;
    h where;

    private e(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static e a(Class<?> entityType) {
        return new e(entityType);
    }

    public e a(String column, String op, Object value) {
        where = h.a(column, op, value);
        return this;
    }

    public e b(String column, String op, Object value) {
        if (where == null) where = h.a(column, op, value);
        else where.b(column, op, value);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public h getWhere() {
        return where;
    }
}
