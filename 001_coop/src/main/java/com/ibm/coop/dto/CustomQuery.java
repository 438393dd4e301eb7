/*
 * Holds one saved custom query: its id, its name, the name of the user who owns it and its
 * visibility as text; CustomQueryMapping and WhereCondition rows refer back to it through
 * customQueryId.
 */
package com.ibm.coop.dto;

/**
 * A saved custom query of a user; its visibility is public or private.
 */
public class CustomQuery {

	private int id;
	private String queryName;
	private String userName;
	private String visibility;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getQueryName() {
		return queryName;
	}
	public void setQueryName(String queryName) {
		this.queryName = queryName;
	}

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getVisibility() {
		return visibility;
	}
	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}
}
