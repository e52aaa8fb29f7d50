/*
 * Exercises SQLExecutor against a fresh private H2 in-memory database per test. Parameters given
 * to setParams feed the next runQuery, and selects come back as SQLResults read by row and by
 * zero-based column index or exact column name. Updates, transactions, string encoding and the
 * text table from toString are also checked.
 */
package kr.co.renvifen.fw.db;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Time;
import java.sql.Timestamp;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kr.co.renvifen.util.DBCoderUtil;

class SQLExecutorTest {

	private Connection conn;
	private SQLExecutor exec;

	@BeforeEach
	void open() throws Exception {
		// An unnamed mem URL gives each connection its own database, so every test starts with an
		// empty table T.
		conn = DriverManager.getConnection("jdbc:h2:mem:");
		exec = new SQLExecutor(conn);
		exec.runQuery("CREATE TABLE T (ID INT, NAME VARCHAR(40), BIG BIGINT, DBL DOUBLE PRECISION, FLT REAL,"
				+ " FLAG BOOLEAN, AT TIMESTAMP, MEMO CLOB, NOTE VARCHAR(10))");
	}

	@AfterEach
	void close() throws Exception {
		conn.close();
	}

	private void insert(int id, String name) throws Exception {
		exec.setParams(new Object[] {id, name});
		exec.runQuery("INSERT INTO T (ID, NAME) VALUES (?, ?)");
	}

	@Test
	void selectReadsEveryParameterAndColumnType() throws Exception {
		java.util.Date at = new java.util.Date(1700000000000L);
		// One value of each parameter type the executor binds: int, String, long, double, float,
		// boolean, java.util.Date, a StringBuffer for the CLOB and a null.
		exec.setParams(new Object[] {1, "kim", 12345678901L, 2.5d, 1.5f, true, at, new StringBuffer("long text"), null});
		exec.runQuery("INSERT INTO T VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");

		exec.setParams(new Object[] {"kim"});
		SQLResults rs = exec.runQuery("SELECT T.*, CAST(ID AS DECIMAL(5,0)) AS DEC, TIME '12:34:56' AS TM FROM T WHERE NAME = ?");
		assertEquals(1, rs.getRowCount());
		// Nine table columns plus the DEC and TM expressions give eleven.
		assertEquals(11, rs.getColumnCount());
		assertEquals(1, rs.getInt(0, "ID"));
		assertEquals("kim", rs.getString(0, 1));
		assertEquals(12345678901L, rs.getLong(0, "BIG"));
		assertEquals(2.5d, rs.getDouble(0, "DBL"));
		assertEquals(1.5f, rs.getFloat(0, "FLT"));
		assertTrue(rs.getBoolean(0, "FLAG"));
		assertEquals(new Timestamp(1700000000000L), rs.getTimestamp(0, "AT"));
		assertEquals(1700000000000L, rs.getDate(0, "AT").getTime());
		assertEquals("long text", rs.getString(0, "MEMO"));
		// Index 8 is NOTE, the last table column, which was bound to null above.
		assertNull(rs.getObject(0, 8));
		assertEquals(1, rs.getInt(0, "DEC"));
		assertEquals("1", rs.getString(0, "DEC"));
		assertEquals(Time.valueOf("12:34:56"), rs.getTime(0, "TM"));
		// Column names are matched by case, so the lower-case name fails.
		assertThrows(Exception.class, () -> rs.getString(0, "name"));

		// A query opening with WITH is still read as a result set.
		SQLResults with = exec.runQuery("WITH W AS (SELECT NAME FROM T) SELECT NAME FROM W");
		assertEquals("kim", with.getString(0, "NAME"));

		exec.setParams(new Object[] {new Object()});
		Exception e = assertThrows(Exception.class, () -> exec.runQuery("SELECT * FROM T WHERE ID = ?"));
		assertTrue(e.getMessage().startsWith("Unknown parameter type"));
		// Parameters are cleared even when binding fails.
		assertEquals(0, exec.getCountParams());
	}

