/*
 * Runs one SQL statement at a time on a caller-supplied JDBC connection. Positional parameters are
 * bound by their Java type, and for queries every row is copied into an SQLResults before the
 * statement closes. Parameters are set with setParams before each runQuery and are cleared when
 * that call ends, whether it succeeds or fails, so each set serves only one statement. Queries are
 * told apart from updates by the statement's first characters; an update returns null and leaves
 * its row count in getUpdateCount. The remaining methods pass transaction and read-only settings
 * to the connection and rewrap SQLException as Exception.
 */
package kr.co.renvifen.fw.db;

import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;

import kr.co.renvifen.util.DBCoderUtil;

import org.apache.log4j.Logger;

public class SQLExecutor {
	/**
	 * The connection is used but never closed in this class; commit, rollback and closing stay
	 * with the caller.
	 */
	private Connection conn = null;
	private Object[] params = new Object[0];
	/**
	 * Applied to every statement, query or update, through setMaxRows on the prepared statement.
	 */
	private int maxRows = 999999;
	private int updateCount = 0;
	/**
	 * Set as the query timeout only for statements judged to be queries; updates do not get it.
	 */
	private int timeoutInSec = 3600; // Unit = Second

	// UTF-8 Encoding
	private boolean isEncode = false;
	/**
	 * When isEncode is true, string parameters are passed to DBCoderUtil with the UI charset first
	 * and this one second, and string column values with the two in the reverse order.
	 */
	private String dbEncodeStr = "UTF-8";
	private String uiEncodeStr = "EUC-KR";

	public SQLExecutor(Connection conn) {
		this.conn = conn;
	}

	public void setEncodeInfo(boolean isEncode, String dbEncodeStr, String uiEncodeStr) {
		this.isEncode = isEncode;
		this.dbEncodeStr = dbEncodeStr;
		this.uiEncodeStr = uiEncodeStr;
	}

	public int getTimeoutInSec() {
		return timeoutInSec;
	}

