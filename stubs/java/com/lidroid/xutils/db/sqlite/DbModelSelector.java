// Replacement for xUtils 2's DbModelSelector, written from this app's calls: a Selector that picks columns and
// groups rows; DbUtils.findDbModelAll answers it with DbModel rows.
package com.lidroid.xutils.db.sqlite;

public class DbModelSelector {

	private final Selector selector;
	private String[] columnExpressions;
	private String groupByColumnName;

	DbModelSelector(Selector selector) {
		this.selector = selector;
	}

	public Class<?> getEntityType() {
		return selector.getEntityType();
	}

	public DbModelSelector select(String... columnExpressions) {
		this.columnExpressions = columnExpressions;
		return this;
	}

	public DbModelSelector groupBy(String columnName) {
		this.groupByColumnName = columnName;
		return this;
	}

	public DbModelSelector orderBy(String columnName, boolean desc) {
		selector.orderBy(columnName, desc);
		return this;
	}

	/**
	 * Not in xUtils 2, which writes values into the SQL text itself; here they stay ? parameters
	 * and must be passed along with toString()'s query.
	 */
	public String[] getBindArgs() {
		return selector.getBindArgs();
	}

	@Override
	public String toString() {
		String columns = "*";
		if (columnExpressions != null && columnExpressions.length > 0) {
			StringBuilder b = new StringBuilder();
			for (String c : columnExpressions) {
				b.append(b.length() == 0 ? "" : ", ").append(c);
			}
			columns = b.toString();
		}
		return selector.build(columns, groupByColumnName == null ? null : " GROUP BY " + groupByColumnName);
	}
}
