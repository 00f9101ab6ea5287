/* Stand-in for DbUtils of the renamed xUtils-2 fork (com.iss.access), which no registry serves: an annotation ORM on
   Android's SQLite. An entity's table is its @Table name (else its class name), its columns are its fields (@Column
   renames one, @Transient and static fields are left out), its id is the field "id" or "_id" (auto-incremented
   unless @NoAutoIncrement). Tables are created on first use. Only the members the app calls are here:
   create(config) opens, findFirst, findAll, count, saveOrUpdate, update (of the given columns), saveOrUpdateAll,
   execNonQuery, findDbModelAll (rows as DbModels), delete(entity), delete(type, where), dropTable, close(). */
package com.iss.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvadex.access.db.annotation.Column;
import com.cyvadex.access.db.annotation.NoAutoIncrement;
import com.cyvadex.access.db.annotation.Table;
import com.cyvadex.access.db.annotation.Transient;
import com.iss.access.db.converter.ColumnConverter;
import com.iss.access.db.converter.ColumnConverterFactory;
import com.iss.access.db.sqlite.Selector;
import com.iss.access.db.sqlite.SqlInfo;
import com.iss.access.db.sqlite.WhereBuilder;
import com.iss.access.db.table.DbModel;
import com.iss.access.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DbUtils {

    /** The database file and version, and the listener that handles a version change. */
    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private String dbDir;
        private int dbVersion = 1;
        private DbUpgradeListener upgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Context getContext() {
            return context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbDir(String dbDir) {
            this.dbDir = dbDir;
        }

        public void setDbUpgradeListener(DbUpgradeListener listener) {
            this.upgradeListener = listener;
        }

        public void setDbVersion(int version) {
            this.dbVersion = version;
        }

        public String getDbDir() {
            return dbDir;
        }

        File file() {
            return dbDir == null ? context.getDatabasePath(dbName) : new File(dbDir, dbName);
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final HashMap<String, DbUtils> instances = new HashMap<>();

    private final SQLiteDatabase database;
    private final String key;
    private final HashSet<Class<?>> checkedTables = new HashSet<>();

    private DbUtils(DaoConfig config) {
        File file = config.file();
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        key = file.getAbsolutePath();
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
        int old = database.getVersion();
        if (old != config.dbVersion) {
            if (old != 0) {
                if (config.upgradeListener != null) {
                    config.upgradeListener.onUpgrade(this, old, config.dbVersion);
                } else {
                    dropAllTables();
                }
            }
            database.setVersion(config.dbVersion);
        }
    }

    /**
     * Instances are cached by the file's absolute path here, so one name in two directories gives
     * two databases; xUtils keys its cache by the database name alone.
     */
    public static synchronized DbUtils create(DaoConfig config) {
        String path = config.file().getAbsolutePath();
        DbUtils db = instances.get(path);
        if (db == null || !db.database.isOpen()) {
            db = new DbUtils(config);
            instances.put(path, db);
        }
        return db;
    }

    public static DbUtils create(Context context, String dbDir, String dbName, int dbVersion, DbUpgradeListener listener) {
        DaoConfig config = new DaoConfig(context);
        config.setDbDir(dbDir);
        config.setDbName(dbName);
        config.setDbVersion(dbVersion);
        config.setDbUpgradeListener(listener);
        return create(config);
    }

    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<Object> rows = query(selector, " LIMIT 1");
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector, "");
    }

    public long count(Selector selector) throws DbException {
        TableInfo table = table(selector.getEntityType());
        WhereBuilder where = selector.getWhere();
        String sql = "SELECT COUNT(*) FROM \"" + table.name + "\"" + (where == null ? "" : " WHERE " + where.getClause());
        try (Cursor cursor = database.rawQuery(sql, where == null ? null : where.getArgs())) {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        execNonQuery("DROP TABLE IF EXISTS \"" + table.name + "\"");
        checkedTables.remove(entityType);
    }

    public void saveOrUpdate(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        try {
            ContentValues values = table.values(entity, !table.hasId(entity));
            if (table.id != null && table.autoIncrement && !table.hasId(entity)) {
                long rowId = database.insertOrThrow(table.name, null, values);
                table.setId(entity, rowId);
            } else {
                // An auto-increment entity that already has an id is written with REPLACE, which
                // inserts the row when no row has that id; xUtils issues an UPDATE for it, which
                // then changes no row.
                database.replaceOrThrow(table.name, null, values);
            }
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    /** update: the given columns of the entity's row, or all of them when none is given. */
    public void update(Object entity, String... columns) throws DbException {
        TableInfo table = table(entity.getClass());
        if (table.id == null || !table.hasId(entity)) throw new DbException("update: entity has no id");
        try {
            ContentValues all = table.values(entity, true);
            ContentValues values = all;
            if (columns != null && columns.length > 0) {
                values = new ContentValues();
                for (String column : columns) {
                    if (all.containsKey(column)) values.put(column, all.getAsString(column));
                }
            }
            database.update(table.name, values, "\"" + table.idColumn + "\" = ?",
                    new String[]{String.valueOf(table.id.get(entity))});
        } catch (IllegalAccessException | RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    /** Saves or updates each entity, in one transaction. */
    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null) return;
        database.beginTransaction();
        try {
            for (Object entity : entities) saveOrUpdate(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    public List<DbModel> findDbModelAll(SqlInfo sqlInfo) throws DbException {
        List<DbModel> rows = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(sqlInfo.getSql(), sqlInfo.getArgs())) {
            while (cursor.moveToNext()) {
                DbModel row = new DbModel();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
                }
                rows.add(row);
            }
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
        return rows;
    }

    public void delete(Object entity) throws DbException {
        TableInfo table = table(entity.getClass());
        if (table.id == null) throw new DbException("delete: entity has no id");
        try {
            // An entity whose id field holds null is not refused here: the id goes in as the
            // string "null", and no row matches, where xUtils throws a DbException.
            database.delete(table.name, "\"" + table.idColumn + "\" = ?", new String[]{String.valueOf(table.id.get(entity))});
        } catch (IllegalAccessException | RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        TableInfo table = table(entityType);
        try {
            database.delete(table.name, where == null ? null : where.getClause(), where == null ? null : where.getArgs());
        } catch (RuntimeException ex) {
            throw new DbException(ex);
        }
    }

    public void close() {
        synchronized (DbUtils.class) {
            instances.remove(key);
        }
        database.close();
    }

    private List<Object> query(Selector selector, String limit) throws DbException {
        TableInfo table = table(selector.getEntityType());
        WhereBuilder where = selector.getWhere();
        String sql = "SELECT * FROM \"" + table.name + "\"" + (where == null ? "" : " WHERE " + where.getClause()) + limit;
        List<Object> rows = new ArrayList<>();
        try (Cursor cursor = database.rawQuery(sql, where == null ? null : where.getArgs())) {
            while (cursor.moveToNext()) rows.add(table.read(cursor));
        } catch (RuntimeException | ReflectiveOperationException ex) {
            throw new DbException(ex);
        }
        return rows;
    }

    private TableInfo table(Class<?> entityType) throws DbException {
        TableInfo table = TableInfo.of(entityType);
        if (!checkedTables.contains(entityType)) {
            try {
                database.execSQL(table.createSql());
                Table annotation = entityType.getAnnotation(Table.class);
                if (annotation != null && annotation.execAfterTableCreated().length() > 0) {
                    database.execSQL(annotation.execAfterTableCreated());
                }
            } catch (RuntimeException ex) {
                throw new DbException(ex);
            }
            checkedTables.add(entityType);
        }
        return table;
    }

    private void dropAllTables() {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ?",
                new String[]{"table", "sqlite_%"})) {
            while (cursor.moveToNext()) names.add(cursor.getString(0));
        }
        for (String name : names) {
            if (!"android_metadata".equals(name)) database.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
        }
    }

    /** The table of an entity class, found by reflection. */
    static final class TableInfo {
        private static final HashMap<Class<?>, TableInfo> cache = new HashMap<>();
        final Class<?> entityType;
        final String name;
        final List<Field> fields = new ArrayList<>();
        final List<String> columns = new ArrayList<>();
        Field id;
        String idColumn;
        boolean autoIncrement;

        static synchronized TableInfo of(Class<?> type) {
            TableInfo info = cache.get(type);
            if (info == null) {
                info = new TableInfo(type);
                cache.put(type, info);
            }
            return info;
        }

        private TableInfo(Class<?> type) {
            entityType = type;
            Table table = type.getAnnotation(Table.class);
            name = table != null && table.name().length() > 0 ? table.name() : type.getName().replace('.', '_');
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || field.isAnnotationPresent(Transient.class) || sqlType(field.getType()) == null) continue;
                    field.setAccessible(true);
                    Column column = field.getAnnotation(Column.class);
                    String columnName = column != null && column.column().length() > 0 ? column.column() : field.getName();
                    if (id == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                        id = field;
                        idColumn = columnName;
                        Class<?> t = field.getType();
                        autoIncrement = !field.isAnnotationPresent(NoAutoIncrement.class)
                                && (t == int.class || t == long.class || t == Integer.class || t == Long.class);
                    } else {
                        fields.add(field);
                        columns.add(columnName);
                    }
                }
            }
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
            if (id != null) {
                sql.append('"').append(idColumn).append("\" ")
                        .append(autoIncrement ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(id.getType()) + " PRIMARY KEY");
            } else {
                sql.append("\"id\" INTEGER PRIMARY KEY AUTOINCREMENT");
            }
            for (int i = 0; i < fields.size(); i++) {
                sql.append(", \"").append(columns.get(i)).append("\" ").append(sqlType(fields.get(i).getType()));
                Column column = fields.get(i).getAnnotation(Column.class);
                if (column != null && column.defaultValue().length() > 0) {
                    sql.append(" DEFAULT ").append(android.database.DatabaseUtils.sqlEscapeString(column.defaultValue()));
                }
            }
            return sql.append(')').toString();
        }

        boolean hasId(Object entity) {
            if (id == null) return false;
            try {
                Object value = id.get(entity);
                if (value == null) return false;
                return !(autoIncrement && ((Number) value).longValue() == 0);
            } catch (IllegalAccessException ex) {
                return false;
            }
        }

        void setId(Object entity, long rowId) {
            try {
                Class<?> t = id.getType();
                id.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
            } catch (IllegalAccessException ignored) {
            }
        }

        ContentValues values(Object entity, boolean withoutId) {
            ContentValues values = new ContentValues();
            try {
                if (id != null && !withoutId) put(values, idColumn, id.get(entity));
                for (int i = 0; i < fields.size(); i++) put(values, columns.get(i), fields.get(i).get(entity));
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
            return values;
        }

        private static void put(ContentValues values, String column, Object value) {
            value = ColumnConverterFactory.toColumnValue(value);
            if (value == null) values.putNull(column);
            else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
            else if (value instanceof Date) values.put(column, ((Date) value).getTime());
            else if (value instanceof byte[]) values.put(column, (byte[]) value);
            else if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte)
                values.put(column, ((Number) value).longValue());
            else if (value instanceof Float || value instanceof Double) values.put(column, ((Number) value).doubleValue());
            else values.put(column, value.toString());
        }

        Object read(Cursor cursor) throws ReflectiveOperationException {
            java.lang.reflect.Constructor<?> ctor = entityType.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object entity = ctor.newInstance();
            if (id != null) set(entity, id, cursor, cursor.getColumnIndex(idColumn));
            for (int i = 0; i < fields.size(); i++) set(entity, fields.get(i), cursor, cursor.getColumnIndex(columns.get(i)));
            return entity;
        }

        private static void set(Object entity, Field field, Cursor cursor, int index) throws IllegalAccessException {
            if (index < 0) return;
            Class<?> t = field.getType();
            ColumnConverter converter = ColumnConverterFactory.get(t);
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) field.set(entity, null);
            } else if (converter != null) field.set(entity, converter.getFieldValue(cursor, index));
            else if (t == String.class) field.set(entity, cursor.getString(index));
            else if (t == int.class || t == Integer.class) field.set(entity, cursor.getInt(index));
            else if (t == long.class || t == Long.class) field.set(entity, cursor.getLong(index));
            else if (t == short.class || t == Short.class) field.set(entity, cursor.getShort(index));
            else if (t == byte.class || t == Byte.class) field.set(entity, (byte) cursor.getInt(index));
            else if (t == boolean.class || t == Boolean.class) field.set(entity, cursor.getInt(index) != 0);
            else if (t == float.class || t == Float.class) field.set(entity, cursor.getFloat(index));
            else if (t == double.class || t == Double.class) field.set(entity, cursor.getDouble(index));
            else if (t == Date.class) field.set(entity, new Date(cursor.getLong(index)));
            else if (t == byte[].class) field.set(entity, cursor.getBlob(index));
        }

        static String sqlType(Class<?> t) {
            ColumnConverter converter = ColumnConverterFactory.get(t);
            if (converter != null) return converter.getColumnDbType().name();
            if (t == String.class || t == char.class || t == Character.class) return "TEXT";
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                    || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class
                    || t == Date.class) return "INTEGER";
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
            if (t == byte[].class) return "BLOB";
            return null;
        }
    }
}
