/* Stand-in for Selector of the renamed xUtils-2 fork (com.iss.access): from(Class) selects rows of an entity's table,
   where(col, op, value) sets the condition, and(col, op, value) adds one with AND. */
package com.iss.access.db.sqlite;

public class Selector {
    final Class<?> entityType;
    WhereBuilder where;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where = WhereBuilder.b(column, op, value);
        return this;
    }

    public Selector and(String column, String op, Object value) {
        if (where == null) where = WhereBuilder.b(column, op, value);
        else where.and(column, op, value);
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhere() {
        return where;
    }
}
