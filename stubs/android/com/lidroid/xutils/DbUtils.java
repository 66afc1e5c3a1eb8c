// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: stores bean objects in SQLite
// (android.database.sqlite), one table per bean class, and reads rows back into beans.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Table rules. Table name: the class's {@code @Table(name)}, else its full name with '.' replaced by
 * '_'. Columns: every non-static field of the class and its superclasses that is neither Java
 * {@code transient} nor {@code @Transient} and has a storable type (primitives and their boxes and
 * String; char as TEXT; java.util.Date and java.sql.Date as INTEGER milliseconds; byte[] as BLOB);
 * the column name is the field name. Primary key: the {@code @Id} field (column {@code @Id(column)}
 * if given), else the field named "id", else "_id". An int/long/Integer/Long key without
 * {@code @NoAutoIncrement} is INTEGER PRIMARY KEY AUTOINCREMENT: it is left out on insert and the
 * generated value is set on the bean; any other key is a plain PRIMARY KEY written from the bean.
 */
public class DbUtils {

    /** Called when an existing database has another version than the one asked for. */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    /** Open instances by database file path. */
    private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

    private final String path;
    private final SQLiteDatabase database;
    private volatile boolean allowTransaction;

    private DbUtils(String path, SQLiteDatabase database) {
        this.path = path;
        this.database = database;
    }

    /** Version 1, no upgrade listener. */
    public static DbUtils create(Context context, String dbName) {
        return create(context, dbName, 1, null);
    }

    /**
     * Opens (or creates) dbName in the app's databases folder; while it stays open the same instance
     * is returned. On opening, an existing database of another version is handed to listener, or
     * with no listener all its tables are dropped; then the version is set to dbVersion.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        synchronized (OPEN) {
            DbUtils db = OPEN.get(path);
            if (db != null && db.database.isOpen()) {
                return db;
            }
            db = new DbUtils(path, context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            OPEN.put(path, db);
            int oldVersion = db.database.getVersion();
            if (oldVersion != dbVersion) {
                if (oldVersion != 0) {
                    if (listener != null) {
                        listener.onUpgrade(db, oldVersion, dbVersion);
                    } else {
                        db.dropAllTables();
                    }
                }
                db.database.setVersion(dbVersion);
            }
            return db;
        }
    }

    /** When true, multi-row writes (saveAll, saveOrUpdateAll, delete) run in one transaction. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        synchronized (OPEN) {
            if (OPEN.get(path) == this) {
                OPEN.remove(path);
            }
        }
        database.close();
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        TableInfo table = tableOf(entityType);
        if (table.id == null) {
            throw new DbException(entityType.getName() + " has no id field (@Id, id or _id)");
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.name).append("\" (");
        for (int i = 0; i < table.columns.size(); i++) {
            Column c = table.columns.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append('"').append(c.name).append("\" ").append(c.sqlType);
            if (c == table.id) {
                sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        sql.append(')');
        execNonQuery(sql.toString());
    }

    /** Inserts the bean (creating its table if needed). */
    public void save(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert(entity, false);
    }

    public void saveAll(List<?> entities) throws DbException {
        insertAll(entities, false);
    }

