// Replacement for xUtils 2's Selector, written from this app's calls: a SELECT over one entity's table, with a
// WhereBuilder clause, ORDER BY, LIMIT and OFFSET; groupBy/select turn it into a DbModelSelector.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.EntityTable;

import java.util.ArrayList;
import java.util.List;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder whereBuilder = WhereBuilder.b();
	private final List<String> orderBy = new ArrayList<String>();
	private int limit = -1;
	private int offset;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	public Selector where(WhereBuilder where) {
		whereBuilder = where;
		return this;
	}

	public Selector where(String columnName, String op, Object value) {
		whereBuilder = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		whereBuilder.and(columnName, op, value);
		return this;
	}

	public Selector and(WhereBuilder where) {
		whereBuilder.and(where);
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy.add(columnName + (desc ? " DESC" : ""));
		return this;
	}

	public Selector limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Selector offset(int offset) {
		this.offset = offset;
		return this;
	}

	public DbModelSelector groupBy(String columnName) {
		return new DbModelSelector(this).groupBy(columnName);
	}

	public DbModelSelector select(String... columnExpressions) {
		return new DbModelSelector(this).select(columnExpressions);
	}

	/** The query's parameters, in the order of their ?. */
	public String[] getBindArgs() {
		String[] out = new String[whereBuilder.getArgs().size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = String.valueOf(whereBuilder.getArgs().get(i));
		}
		return out;
	}

	@Override
	public String toString() {
		return build("*", null);
	}

	String build(String columns, String groupBy) {
		StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM \"")
				.append(EntityTable.tableName(entityType)).append('"');
		if (whereBuilder.getWhereItemSize() > 0) {
			sql.append(" WHERE ").append(whereBuilder);
		}
		if (groupBy != null) {
			sql.append(groupBy);
		}
		for (int i = 0; i < orderBy.size(); i++) {
			sql.append(i == 0 ? " ORDER BY " : ", ").append(orderBy.get(i));
		}
		// A limit of 0 here adds LIMIT 0 and finds no rows, while xUtils 2 adds LIMIT and OFFSET
		// only for a limit above 0.
		if (limit >= 0 || offset > 0) {
			sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
		}
		return sql.toString();
	}
}
