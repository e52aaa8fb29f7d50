/*
 * Opens an in-memory H2 database, creates a table, inserts one row through bound parameters and
 * prints the query result, then enciphers a short text with a 128-bit cipher and prints the hex
 * cipher text beside its deciphered form.
 */
import java.sql.Connection;
import java.sql.DriverManager;

import kr.co.renvifen.fw.db.SQLExecutor;
import kr.co.renvifen.util.UUID;
import kr.co.renvifen.util.symmetric.SymmetricCipher;
import kr.co.renvifen.util.symmetric.ace.AESCipher128;

/**
 * Runs statements on an in-memory H2 database, then enciphers and deciphers a text.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:example")) {
			SQLExecutor exec = new SQLExecutor(conn);
			exec.runQuery("CREATE TABLE USERS (NAME VARCHAR(20), ID VARCHAR(36))");
			// Parameters are set just before the statement whose placeholders they fill.
			exec.setParams(new Object[] {"kim", UUID.generate()});
			exec.runQuery("INSERT INTO USERS VALUES (?, ?)");
			System.out.println(exec.runQuery("SELECT NAME, ID FROM USERS").toString());
		}

		SymmetricCipher cipher = new AESCipher128("a secret key".getBytes());
		byte[] encrypted = cipher.encrypt("hello".getBytes());
		System.out.println(new String(encrypted) + " -> " + new String(cipher.decrypt(encrypted)));
	}
}
