// Stand-in for the ActiveAndroid ORM (not served by a registry): the table and columns of one Model
// class, read from its @Table and @Column annotations.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {
    public static final String ID = "Id";
    private static final Map<Class<?>, TableInfo> sInfos = new ConcurrentHashMap<>();

    private final String mTableName;
    private final Map<String, Field> mColumns = new LinkedHashMap<>();

    private TableInfo(Class<? extends Model> type) {
        Table table = type.getAnnotation(Table.class);
        mTableName = table != null && !table.name().isEmpty() ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    field.setAccessible(true);
                    mColumns.put(column.name().isEmpty() ? field.getName() : column.name(), field);
                }
            }
        }
    }

    public static TableInfo get(Class<? extends Model> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sInfos.put(type, info);
        }
        return info;
    }

    public String getTableName() {
        return mTableName;
    }

    String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(mTableName)
                .append("\" (\"").append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> e : mColumns.entrySet()) {
            Class<?> type = e.getValue().getType();
            sql.append(", \"").append(e.getKey()).append("\" ").append(sqlType(type));
            Column column = e.getValue().getAnnotation(Column.class);
            // In this stub a Model column gets a REFERENCES clause only when onDelete or onUpdate
            // is not NO_ACTION, and only the actions that are set are written. ActiveAndroid's
            // table definition adds REFERENCES with both ON DELETE and ON UPDATE to every Model
            // column.
            if (Model.class.isAssignableFrom(type) && (column.onDelete() != Column.ForeignKeyAction.NO_ACTION
                    || column.onUpdate() != Column.ForeignKeyAction.NO_ACTION)) {
                sql.append(" REFERENCES \"").append(get(type.asSubclass(Model.class)).getTableName())
                        .append("\"(\"").append(ID).append("\")");
                if (column.onDelete() != Column.ForeignKeyAction.NO_ACTION) {
                    sql.append(" ON DELETE ").append(column.onDelete().name().replace('_', ' '));
                }
                if (column.onUpdate() != Column.ForeignKeyAction.NO_ACTION) {
                    sql.append(" ON UPDATE ").append(column.onUpdate().name().replace('_', ' '));
                }
            }
        }
        return sql.append(")").toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        } else if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        } else if (type == byte[].class) {
            return "BLOB";
        }
        // Every type not matched above ends here. An enum field, for example, gets an INTEGER
        // column, toValues writes its toString() text, and load has no branch for it, so the field
        // keeps its constructor value. ActiveAndroid stores an enum as TEXT by name and reads it
        // back with Enum.valueOf.
        return "INTEGER";
    }

    /** The model's column values, a referenced Model as its Id. */
    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : mColumns.entrySet()) {
                String name = e.getKey();
                Object value = e.getValue().get(model);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Model) {
                    Long id = ((Model) value).getId();
                    if (id == null) {
                        values.putNull(name);
                    } else {
                        values.put(name, id);
                    }
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Character) {
                    values.put(name, value.toString());
                } else if (value instanceof byte[]) {
                    values.put(name, (byte[]) value);
                } else if (value instanceof Number) {
                    if (value instanceof Float || value instanceof Double) {
                        values.put(name, ((Number) value).doubleValue());
                    } else {
                        values.put(name, ((Number) value).longValue());
                    }
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** A new model of type filled from the cursor's current row. */
    public static <T extends Model> T newModel(Class<T> type, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            get(type).load(model, cursor);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + type.getName(), e);
        }
    }

    /** Fills a model from the cursor's current row; a referenced Model is loaded by its Id. */
    private void load(Model model, Cursor cursor) {
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
        try {
            for (Map.Entry<String, Field> e : mColumns.entrySet()) {
                int index = cursor.getColumnIndex(e.getKey());
                if (index < 0) {
                    continue;
                }
                Field field = e.getValue();
                Class<?> type = field.getType();
                boolean isNull = cursor.isNull(index);
                if (isNull && !type.isPrimitive()) {
                    field.set(model, null);
                } else if (type == String.class) {
                    field.set(model, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(model, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(model, cursor.getShort(index));
                } else if (type == byte.class || type == Byte.class) {
                    field.set(model, (byte) cursor.getInt(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(model, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    field.set(model, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(model, cursor.getDouble(index));
                } else if (type == char.class || type == Character.class) {
                    String s = cursor.getString(index);
                    field.set(model, s == null || s.isEmpty() ? '\0' : s.charAt(0));
                } else if (type == byte[].class) {
                    field.set(model, cursor.getBlob(index));
                } else if (Model.class.isAssignableFrom(type)) {
                    // This stub has no entity cache, so each referenced row is queried again and
                    // becomes a separate object. ActiveAndroid first looks the Id up in its cache
                    // and queries only when the row is not there.
                    Model ref = new Select().from(type.asSubclass(Model.class))
                            .where(ID + "=?", cursor.getLong(index)).executeSingle();
                    field.set(model, ref);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
