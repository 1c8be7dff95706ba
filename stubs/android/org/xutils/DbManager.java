/*
 * Stand-in for xUtils 3 (org.xutils), which no registry serves, written from the app's calls:
 * what x.getDb returns; stores objects of @Table classes in an SQLite database of the app.
 */
package org.xutils;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class is stored when it carries @Table itself; its @Column fields (superclasses included) are
 * the columns. Its table is created on first use. Values always go in as SQL parameters.
 */
public final class DbManager {

    private static final Map<String, DbManager> MANAGERS = new HashMap<String, DbManager>();

    private final String dbName;
    private SQLiteDatabase database = null;
    private final Map<Class<?>, Entity> entities = new HashMap<Class<?>, Entity>();

    private DbManager(String dbName) {
        this.dbName = dbName;
    }

    /**
     * One manager per database name.
     */
    static DbManager get(DaoConfig config) {
        synchronized (MANAGERS) {
            DbManager manager = MANAGERS.get(config.dbName);
            if (manager == null) {
                manager = new DbManager(config.dbName);
                MANAGERS.put(config.dbName, manager);
            }
            return manager;
        }
    }

    /**
     * All stored objects of the class, in the order they were saved (empty when none).
     */
    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        Entity entity = entity(entityType);
        List<T> list = new ArrayList<T>();
        Cursor cursor = null;
        try {
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            cursor = database.rawQuery("SELECT * FROM " + quote(entity.table), null);
            while (cursor.moveToNext()) {
                T item = constructor.newInstance();
                for (int i = 0; i < entity.fields.size(); i++) {
                    int index = cursor.getColumnIndex(entity.columns.get(i));
                    Field field = entity.fields.get(i);
                    Object value = index < 0 ? null : read(cursor, index, field.getType());
                    if (value != null || !field.getType().isPrimitive()) {
                        field.set(item, value);
                    }
                }
                list.add(item);
            }
        } catch (SQLException e) {
            throw new DbException("cannot read " + entity.table, e);
        } catch (ReflectiveOperationException e) {
            throw new DbException("cannot build " + entityType.getName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Deletes every stored object of the class.
     */
    public synchronized void delete(Class<?> entityType) throws DbException {
        Entity entity = entity(entityType);
        try {
            database.execSQL("DELETE FROM " + quote(entity.table));
        } catch (SQLException e) {
            throw new DbException("cannot delete from " + entity.table, e);
        }
    }

    /**
     * Inserts the object as a new row; an auto-generated id is written back into it.
     */
    public synchronized void save(Object item) throws DbException {
        Entity entity = entity(item.getClass());
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Field> fields = new ArrayList<Field>();
        for (int i = 0; i < entity.fields.size(); i++) {
            Field field = entity.fields.get(i);
            if (field == entity.id && entity.autoGen) {
                continue;
            }
            names.append(names.length() == 0 ? "" : ",").append(quote(entity.columns.get(i)));
            marks.append(marks.length() == 0 ? "?" : ",?");
            fields.add(field);
        }
        String sql = fields.isEmpty() ? "INSERT INTO " + quote(entity.table) + " DEFAULT VALUES"
                : "INSERT INTO " + quote(entity.table) + " (" + names + ") VALUES (" + marks + ")";
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement(sql);
            for (int i = 0; i < fields.size(); i++) {
                bind(statement, i + 1, fields.get(i).get(item));
            }
            long rowId = statement.executeInsert();
            if (rowId == -1) {
                throw new DbException("cannot insert into " + entity.table);
            }
            if (entity.id != null && entity.autoGen) {
                Class<?> type = entity.id.getType();
                entity.id.set(item, type == int.class || type == Integer.class ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (SQLException e) {
            throw new DbException("cannot insert into " + entity.table, e);
        } catch (IllegalAccessException e) {
            throw new DbException("cannot read " + item.getClass().getName(), e);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * The class's table description; opens the database and creates the table on first use.
     */
    private Entity entity(Class<?> type) throws DbException {
        Entity entity = entities.get(type);
        if (entity != null) {
            return entity;
        }
        Table table = type.getAnnotation(Table.class);
        if (table == null) {
            throw new DbException(type.getName() + " has no @Table annotation");
        }
        entity = new Entity(table.name());
        StringBuilder definitions = new StringBuilder();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String sqlType = sqlType(field.getType());
                if (sqlType == null) {
                    throw new DbException("unsupported column type " + field.getType().getName() + " of " + field);
                }
                field.setAccessible(true);
                String definition = quote(column.name()) + " " + sqlType;
                if (column.isId()) {
                    entity.id = field;
                    entity.autoGen = column.autoGen() && sqlType.equals("INTEGER") && field.getType() != boolean.class
                            && field.getType() != Boolean.class;
                    definition += entity.autoGen ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY";
                }
                definitions.append(definitions.length() == 0 ? "" : ", ").append(definition);
                entity.fields.add(field);
                entity.columns.add(column.name());
            }
        }
        if (entity.fields.isEmpty()) {
            throw new DbException(type.getName() + " has no @Column field");
        }
        try {
            open().execSQL("CREATE TABLE IF NOT EXISTS " + quote(entity.table) + " (" + definitions + ")");
        } catch (SQLException e) {
            throw new DbException("cannot create table " + entity.table, e);
        }
        entities.put(type, entity);
        return entity;
    }

    private SQLiteDatabase open() throws DbException {
        if (database == null) {
            Application app = x.app();
            if (app == null) {
                throw new DbException("x.Ext.init(Application) has not been called");
            }
            try {
                database = app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            } catch (SQLException e) {
                throw new DbException("cannot open " + dbName, e);
            }
        }
        return database;
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        // Any other field type gives null here, so entity() rejects the class, whereas xUtils 3
        // also stores further types, such as short or java.util.Date, through its column
        // converters.
        return null;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        return cursor.getString(index);
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Boolean) {
            statement.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            statement.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            statement.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof byte[]) {
            statement.bindBlob(index, (byte[]) value);
        } else {
            statement.bindString(index, value.toString());
        }
    }

    /**
     * Quotes a table or column name (names cannot be SQL parameters).
     */
    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Table name, stored fields with their column names, and the id field.
     */
    private static final class Entity {
        final String table;
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();
        Field id = null;
        boolean autoGen = false;

        Entity(String table) {
            this.table = table;
        }
    }

    /**
     * Which database x.getDb opens: "xutils.db" in the app's database folder.
     */
    public static class DaoConfig {

        /**
         * The database name is fixed here, and the constructor takes no settings, unlike xUtils 3,
         * whose DaoConfig lets the app set the database name, version, folder and upgrade
         * listener.
         */
        final String dbName = "xutils.db";

        public DaoConfig() {
        }
    }
}
