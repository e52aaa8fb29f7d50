/*
 * Holds a query result as one flat list of cell values in row-major order, plus a map from column
 * name to its position and type name. Rows are filled through the package-private add, then names
 * are registered with addColumn. The typed getters take a row and either a position or a name,
 * which getColumnIndex turns into a position. They convert between related numeric and date types
 * and return 0 or false for a NULL where the result is primitive. toString renders a fixed-width
 * text table.
 */
package kr.co.renvifen.fw.db;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

public class SQLResults {

	/**
	 * Maps a column name to a two-element array: its position as text, then its type name.
	 */
	private HashMap columns = new HashMap();
	private ArrayList results = new ArrayList();

	private int columnCount = 0;
	private int toStringFormatWidth = 12;
	/**
	 * Numbers the names generated for blank column names: columnName_1, columnName_2, and so on.
	 */
	private int blankColumnNameCount = 0;
	/**
	 * The next position to hand out; also the length of the array built by getColumnNames.
	 */
	private int addedColumnCount = 0;

	public SQLResults (int columnCount) {
		this.columnCount = columnCount;
	}

	public void setToStringFormatWidth(int toStringFormatWidth) {
        this.toStringFormatWidth = toStringFormatWidth;
	}

	public int getRowCount() {
		// Assumes the list holds whole rows; with a column count of zero the division throws
		// ArithmeticException.
		return results.size() / columnCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public boolean addColumn(String columnName, String columnType) {

		// Every column takes a position, even a repeated name that lookups by name cannot reach.
		int position = addedColumnCount++;
		// The duplicate check runs before blank names are renamed, so two blank names both pass
		// and become columnName_1 and columnName_2.
		if (columns.containsKey(columnName)) {
			return false;
		}

		if (columnName.trim().equals("")) {
			columnName = "columnName_" + (++blankColumnNameCount);
		}

		String index = Integer.toString(position);
		columns.put(columnName, new String[] {index, columnType});
		return true;
    }

	/**
	 * Unlike the single-name form, a duplicate ends the loop without taking a position, names
	 * added before it stay, and blank names are kept as given. columnType must be at least as long
	 * as columnName.
	 */
	public boolean addColumn(String[] columnName, String[] columnType) {

		for (int index = 0; index < columnName.length; ++index) {
			if (columns.containsKey(columnName[index])) {
				return false;
			}
			columns.put(columnName[index], new String[] {Integer.toString(addedColumnCount++), columnType[index]});
		}
		return true;
    }

	/**
	 * The lookup is exact and case-sensitive; an unknown name throws instead of returning -1.
	 */
	private int getColumnIndex(String columnName) throws Exception{

		String[] columnInfo = (String[])columns.get(columnName);

		int colIndex = (columnInfo == null) ? -1 : Integer.parseInt(columnInfo[0]);

		if (colIndex < 0) {
			throw new Exception("Invalid column name: " + columnName);
		}
		return colIndex;
	}

	/**
	 * Package-private, so only classes in this package, such as SQLExecutor, fill the cells.
	 */
	void add(Object resultObject) {
		results.add(resultObject);
	}

	/**
	 * A repeated name leaves its position null; for example, ID, NAME, ID yields {ID, NAME, null}.
	 */
	public String[] getColumnNames() {

		Iterator iter = columns.keySet().iterator();

		String[] columnNames = new String[addedColumnCount];

		String key = "";
		String[] columnInfo = null;

		while (iter.hasNext()) {
			key = (String) iter.next();
			columnInfo = (String[]) columns.get(key);
			columnNames[Integer.parseInt(columnInfo[0])] = key;
		}
		return columnNames;
	}

	public Object getObject(int row, int col){

		// There is no check against columnCount: a col past the last column reads the next row's
		// cell, and an index past the end of the list throws IndexOutOfBoundsException.
		int index = (row * columnCount + col);
		return results.get(index);
	}

	public int getInt(int row, String columnName) throws Exception {
		return getInt(row, getColumnIndex(columnName));
	}

	public int getInt(int row, int col){

		Object obj = getObject(row, col);

		// A null or empty-string cell gives 0; any other non-Integer value is cast to Number, so a
		// non-numeric String throws ClassCastException.
		if (obj instanceof Integer)
			return ((Integer)obj).intValue();
		else if (obj != null && !"".equals(obj)){
			return ((Number)obj).intValue();
		} else {
			return 0;
		}
	}

	public long getLong(int row, String columnName) throws Exception {
		return getLong(row, getColumnIndex(columnName));
	}

	public long getLong(int row, int col){

		Object obj = getObject(row, col);

		if (obj instanceof Long) {
			return ((Long)obj).longValue();
		} else {
			// Unlike getInt, an empty string is not read as 0 here and fails the Number cast.
			return (obj == null) ? 0 : ((Number)obj).longValue();
		}
	}

	public String getString(int row, int col){

		Object obj = getObject(row, col);

		if (obj instanceof BigDecimal) {
			return obj.toString();
		}

		if (obj instanceof Integer) {
			return (getInt(row, col)) + "";
		}

		if (obj instanceof Date || obj instanceof Timestamp) {
			return obj + "";
		}

		// Any other value is given as its text, and null as null.
		return Objects.toString(obj, null);
	}

	public String getString(int row, String columnName) throws Exception {
        return getString(row, getColumnIndex(columnName));
	}

	public boolean getBoolean(int row, int col){
		Object obj = getObject(row, col);
		// A NULL cell gives false; a non-Boolean value throws ClassCastException.
		Boolean b = (Boolean)obj;
		return (b != null && b.booleanValue());
	}

	public boolean getBoolean(int row, String columnName) throws Exception {
    return getBoolean(row, getColumnIndex(columnName));
	}

	public Date getDate(int row, int col){
		Object obj = getObject(row, col);

		// Timestamp is not a java.sql.Date, so it is rebuilt from its milliseconds instead of
		// being cast.
		if (obj instanceof Timestamp) {
			return new Date(((Timestamp) obj).getTime());
		} else {
			return (Date)obj;
		}
	}

	public Date getDate(int row, String columnName) throws Exception {
		return getDate(row, getColumnIndex(columnName));
	}

	public Time getTime(int row, int col){
		return (Time)getObject(row, col);
	}

	public Time getTime(int row, String columnName) throws Exception{
		return getTime(row, getColumnIndex(columnName));
	}

	public Timestamp getTimestamp(int row, int col){
		Object obj = getObject(row, col);

		// A java.sql.Date is turned into a Timestamp with the same milliseconds; other values are
		// cast, so a null stays null.
		if (obj instanceof Date) {
			return new Timestamp(((Date)obj).getTime());
		} else {
			return (Timestamp)obj;
		}
	}

	public Timestamp getTimestamp(int row, String columnName) throws Exception{
		return getTimestamp(row, getColumnIndex(columnName));
	}

	public double getDouble(int row, int col){
		Object obj = getObject(row, col);

		// A NULL cell gives 0; other values convert through Number, so a non-numeric String throws
		// ClassCastException.
		if (obj instanceof BigDecimal) {
			return ((BigDecimal)obj).doubleValue();
		} else {
			return (obj == null) ? 0 : ((Number)obj).doubleValue();
		}
	}

	public double getDouble(int row, String columnName) throws Exception{
		return getDouble(row, getColumnIndex(columnName));
	}

	public float getFloat(int row, int col){
		Object obj = getObject(row, col);

		if (obj instanceof BigDecimal) {
			return ((BigDecimal)obj).floatValue();
		} else {
			return (obj == null) ? 0 : ((Number)obj).floatValue();
		}
	}

	public float getFloat(int row, String columnName) throws Exception{
		return getFloat(row, getColumnIndex(columnName));
	}


	public String toString(){
		// With no columns there is nothing to draw, so null is returned instead of text.
		if (columnCount < 1) {
			return null;
		}

		StringBuffer out = new StringBuffer("");

		String columnNames[] = getColumnNames();

		for (int col = 0; col < columnCount; col++) {
			out.append(formatWithSpaces(columnNames[col]));
		}

		// Removes the header's last character: the trailing pad space, or the last letter of a
		// truncated name.
		out.deleteCharAt(out.length() - 1);

		int len = out.length();
		out.append("\n");

		// The rule is one shorter than the trimmed header: with width 12 and two columns, the
		// header is 23 characters and the rule 22 dashes.
		for (int i = 0; i < len - 1; i++){
			out.append("-");
		}

		out.append("\n");

		for (int row = 0; row < getRowCount(); row++) {
			for (int col = 0; col < columnCount; col++) {
				out.append(formatWithSpaces(getString(row, col)));
			}
			out.deleteCharAt(out.length() - 1);
			out.append("\n");
		}
		return(out.toString());
	}


	/**
	 * Pads with spaces to exactly toStringFormatWidth or cuts down to it; at width 12, "ID"
	 * becomes "ID" plus 10 spaces.
	 */
	private String formatWithSpaces(String value){

		// A NULL cell, or the name of a repeated column, is shown blank.
		if (value == null) {
			value = "";
		}
		StringBuffer sb = new StringBuffer(value);

		if (value.length() < toStringFormatWidth) {

			for (int i = 0; i < toStringFormatWidth - value.length(); i++) {
				sb.append(" ");
			}
			return sb.toString();
		} else {

			return sb.substring(0, toStringFormatWidth);
		}
	}
}
