/*
 * Mutable holder of the chat login: four string fields, each starting empty so unset values read
 * as empty rather than null; only user has a getter.
 */
package com.norterix.net.microsearchclient.groupchat.entity;

/**
 * 当前登录的聊天用户：username 为 "u_" 加手机号，user 为完整的 JID（username@服务名），name 为在群里的昵称
 */
public class UserEntity {

	private String username = "";
	private String password = "";
	private String user = "";
	private String name = "";

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setName(String name) {
		this.name = name;
	}
}
