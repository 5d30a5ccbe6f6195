// Replacement for xUtils 2's DbUtils, written from this app's calls: stores entities (mapped by EntityTable) in an
// SQLite database of the app, creating each table on first use; all values go in as ? parameters.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.db.table.EntityTable;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private final SQLiteDatabase database;
	private boolean allowTransaction;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** Opens (or creates) the database; a changed version of an existing one runs the listener. */
	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		// Each call opens a new instance, whereas xUtils 2 keeps one instance per database name
		// and returns it again.
		DbUtils db = new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
		int oldVersion = db.database.getVersion();
		if (oldVersion != dbVersion) {
			// When the version changes and no listener is given, this stub only sets the new
			// version, whereas xUtils 2 first drops every table of an existing database.
			if (oldVersion != 0 && listener != null) {
				listener.onUpgrade(db, oldVersion, dbVersion);
			}
			db.database.setVersion(dbVersion);
		}
		return db;
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	// ---- writing

	public void save(Object entity) throws DbException {
		saveAll(Arrays.asList(entity), false);
	}

	public boolean saveBindingId(Object entity) throws DbException {
		saveAll(Arrays.asList(entity), true);
		// Always true in this stub, whereas xUtils 2 returns false when an auto-increment insert
		// yields no row id.
		return true;
	}

	public void saveBindingIdAll(List<?> entities) throws DbException {
		if (entities != null && !entities.isEmpty()) {
			saveAll(entities, true);
		}
	}

	/** Updates the row with the entity's id: the named columns, or all of them when none is named. */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		EntityTable table = table(entity.getClass(), true);
		List<String> names = updateColumnNames == null || updateColumnNames.length == 0
				? new ArrayList<String>(table.columns.keySet()) : Arrays.asList(updateColumnNames);
		StringBuilder sql = new StringBuilder("UPDATE \"").append(table.name).append("\" SET ");
		List<Object> args = new ArrayList<Object>();
		for (String name : names) {
			sql.append(args.isEmpty() ? "" : ", ").append('"').append(name).append("\"=?");
			args.add(table.value(entity, name));
		}
		sql.append(" WHERE \"").append(table.idColumn).append("\"=?");
		args.add(table.idValue(entity));
		write(sql.toString(), args);
	}

	public void delete(Object entity) throws DbException {
		deleteAll(Arrays.asList(entity));
	}

	public void deleteAll(List<?> entities) throws DbException {
		if (entities == null || entities.isEmpty() || !tableIsExist(entities.get(0).getClass())) {
			return;
		}
		EntityTable table = table(entities.get(0).getClass(), false);
		String sql = "DELETE FROM \"" + table.name + "\" WHERE \"" + table.idColumn + "\"=?";
		begin();
		try {
			for (Object entity : entities) {
				execute(sql, Arrays.asList(table.idValue(entity)), false);
			}
			success();
		} finally {
			end();
		}
	}

	/** Deletes every row of the entity's table. */
	public void deleteAll(Class<?> entityType) throws DbException {
		if (tableIsExist(entityType)) {
			write("DELETE FROM \"" + table(entityType, false).name + "\"", new ArrayList<Object>());
		}
	}

	// ---- reading (null when the entity's table was never created)

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		if (!tableIsExist(selector.getEntityType())) {
			return null;
		}
		EntityTable table = table(selector.getEntityType(), false);
		List<T> result = new ArrayList<T>();
		Cursor c = query(selector.toString(), selector.getBindArgs());
		try {
			while (c.moveToNext()) {
				result.add((T) table.read(c));
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			c.close();
		}
		return result;
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = findAll(selector.limit(1));
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
		if (!tableIsExist(selector.getEntityType())) {
			return null;
		}
		List<DbModel> result = new ArrayList<DbModel>();
		Cursor c = query(selector.toString(), selector.getBindArgs());
		try {
			while (c.moveToNext()) {
				DbModel model = new DbModel();
				for (int i = 0; i < c.getColumnCount(); i++) {
					model.add(c.getColumnName(i), c.getString(i));
				}
				result.add(model);
			}
		} finally {
			c.close();
		}
		return result;
	}

	public boolean tableIsExist(Class<?> entityType) throws DbException {
		Cursor c = query("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { EntityTable.tableName(entityType) });
		try {
			return c.moveToNext() && c.getInt(0) > 0;
		} finally {
			c.close();
		}
	}

	public Cursor execQuery(String sql) throws DbException {
		return query(sql, null);
	}

	public void execNonQuery(String sql) throws DbException {
		try {
			database.execSQL(sql);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	// ---- helpers

	private EntityTable table(Class<?> entityType, boolean create) throws DbException {
		try {
			EntityTable table = EntityTable.get(entityType);
			if (create) {
				database.execSQL(table.createSql());
			}
			return table;
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private void saveAll(List<?> entities, boolean bindId) throws DbException {
		EntityTable table = table(entities.get(0).getClass(), true);
		List<String> names = new ArrayList<String>(table.columns.keySet());
		if (!table.autoIncrement) {
			names.add(0, table.idColumn);
		}
		StringBuilder sql = new StringBuilder("INSERT INTO \"").append(table.name).append("\" (");
		StringBuilder marks = new StringBuilder();
		for (String name : names) {
			sql.append(marks.length() == 0 ? "\"" : ", \"").append(name).append('"');
			marks.append(marks.length() == 0 ? "?" : ", ?");
		}
		sql.append(") VALUES (").append(marks).append(')');
		begin();
		try {
			for (Object entity : entities) {
				List<Object> args = new ArrayList<Object>();
				for (String name : names) {
					args.add(table.value(entity, name));
				}
				long rowId = execute(sql.toString(), args, true);
				if (bindId && table.autoIncrement) {
					table.setId(entity, rowId);
				}
			}
			success();
		} finally {
			end();
		}
	}

	private void write(String sql, List<Object> args) throws DbException {
		begin();
		try {
			execute(sql, args, false);
			success();
		} finally {
			end();
		}
	}

	private long execute(String sql, List<Object> args, boolean insert) throws DbException {
		try {
			SQLiteStatement statement = database.compileStatement(sql);
			try {
				for (int i = 0; i < args.size(); i++) {
					DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
				}
				return insert ? statement.executeInsert() : statement.executeUpdateDelete();
			} finally {
				statement.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private Cursor query(String sql, String[] args) throws DbException {
		try {
			return database.rawQuery(sql, args);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	private void begin() {
		if (allowTransaction) {
			database.beginTransaction();
		}
	}

	private void success() {
		if (allowTransaction) {
			database.setTransactionSuccessful();
		}
	}

	private void end() {
		if (allowTransaction) {
			database.endTransaction();
		}
	}
}
