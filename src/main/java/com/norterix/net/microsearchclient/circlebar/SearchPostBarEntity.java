/*
 * xUtils database row for one past post-search keyword, with an @Id primary key and the keyword
 * stored in the message column.
 */
package com.norterix.net.microsearchclient.circlebar;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 搜索帖子的历史关键字（xmessage.db），id 自增，越新越大
 */
@Table(name = "SearchPostBarEntity")
public class SearchPostBarEntity {
	@Id
	private int id;
	@Column(column = "message")
	private String message;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