	public void setTimeoutInSec(int timeoutInSec) {
		this.timeoutInSec = timeoutInSec;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public void clearParams() {
		params = new Object[0];
	}

	public void setParams(Object[] params) {
		// A null array is replaced by an empty one so the binding loop in runQuery can always read
		// its length.
		this.params = (params == null) ? new Object[0] : params;
	}

	public int getCountParams() {
		return params.length;
	}

	public SQLResults runQuery(String sql) throws Exception{
		return runQuery(sql, null);
	}

	public SQLResults runQuery(String sql, ArrayList colNames) throws Exception{

		Logger log = Logger.getLogger(this.getClass().getSimpleName());

		SQLResults results = null;
		ResultSet rs = null;
		PreparedStatement prepStatement = null;

		try {
			prepStatement = conn.prepareStatement(sql);

			// JDBC parameter indexes are 1-based, hence i+1. The order of checks matters:
			// java.sql.Date is tested before Date so it binds as a date, and the specific boxed
			// numbers come before Number so only others, such as BigDecimal or Short, go through
			// BigDecimal.
			for(int i=0; i<params.length; i++) {
				Object param = params[i];
				if(param == null)
				{
					// A null is bound as a CHAR-typed NULL whatever the column's real type.
					prepStatement.setNull(i+1, Types.CHAR);
				}
				else if(param instanceof String) {
					if(isEncode) {
						prepStatement.setString(i+1, DBCoderUtil.encodingString((String)param, uiEncodeStr, dbEncodeStr));
					}
					else {
						prepStatement.setString(i+1, (String)param);
					}
				}
				else if (param instanceof Double) {
					prepStatement.setDouble(i+1, (Double)param);
				}
				else if(param instanceof Float) {
					prepStatement.setFloat(i+1, (Float)param);
				}
				else if(param instanceof Long) {
					prepStatement.setLong(i+1, (Long)param);
				}
				else if(param instanceof Integer) {
					prepStatement.setInt(i+1, (Integer)param);
				}
				else if (param instanceof Number) {
					// Built from the text form, so a Short 5 becomes BigDecimal 5 without passing
					// through a double.
					prepStatement.setBigDecimal(i+1, new BigDecimal(param.toString()));
				}
				else if(param instanceof Boolean) {
					prepStatement.setBoolean(i+1, (Boolean)param);
				}
				else if(param instanceof java.sql.Date) {
					prepStatement.setDate(i+1, (java.sql.Date)param);
				}
				else if (param instanceof Date) {	//Expand Timestamp Conversion
					// Timestamp is a Date subclass; an existing Timestamp is passed as is, keeping
					// its nanoseconds, and any other Date is rebuilt from its milliseconds.
					Timestamp stamp = (param instanceof Timestamp) ? (Timestamp)param : new Timestamp(((Date)param).getTime());
					prepStatement.setTimestamp(i+1, stamp);
				}
				else if(param instanceof StringBuffer) {
					// A StringBuffer is streamed as character data, with its current length as the
					// stream length.
					prepStatement.setCharacterStream(i+1, new StringReader(param.toString()), ((StringBuffer)param).length());
				}
				else if(param instanceof Array)
				{
					prepStatement.setArray(i+1, (Array)param);
				}
				else{
					// The finally block clears again and closes the statement. This exception is
					// not a SQLException, so it skips the catch below and carries no SQL text.
					clearParams();
					throw new Exception("Unknown parameter type : param " + i);
				}

			}


			prepStatement.setMaxRows(maxRows);
			// Only queries get the timeout and a result set; anything else goes to executeUpdate
			// and results stays null.
			if (isSelectStatement(sql)) {
				prepStatement.setQueryTimeout(timeoutInSec);
				rs = prepStatement.executeQuery();

				ResultSetMetaData rsmd = rs.getMetaData();
				int columnCount = rsmd.getColumnCount();
				// Values are appended row by row, column by column, so SQLResults finds a cell at
				// row*columnCount+col.
				results = new SQLResults(columnCount);

				int columnType;
				String columnTypeName;

				while (rs.next()) {
					for (int i = 0; i < columnCount; i++) {
						columnType = rsmd.getColumnType(i + 1);
						columnTypeName = rsmd.getColumnTypeName(i + 1);
						// A CLOB is recognised by type code or by type name in any case, and read
						// fully in 1024-character chunks into a String; a null reader yields an
						// empty string, not null.
						if (columnType == Types.CLOB || columnTypeName.toUpperCase().equals("CLOB")) {
							StringBuffer buf = new StringBuffer();
							char[] charbuffer = new char[1024];
							Reader reader = null;
							int read = 0;
							try{
								reader = rs.getCharacterStream(i + 1) ;
								if( reader != null){
									while ( (read = reader.read( charbuffer, 0, 1024 ) ) != -1 ){
										buf.append( charbuffer, 0, read ) ;
									}     
								}
								results.add(buf.toString());
							}
							finally{
								if(reader != null){
									reader.close();
								}
							} 
						} else {
							Object objValue = rs.getObject(i + 1);

							if(isEncode) {
								if(objValue instanceof String) {
									results.add(DBCoderUtil.encodingString((String)objValue, dbEncodeStr, uiEncodeStr));
								}
								else {
									results.add(objValue);
								}
							}
							else {
								results.add(objValue);
							}
						}
					}

				}

				// Names are registered after the rows and upper-cased, so lookups by name must use
				// upper case; a repeated name keeps its position but can be reached only by index.
				for (int i = 0; i < columnCount; i++) {
					results.addColumn(rsmd.getColumnName(i + 1).toUpperCase(), rsmd.getColumnTypeName(i + 1));
				}
				rs.close();
			} else {
				updateCount = prepStatement.executeUpdate();
			}
			// For an update this is null, and the affected-row count is in updateCount.
			return results;
		} catch (SQLException e) {
			e.printStackTrace();
			// The SQL text is appended to the message; the original exception is not chained, so
			// only its toString survives.
			throw new Exception(e.toString() + "\nSQL Failed : " + sql);
		} finally {
			if (prepStatement != null)
				prepStatement.close();
			// Runs on every exit, so a failed call never leaves parameters behind for the next
			// one.
			clearParams();
		}
	}

	/**
	 * The trimmed SQL must be at least six characters long, or substring throws
	 * StringIndexOutOfBoundsException. Only those six characters are tested: "  with x as (...)
	 * select" becomes "WITH X" and counts as a query, while text starting with a comment or
	 * parenthesis does not.
	 */
	private boolean isSelectStatement(String sqlQuery) {

		StringBuffer sb = new StringBuffer(sqlQuery.trim());
		String s = sb.substring(0, 6).toUpperCase();
		if (s.startsWith("SELECT") || s.startsWith("WITH") || s.startsWith(";WITH")) {
			return true;
		} else {
			return false;
		}
	}
	public boolean getAutoCommit() throws Exception {
		try {
			return conn.getAutoCommit();
		} catch (SQLException e) {
			throw new Exception("Unable to get the auto commit status.\n" + e.toString());
		}
	}

	public void setAutoCommit(boolean autoCommit) throws Exception {
		try {
			conn.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			throw new Exception("Unable to set the auto commit status : " + autoCommit + ".\n" + e.toString());
		}
	}

	public void setTransactionIsolation(int level) throws Exception {
		try {
			conn.setTransactionIsolation(level);
		} catch (SQLException e) {
			throw new Exception("Attempted to set an invalid transaction isolation level.\n" + e.toString());
		}
	}

	public void commitTrans() throws Exception {
		try {
			conn.commit();
		} catch (SQLException e) {
			throw new Exception("Failure during transaction commit.\n" + e.toString());
		}
	}

	public void rollbackTrans() throws Exception {
		try {
			conn.rollback();
		} catch (SQLException e) {
			throw new Exception("Failure during transaction rollback" + e.toString());
		}
	}

	public void setReadOnly(boolean readOnly) throws Exception {
		try {
			conn.setReadOnly(readOnly);
		} catch (SQLException e) {
			throw new Exception("Exception during setReadOnly" + e.toString());
		}
	}

	public boolean isReadOnly() throws Exception {
		try {
			return conn.isReadOnly();
		} catch (SQLException e) {
			throw new Exception("Failure while accessing readOnly status of connection" + e.toString());
		}
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	public int getMaxRows() {
		return maxRows;
	}

}
