/*
 * Round-trips Korean text through DBCoderUtil's charset conversions, each of which re-reads the
 * bytes of one charset in another.
 */
package kr.co.renvifen.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DBCoderUtilTest {

	@Test
	void convertsBetweenCharsets() throws Exception {
		String korean = "한글";
		String asc = DBCoderUtil.eucToAsc(korean);
		assertEquals(new String(korean.getBytes("EUC-KR"), "ISO-8859-1"), asc);
		assertEquals(korean, DBCoderUtil.ascToEuc(asc));
		String utf = DBCoderUtil.utfToAsc(korean);
		// Each Hangul syllable is three UTF-8 bytes, so two syllables become six ISO-8859-1
		// characters.
		assertEquals(6, utf.length());
		assertEquals(korean, DBCoderUtil.ascToUtf(utf));
		// The UTF-8 bytes of "é" read as EUC-KR are one Hangul syllable
		String euc = DBCoderUtil.utfToEuc("é");
		assertEquals(new String("é".getBytes("UTF-8"), "EUC-KR"), euc);
		assertEquals("é", DBCoderUtil.eucToUtf(euc));

		// A null string stays null, and an unknown charset returns the input unchanged.
		assertNull(DBCoderUtil.encodingString(null, "UTF-8", "EUC-KR"));
		assertEquals(korean, DBCoderUtil.encodingString(korean, "NO-SUCH-CHARSET", "UTF-8"));
	}
}