    /**
     * Inserts the bean, or replaces the row with the same primary key. A bean whose auto-increment
     * id is still 0 (or null) is inserted as new.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        createTableIfNotExist(entity.getClass());
        insert(entity, true);
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        insertAll(entities, true);
    }

    private void insertAll(List<?> entities, boolean replace) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        boolean tx = begin();
        try {
            createTableIfNotExist(entities.get(0).getClass());
            for (Object entity : entities) {
                insert(entity, replace);
            }
            success(tx);
        } finally {
            end(tx);
        }
    }

    /** Deletes the rows matching whereBuilder (all rows when it is null); nothing if the table is absent. */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo table = tableOf(entityType);
        if (!tableExists(table.name)) {
            return;
        }
        StringBuilder sql = new StringBuilder("DELETE FROM \"").append(table.name).append('"');
        Object[] args = new Object[0];
        if (whereBuilder != null && whereBuilder.getWhereClause().length() > 0) {
            sql.append(" WHERE ").append(whereBuilder.getWhereClause());
            args = whereBuilder.getBindArgs().toArray();
        }
        boolean tx = begin();
        try {
            execNonQuery(new SqlInfo(sql.toString(), args));
            success(tx);
        } finally {
            end(tx);
        }
    }

    /** The first row the selector matches, or null. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = findAll(selector.limit(1));
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** The rows the selector matches; null if the bean's table does not exist. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        TableInfo table = tableOf(type);
        if (!tableExists(table.name)) {
            return null;
        }
        return query(type, selector.toSqlInfo(table.name));
    }

    /** All rows of the bean's table; null if the table does not exist. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /** The rows matching whereBuilder; null if the bean's table does not exist. */
    public <T> List<T> findAll(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
        TableInfo table = tableOf(entityType);
        if (!tableExists(table.name)) {
            return null;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table.name).append('"');
        Object[] args = new Object[0];
        if (whereBuilder != null && whereBuilder.getWhereClause().length() > 0) {
            sql.append(" WHERE ").append(whereBuilder.getWhereClause());
            args = whereBuilder.getBindArgs().toArray();
        }
        return query(entityType, new SqlInfo(sql.toString(), args));
    }

    /**
     * Runs a raw SELECT and maps each row onto a new entityType: every result column whose name
     * (case-insensitive) is a column of the bean sets that field; other columns (from joins or
     * expressions) are ignored. The first of two columns with the same name wins.
     */
    public <T> List<T> findAll(Class<T> entityType, String sql) throws DbException {
        return query(entityType, new SqlInfo(sql));
    }

    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        Object[] args = sqlInfo.getBindArgs();
        for (int i = 0; i < args.length; i++) {
            args[i] = toSqlValue(args[i]);
        }
        try {
            if (args.length == 0) {
                database.execSQL(sqlInfo.getSql());
            } else {
                database.execSQL(sqlInfo.getSql(), args);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    // ---------------------------------------------------------------- rows

    private void insert(Object entity, boolean replace) throws DbException {
        TableInfo table = tableOf(entity.getClass());
        try {
            boolean skipId = table.autoIncrement && (!replace || isUnsetId(table.id.field.get(entity)));
            List<Column> written = new ArrayList<Column>();
            for (Column c : table.columns) {
                if (!(skipId && c == table.id)) {
                    written.add(c);
                }
            }
            StringBuilder sql = new StringBuilder(replace ? "INSERT OR REPLACE INTO \"" : "INSERT INTO \"");
            sql.append(table.name).append('"');
            if (written.isEmpty()) {
                sql.append(" DEFAULT VALUES");
            } else {
                StringBuilder values = new StringBuilder();
                sql.append(" (");
                for (int i = 0; i < written.size(); i++) {
                    if (i > 0) {
                        sql.append(", ");
                        values.append(", ");
                    }
                    sql.append('"').append(written.get(i).name).append('"');
                    values.append('?');
                }
                sql.append(") VALUES (").append(values).append(')');
            }
            SQLiteStatement statement = database.compileStatement(sql.toString());
            long rowId;
            try {
                for (int i = 0; i < written.size(); i++) {
                    bind(statement, i + 1, toSqlValue(written.get(i).field.get(entity)));
                }
                rowId = statement.executeInsert();
            } finally {
                statement.close();
            }
            if (rowId == -1) {
                throw new DbException("insert into " + table.name + " failed");
            }
            // In xUtils, save and saveAll leave the bean's id unset, and only saveBindingId writes
            // it back. This stub writes the generated row id into every bean inserted with an
            // auto-increment key, including beans saved through saveOrUpdate with an unset id.
            if (skipId) {
                Field f = table.id.field;
                Class<?> t = f.getType();
                if (t == int.class || t == Integer.class) {
                    f.set(entity, (int) rowId);
                } else {
                    f.set(entity, rowId);
                }
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private static boolean isUnsetId(Object id) {
        return id == null || ((Number) id).longValue() == 0;
    }

    private static void bind(SQLiteStatement statement, int index, Object value) {
        if (value == null) {
            statement.bindNull(index);
        } else if (value instanceof Long) {
            statement.bindLong(index, (Long) value);
        } else if (value instanceof Double) {
            statement.bindDouble(index, (Double) value);
        } else if (value instanceof byte[]) {
            statement.bindBlob(index, (byte[]) value);
        } else {
            statement.bindString(index, value.toString());
        }
    }

    /** A Java value as Long, Double, String, byte[] or null. */
    private static Object toSqlValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof java.util.Date) {
            return ((java.util.Date) value).getTime();
        }
        if (value instanceof byte[]) {
            return value;
        }
        return value.toString();
    }

    private <T> List<T> query(Class<T> entityType, SqlInfo sqlInfo) throws DbException {
        TableInfo table = tableOf(entityType);
        Object[] args = sqlInfo.getBindArgs();
        String[] strArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object v = toSqlValue(args[i]);
            strArgs[i] = v == null ? null : v.toString();
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sqlInfo.getSql(), strArgs);
            String[] names = cursor.getColumnNames();
            Column[] columns = new Column[names.length];
            Set<String> seen = new HashSet<String>();
            for (int i = 0; i < names.length; i++) {
                String key = names[i].toLowerCase(Locale.US);
                if (seen.add(key)) {
                    columns[i] = table.byName.get(key);
                }
            }
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (int i = 0; i < columns.length; i++) {
                    if (columns[i] != null) {
                        setField(entity, columns[i].field, cursor, i);
                    }
                }
                result.add(entity);
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static void setField(Object entity, Field f, Cursor cursor, int i) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (cursor.isNull(i)) {
            if (!t.isPrimitive()) {
                f.set(entity, null);
            }
            return;
        }
        if (t == int.class || t == Integer.class) {
            f.set(entity, cursor.getInt(i));
        } else if (t == long.class || t == Long.class) {
            f.set(entity, cursor.getLong(i));
        } else if (t == short.class || t == Short.class) {
            f.set(entity, cursor.getShort(i));
        } else if (t == byte.class || t == Byte.class) {
            f.set(entity, (byte) cursor.getInt(i));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(entity, cursor.getInt(i) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(entity, cursor.getFloat(i));
        } else if (t == double.class || t == Double.class) {
            f.set(entity, cursor.getDouble(i));
        } else if (t == String.class) {
            f.set(entity, cursor.getString(i));
        } else if (t == char.class || t == Character.class) {
            String s = cursor.getString(i);
            if (s.length() > 0) {
                f.set(entity, s.charAt(0));
            }
        } else if (t == java.util.Date.class) {
            f.set(entity, new java.util.Date(cursor.getLong(i)));
        } else if (t == java.sql.Date.class) {
            f.set(entity, new java.sql.Date(cursor.getLong(i)));
        } else if (t == byte[].class) {
            f.set(entity, cursor.getBlob(i));
        }
    }

    // ---------------------------------------------------------------- tables

    private boolean tableExists(String tableName) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{tableName});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void dropAllTables() {
        List<String> names = new ArrayList<String>();
        Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name <> 'sqlite_sequence' AND name <> 'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String name : names) {
            database.execSQL("DROP TABLE IF EXISTS \"" + name.replace("\"", "\"\"") + "\"");
        }
    }

    private boolean begin() {
        boolean tx = allowTransaction;
        if (tx) {
            database.beginTransaction();
        }
        return tx;
    }

    private void success(boolean tx) {
        if (tx) {
            database.setTransactionSuccessful();
        }
    }

    private void end(boolean tx) {
        if (tx) {
            database.endTransaction();
        }
    }

    private static TableInfo tableOf(Class<?> type) {
        synchronized (TABLES) {
            TableInfo table = TABLES.get(type);
            if (table == null) {
                table = new TableInfo(type);
                TABLES.put(type, table);
            }
            return table;
        }
    }

    /** SQL type of a storable field type, or null when the field is not a column. */
    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class
                || t == java.util.Date.class || t == java.sql.Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static final class Column {
        final Field field;
        final String name;
        final String sqlType;

        Column(Field field, String name, String sqlType) {
            this.field = field;
            this.name = name;
            this.sqlType = sqlType;
        }
    }

    private static final class TableInfo {
        final String name;
        final List<Column> columns = new ArrayList<Column>();
        final Map<String, Column> byName = new LinkedHashMap<String, Column>();
        Column id;
        boolean autoIncrement;

        TableInfo(Class<?> type) {
            Table t = type.getAnnotation(Table.class);
            name = t != null && t.name().length() > 0 ? t.name() : type.getName().replace('.', '_');

            // superclass fields first; a field hidden by a subclass field of the same name is skipped
            List<Class<?>> chain = new ArrayList<Class<?>>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                chain.add(0, c);
            }
            Map<String, Field> fields = new LinkedHashMap<String, Field>();
            Field annotatedId = null;
            for (Class<?> c : chain) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                            || f.isAnnotationPresent(Transient.class) || sqlType(f.getType()) == null) {
                        continue;
                    }
                    f.setAccessible(true);
                    fields.put(f.getName(), f);
                    if (f.isAnnotationPresent(Id.class)) {
                        annotatedId = f;
                    }
                }
            }
            Field idField = annotatedId;
            if (idField == null) {
                idField = fields.get("id");
            }
            if (idField == null) {
                idField = fields.get("_id");
            }
            for (Field f : fields.values()) {
                String column = f.getName();
                if (f == idField && f.isAnnotationPresent(Id.class) && f.getAnnotation(Id.class).column().length() > 0) {
                    column = f.getAnnotation(Id.class).column();
                }
                Column c = new Column(f, column, sqlType(f.getType()));
                columns.add(c);
                byName.put(column.toLowerCase(Locale.US), c);
                if (f == idField) {
                    id = c;
                }
            }
            if (id != null) {
                Class<?> k = id.field.getType();
                autoIncrement = (k == int.class || k == Integer.class || k == long.class || k == Long.class)
                        && !id.field.isAnnotationPresent(NoAutoIncrement.class);
            }
        }
    }
}