	@Test
	void nullsRepeatedNamesAndOtherNumberTypesRead() throws Exception {
		Timestamp at = Timestamp.valueOf("2023-11-14 22:13:20.123456");
		exec.setParams(new Object[] {7, "kim", 8L, new BigDecimal("2.5"), 1.5f, at});
		exec.runQuery("INSERT INTO T (ID, NAME, BIG, DBL, FLT, AT) VALUES (?, ?, ?, ?, ?, ?)");
		insert(9, null);

		// ID appears twice and the name still resolves.
		SQLResults rs = exec.runQuery("SELECT ID, ID, NAME, BIG, DBL, FLT, AT, FLAG FROM T ORDER BY ID");
		assertEquals("kim", rs.getString(0, "NAME"));
		assertEquals(at, rs.getTimestamp(0, "AT"));
		assertEquals(2.5d, rs.getDouble(0, "DBL"));
		// Getters convert across number types: BIGINT 8 reads as an int, INT 7 as a long and REAL
		// 1.5 as a double.
		assertEquals(8, rs.getInt(0, "BIG"));
		assertEquals(7L, rs.getLong(0, "ID"));
		assertEquals(1.5d, rs.getDouble(0, "FLT"));
		// NULL cells
		assertEquals(0L, rs.getLong(1, "BIG"));
		// Row 1 set only ID and a null NAME, so numeric getters give zero and getBoolean gives
		// false.
		assertEquals(0d, rs.getDouble(1, "DBL"));
		assertEquals(0f, rs.getFloat(1, "FLT"));
		assertFalse(rs.getBoolean(1, "FLAG"));

		SQLResults table = exec.runQuery("SELECT ID, BIG, DBL FROM T ORDER BY ID");
		table.setToStringFormatWidth(4);
		// Each line is columns times width minus one characters: three columns at width 4 give 11,
		// with null cells printed as blanks. The dash rule stays ten characters.
		assertEquals("ID  BIG DBL\n----------\n7   8   2.5\n9          \n", table.toString());
	}

	@Test
	void updatesCountRowsAndFailuresCarryTheSql() throws Exception {
		insert(1, "a");
		// getUpdateCount reports how many rows the last statement changed.
		assertEquals(1, exec.getUpdateCount());
		insert(2, "b");
		exec.setParams(new Object[] {"c"});
		// A statement that is not a select returns null from runQuery.
		assertNull(exec.runQuery("UPDATE T SET NAME = ?"));
		assertEquals(2, exec.getUpdateCount());
		assertNull(exec.runQuery("DELETE FROM T"));
		assertEquals(2, exec.getUpdateCount());

		Exception e = assertThrows(Exception.class, () -> exec.runQuery("SELECT * FROM MISSING"));
		// Failures carry the statement text after the SQL Failed prefix.
		assertTrue(e.getMessage().contains("SQL Failed : SELECT * FROM MISSING"));
	}

	@Test
	void transactionsCommitAndRollBack() throws Exception {
		exec.setAutoCommit(false);
		assertFalse(exec.getAutoCommit());
		insert(1, "gone");
		exec.rollbackTrans();
		insert(2, "kept");
		insert(3, "kept");
		exec.commitTrans();
		// Rolling back right after a commit removes nothing, which leaves rows 2 and 3.
		exec.rollbackTrans();
		assertEquals(2, exec.runQuery("SELECT ID FROM T").getRowCount());

		exec.setMaxRows(1);
		// setMaxRows caps the rows that later selects return.
		assertEquals(1, exec.runQuery("SELECT ID FROM T").getRowCount());

		exec.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
		assertEquals(Connection.TRANSACTION_SERIALIZABLE, conn.getTransactionIsolation());
		Exception e = assertThrows(Exception.class, () -> exec.setTransactionIsolation(-1));
		assertTrue(e.getMessage().startsWith("Attempted to set an invalid transaction isolation level."));

		exec.setReadOnly(true);
		assertFalse(exec.isReadOnly());
		conn.close();
		// With the shared connection closed, both calls throw.
		assertThrows(Exception.class, () -> exec.setReadOnly(false));
		assertThrows(Exception.class, () -> exec.isReadOnly());
	}

	@Test
	void encodedStringsRoundTrip() throws Exception {
		// With encoding on, strings are stored as their EUC-KR bytes read as ISO-8859-1, the form
		// eucToAsc gives, and are converted back on reading. A new executor without this setting
		// sees the stored form.
		exec.setEncodeInfo(true, "8859_1", "EUC-KR");
		insert(1, "한글");
		assertEquals("한글", exec.runQuery("SELECT NAME FROM T").getString(0, 0));
		assertEquals(DBCoderUtil.eucToAsc("한글"), new SQLExecutor(conn).runQuery("SELECT NAME FROM T").getString(0, 0));
	}

	@Test
	void toStringPadsColumnsToTheWidth() throws Exception {
		insert(1, "kim");
		insert(22, "lee");
		SQLResults rs = exec.runQuery("SELECT ID, NAME FROM T ORDER BY ID");
		rs.setToStringFormatWidth(6);
		assertEquals("ID    NAME \n----------\n1     kim  \n22    lee  \n", rs.toString());
	}
}
