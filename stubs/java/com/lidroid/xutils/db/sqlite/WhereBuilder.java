// Replacement for xUtils 2's WhereBuilder, written from this app's calls: a WHERE clause with each value bound
// as a ? parameter ("=" null and "!=" null become IS NULL / IS NOT NULL).
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.EntityTable;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<Object> args = new ArrayList<Object>();

	private WhereBuilder() {
	}

	public static WhereBuilder b() {
		return new WhereBuilder();
	}

	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().append(null, columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		return append("AND", columnName, op, value);
	}

	public WhereBuilder or(String columnName, String op, Object value) {
		return append("OR", columnName, op, value);
	}

	/** Joins another clause in brackets, with its parameters. */
	public WhereBuilder and(WhereBuilder where) {
		if (where.sql.length() == 0) {
			return this;
		}
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		sql.append('(').append(where.sql).append(')');
		args.addAll(where.args);
		return this;
	}

	public int getWhereItemSize() {
		// Only 0 or 1 here, for an empty or non-empty clause; xUtils counts each condition.
		return sql.length() == 0 ? 0 : 1;
	}

	/** The parameters, in the order of their ?, as SQLite query arguments. */
	public List<Object> getArgs() {
		return args;
	}

	@Override
	public String toString() {
		return sql.toString();
	}

	private WhereBuilder append(String logic, String columnName, String op, Object value) {
		if (sql.length() > 0 && logic != null) {
			sql.append(' ').append(logic).append(' ');
		}
		sql.append(columnName);
		if (value == null && "=".equals(op)) {
			sql.append(" IS NULL");
		} else if (value == null && ("!=".equals(op) || "<>".equals(op))) {
			sql.append(" IS NOT NULL");
		} else {
			sql.append(' ').append(op).append(" ?");
			args.add(EntityTable.toSql(value));
		}
		return this;
	}
}
