/*
 * Builds a SELECT statement from table, column, filter and flag settings, or takes a ready-made
 * statement, then runs it on a supplied connection and returns the first row as a map. Callers set
 * the properties first and then call getdbValue, which calls createSql only when no explicit
 * statement is set. How each column is read depends on the database type name, and Oracle CLOB
 * values are read through the Oracle driver class.
 */
package net.fenvilin.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;

import net.fenvilin.util.Helper;

import oracle.sql.CLOB;

public class dbSpecifyValueBean {
	private String tableName = null;

	private String valueField = null;

	/**
	 * Appended verbatim after " where ", so it must be a complete condition without the keyword.
	 */
	private String sqlWhere = null;

	/**
	 * Compared case-insensitively with "true"; any other text, or null, leaves counting off.
	 */
	private String isCount = "false";

	private String isSum = "false";// 为true时对valueField求和

	private String sql = null;// 如果此不为空，直接提交

	/**
	 * An explicit sql wins; otherwise tableName is required. The count query is built first but is
	 * replaced whenever valueField is set, so counting only applies without a value column.
	 * Example: table t, valueField amt, isCount true, isSum false gives "select amt from t".
	 * Returns null when both sql and tableName are null.
	 */
	public String createSql() {
		String isql = null;
		if (this.sql != null) {
			isql = this.sql;
		} else if (this.tableName != null) {
			if (this.isCount != null
					&& this.isCount.compareToIgnoreCase("true") == 0) {

				if (this.sqlWhere != null) {
					isql = "select count(*) as COUNT from " + this.tableName
							+ " where " + this.sqlWhere;
				} else {
					isql = "select count(*) as COUNT from " + this.tableName;
				}
			}

			if (this.valueField != null) {
				if (this.isSum != null
						&& this.isSum.compareToIgnoreCase("true") == 0) {
					if (this.sqlWhere != null) {
						isql = "select sum(" + this.valueField
								+ ") as SUM from " + this.tableName + " where "
								+ this.sqlWhere;
					} else {
						isql = "select sum(" + this.valueField
								+ ") as SUM from " + this.tableName;
					}
				} else {
					if (this.sqlWhere != null) {
						isql = "select " + this.valueField + " from "
								+ this.tableName + " where " + this.sqlWhere;
					} else {
						isql = "select " + this.valueField + " from "
								+ this.tableName;
					}
				}
			}
		}

		return isql;
	}

	public String getIsCount() {
		return this.isCount;
	}

	public String getIsSum() {
		return this.isSum;
	}

	public String getSql() {
		return this.sql;
	}

	public String getSqlWhere() {
		return this.sqlWhere;
	}

	public String getTableName() {
		return this.tableName;
	}

	public String getValueField() {
		return this.valueField;
	}

	/**
	 * 只读取结果集的第一行，列名转为小写作为键
	 * 
	 * @throws Exception
	 */
	public HashMap<String, Object> getdbValue(Connection conn) throws Exception {
		HashMap<String, Object> hm = null;
		String isql;
		if (this.sql == null) {
			isql = createSql();
		} else {
			isql = this.sql;
		}

		// Null arises when neither sql nor tableName is set.
		if (isql == null) {
			throw new SQLException("not sql statement");
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn.setReadOnly(true);
			// Timing covers only prepare and execute, not reading the row. Queries taking 3000 ms
			// or more are printed along with their text.
			long begin_time = System.currentTimeMillis();
			ps = conn.prepareStatement(isql);
			rs = ps.executeQuery();
			long end_time = System.currentTimeMillis();
			
			if (end_time - begin_time >= 3000) {
				System.out
						.println("*********************=== PAY ATTENTION:SLOW SQL(Cost:"
								+ (end_time - begin_time)
								+ " Millis) ===*********************");
				System.out.println(isql);
				System.out
						.println("**********************************************END*************************************************");
			}
			if (rs != null) {
				ResultSetMetaData rsmd = rs.getMetaData();
				int ncount = rsmd.getColumnCount();
				// Only the first row is read; with no rows the method returns null rather than an
				// empty map.
				if (rs.next()) {
					hm = new HashMap<>();
					for (int i = 1; i <= ncount; i++) {
						// Keys are the lowercased, trimmed column labels, so aliases such as COUNT
						// and SUM become "count" and "sum".
						String tagName = rsmd.getColumnLabel(i).toLowerCase();
						if (tagName == null) {
							tagName = rsmd.getColumnName(i);
						}

						String tProperties = rsmd.getColumnTypeName(i)
								.toLowerCase();

						// Text columns are trimmed, and a null value is stored as an empty string.
						if ("text".equals(tProperties)) {
							String tagValue = rs.getString(i);
							if (tagValue == null) {
								tagValue = "";
							} else {
								tagValue = tagValue.trim();
							}
							hm.put(tagName.trim(), tagValue);
						} else if ("clob".equalsIgnoreCase(tProperties)) {
							try {
								// The cast assumes the Oracle driver's CLOB type. The whole
								// content is read in one call starting at position 1, with its
								// length narrowed to int.
								CLOB clob = (CLOB) rs.getObject(i);
								String value = null;
								if (clob != null) {
									value = clob.getSubString(1,
											(int) clob.length());
								}
								hm.put(tagName.trim(), value);
							} catch (SQLException sqle) {
								sqle.printStackTrace();
								throw sqle;
							}

						} else if ("date".equalsIgnoreCase(tProperties)) {
							// Stored as a Timestamp, which keeps the time of day as well as the
							// date.
							Timestamp timeImp = rs.getTimestamp(i);
							hm.put(tagName.trim(), timeImp);
						} else {
							// Other types keep the driver's object, except that strings are
							// trimmed.
							Object tagValue = rs.getObject(i);
							if (tagValue instanceof java.lang.String) {
								if (tagValue == null) {
									tagValue = "";
								} else {
									tagValue = String.valueOf(tagValue).trim();
								}
								hm.put(tagName.trim(), tagValue);
							} else {
								hm.put(tagName.trim(), tagValue);
							}
						}
					}
				}
			}
			conn.setReadOnly(false);
			Helper.cleanup(conn);
		} catch (SQLException sqle) {
			Helper.cleanup(conn);
			// Adds the failing SQL text to the error message. Exceptions other than SQLException
			// pass through unchanged.
			throw new SQLException("database perform error : "
					+ sqle.getMessage() + ",Sql:" + isql);
		} finally {
			Helper.cleanup(ps, rs);
			// 将connection返回给连接池，以后继续执行数据库操作
			Helper.cleanup(conn);
		}
		return hm;
	}

	public void setIsCount(String isCount) {
		this.isCount = isCount;
	}

	public void setIsSum(String isSum) {
		this.isSum = isSum;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setSqlWhere(String sqlWhere) {
		this.sqlWhere = sqlWhere;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setValueField(String valueField) {
		this.valueField = valueField;
	}

}
