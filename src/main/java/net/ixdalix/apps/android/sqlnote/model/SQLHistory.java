/*
 * Holds one entry of the SQL history: a row id, the statement text, a numeric success flag and a
 * created_at string, with a getter and setter for each. The constructor takes them in the order
 * id, sql, isSuccessed, created_at.
 */
package net.ixdalix.apps.android.sqlnote.model;

public class SQLHistory {
	private Integer id;
	private String created_at;
	private String sql;
	private Integer isSuccessed;
	
	public SQLHistory(Integer id, String sql, Integer isSuccessed, String created_at){
		this.id = id;
		this.created_at = created_at;
		this.sql = sql;
		this.isSuccessed = isSuccessed;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public Integer getSuccessed() {
		return isSuccessed;
	}

	public void setSuccessed(Integer successed) {
		isSuccessed = successed;
	}
}
