// Replacement for xUtils 2's DbException, written from this app's calls: thrown by DbUtils when SQLite or entity mapping fails.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String detailMessage) {
		super(detailMessage);
	}

	public DbException(Throwable throwable) {
		super(throwable.getMessage(), throwable);
	}
}
