// Part of the replacement for xUtils 2's DbUtils, written from this app's calls: how an entity class maps onto a
// table (@Table, @Id, @Column, @NotNull; other fields are columns named after the field; static fields and fields
// of types SQLite can't hold are left out; without @Id a field "id" or "_id" is the key, autoincrement when int/long).
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EntityTable {

	private static final Map<Class<?>, EntityTable> CACHE = new HashMap<Class<?>, EntityTable>();

	public final Class<?> type;
	public final String name;
	public final String idColumn;
	public final boolean autoIncrement;
	private final Field id;
	/** Columns other than the id, in declaration order. */
	public final Map<String, Field> columns = new LinkedHashMap<String, Field>();

	public static synchronized EntityTable get(Class<?> type) {
		EntityTable table = CACHE.get(type);
		if (table == null) {
			table = new EntityTable(type);
			CACHE.put(type, table);
		}
		return table;
	}

	public static String tableName(Class<?> type) {
		Table t = type.getAnnotation(Table.class);
		return t != null && t.name().length() > 0 ? t.name() : type.getName().replace('.', '_');
	}

	private EntityTable(Class<?> type) {
		this.type = type;
		this.name = tableName(type);
		Field idField = null;
		Map<String, Field> all = new LinkedHashMap<String, Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// Fields marked @Transient still become columns here, unlike xUtils 2, which skips
				// them as it skips static fields.
				if (Modifier.isStatic(f.getModifiers()) || sqlType(f.getType()) == null || all.containsKey(columnName(f))) {
					continue;
				}
				f.setAccessible(true);
				all.put(columnName(f), f);
				if (f.isAnnotationPresent(Id.class)) {
					idField = f;
				}
			}
		}
		if (idField == null) {
			idField = all.containsKey("id") ? all.get("id") : all.get("_id");
		}
		if (idField == null) {
			throw new IllegalArgumentException(type.getName() + " has no id field");
		}
		id = idField;
		idColumn = columnName(idField);
		Class<?> t = idField.getType();
		autoIncrement = t == int.class || t == Integer.class || t == long.class || t == Long.class;
		all.remove(idColumn);
		columns.putAll(all);
	}

	private static String columnName(Field f) {
		Id id = f.getAnnotation(Id.class);
		if (id != null && id.column().length() > 0) {
			return id.column();
		}
		Column column = f.getAnnotation(Column.class);
		return column != null && column.column().length() > 0 ? column.column() : f.getName();
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class || t == char.class || t == Character.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		// Date, java.sql.Date and byte[] fields get null here and are left out of the table,
		// whereas xUtils 2 maps them through its column converters.
		return null;
	}

	public String createSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (\"")
				.append(idColumn).append('"');
		sql.append(autoIncrement ? " INTEGER PRIMARY KEY AUTOINCREMENT" : " " + sqlType(id.getType()) + " PRIMARY KEY");
		for (Map.Entry<String, Field> e : columns.entrySet()) {
			sql.append(", \"").append(e.getKey()).append("\" ").append(sqlType(e.getValue().getType()));
			if (e.getValue().isAnnotationPresent(NotNull.class)) {
				sql.append(" NOT NULL");
			}
		}
		return sql.append(")").toString();
	}

	/** The value of a column (the id included), as SQLite takes it. */
	public Object value(Object entity, String column) {
		Field f = column.equals(idColumn) ? id : columns.get(column);
		if (f == null) {
			throw new IllegalArgumentException("no column " + column + " in " + name);
		}
		try {
			return toSql(f.get(entity));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public Object idValue(Object entity) {
		return value(entity, idColumn);
	}

	public void setId(Object entity, long rowId) {
		try {
			if (id.getType() == int.class || id.getType() == Integer.class) {
				id.set(entity, (int) rowId);
			} else {
				id.set(entity, rowId);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Object toSql(Object v) {
		if (v instanceof Boolean) {
			return ((Boolean) v) ? 1L : 0L;
		}
		if (v instanceof Character) {
			return v.toString();
		}
		return v;
	}

	/** A new entity from the cursor's current row; cursor columns without a field are ignored. */
	public Object read(Cursor cursor) throws Exception {
		Constructor<?> ctor = type.getDeclaredConstructor();
		ctor.setAccessible(true);
		Object entity = ctor.newInstance();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			String column = cursor.getColumnName(i);
			Field f = column.equals(idColumn) ? id : columns.get(column);
			if (f == null || (cursor.isNull(i) && f.getType().isPrimitive())) {
				continue;
			}
			f.set(entity, cursor.isNull(i) ? null : fromCursor(cursor, i, f.getType()));
		}
		return entity;
	}

	private static Object fromCursor(Cursor c, int i, Class<?> t) {
		if (t == String.class) {
			return c.getString(i);
		} else if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return c.getLong(i);
		} else if (t == boolean.class || t == Boolean.class) {
			return c.getInt(i) == 1;
		} else if (t == short.class || t == Short.class) {
			return c.getShort(i);
		} else if (t == byte.class || t == Byte.class) {
			return (byte) c.getInt(i);
		} else if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		} else if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		}
		String s = c.getString(i);
		return s.length() > 0 ? s.charAt(0) : '\0';
	}
}
