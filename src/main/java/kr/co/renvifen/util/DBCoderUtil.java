/*
 * Re-reads a string's characters in another character set. encodingString encodes the string with
 * fromType and decodes those bytes as toType, and the wrappers fix the usual pairs among
 * ISO-8859-1 ("8859_1"), EUC-KR and UTF-8.
 */
package kr.co.renvifen.util;

import java.io.UnsupportedEncodingException;

public class DBCoderUtil {

	public static String encodingString(String str, String fromType, String toType) {
		String retString = str;

		if (str == null) {
			return str ;
		}

		try {
			// An unknown charset name only logs the error, and the string is returned unchanged.
			retString = new String (str.getBytes(fromType), toType);
		} catch (UnsupportedEncodingException e) {
			System.err.println("[E] UnsupportedEncodingException : "+e.toString());
		}

		return retString ;
	}

	public static String ascToEuc (String str) {
		return encodingString(str, "8859_1", "EUC-KR") ;
	}

	public static String eucToAsc (String str) {
		return encodingString(str, "EUC-KR", "8859_1") ;
	}

	public static String ascToUtf (String str) {
		return encodingString(str, "8859_1", "UTF-8") ;
	}

	public static String eucToUtf (String str) {
		return encodingString(str, "EUC-KR", "UTF-8") ;
	}

	public static String utfToAsc (String str) {
		return encodingString(str, "UTF-8", "8859_1") ;
	}

	public static String utfToEuc (String str) {
        return encodingString(str, "UTF-8", "EUC-KR") ;
	}

}
