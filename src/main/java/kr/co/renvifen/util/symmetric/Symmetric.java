/*
 * Reads, caches and checks license data from a key file of two serialized strings, using one
 * shared AES instance. Every public getter compares the key file's modification time with the
 * cached one and reruns checkKeyFile when it changed or nothing was loaded, so the static fields
 * are refreshed lazily. checkKeyFile reads a key string and a license, from the file under
 * java.home or else from a classpath resource, and passes them to checkKey. checkKey decrypts the
 * license, compares it with the key string and splits it into space-separated fields decoded by
 * deKey.
 */
package kr.co.renvifen.util.symmetric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.StringTokenizer;
import java.util.Vector;

import kr.co.renvifen.util.symmetric.ace.AES;
import kr.co.renvifen.util.symmetric.codec.DecoderException;

public class Symmetric {

	/**
	 * Created once by getInstance and holds the AES object used by isValid, encrypt and decrypt.
	 */
	private static Symmetric instance = null;
	private AES aes;
	/**
	 * Key size in bits passed to AES, together with bbits as the block size; generateInput makes
	 * kbits/8 bytes, so 118 gives 14 by integer division.
	 */
	public  int kbits = 118;
	public  int bbits = 128;
	
	/**
	 * Compared with licenseFlag, which is the first character of the fourth decrypted field.
	 */
	private static final String USER   = "U";

	private static final String CLIENT = "C";
	
	/**
	 * Formatted license string, the second object in the key file.
	 */
	private static String licenseKey  = "";
	private static String licenseFlag = "";
	
	// limitValue default = 2
	private static int limitValue     = 2;
	
	/**
	 * Decoded by deKey from the first decrypted field; warnDate and dueDate come from the second
	 * and third.
	 */
	private static String copyDate    = "";
	
	private static String warnDate    = "";
	
	private static String dueDate     = "";
	
	/**
	 * Default rotation distance for enKey and deKey.
	 */
	private static int Code = 3;

	/**
	 * Modification time of the key file at the last load, and 0 means nothing was loaded; it stays
	 * 0 when the classpath resource was used, so each getter then reloads.
	 */
	private static long lastModified  = 0;
	
	private static File keyFile = null;

	private static String keyFileName = System.getProperty("java.home") + java.io.File.separator + "ELICENSE";

	/**
	 * The integer's binary digits are read as a decimal double and scaled by 7/8; generateInput
	 * uses the result for every key byte.
	 */
	private double passValue = Double.parseDouble(Integer.toBinaryString(20090219)) / 8 * 7;
	
	/**
	 * The instance is created at most once under the class lock; the outer null check avoids
	 * taking the lock after that.
	 */
	public static Symmetric getInstance() {
		if(instance == null) {
			synchronized(Symmetric.class) {
				if(instance == null) {
					instance = new Symmetric();
				}
			}
		}
		return instance;
	}
	
	private Symmetric() {
		aes = new AES(generateInput(kbits), kbits, bbits);
	}
	
	/**
	 * Returns bits/8 bytes, each set to the same value, passValue*255 narrowed to a byte.
	 */
	private byte[] generateInput(int bits) {
		byte[] rta = new byte[bits/8];
		for(int i=0; i<rta.length; i++){
			rta[i] = (byte)(double)(passValue*255);
		}
		return rta;
	}
	
	// Strips the '-' separators from a formatted license string
	private static String encString(String licenseStr) {
		// For example "AB-CD" becomes "ABCD"; input made only of dashes joins to nothing, so the
		// original is returned.
		String str = "";
		StringTokenizer st = new StringTokenizer(licenseStr, "-");
		while(st.hasMoreTokens()) {
			str +=st.nextToken();
		}
		
		if(str == null || str.length() <= 0){
			str = licenseStr;	
		}

		return str;
	}
	
	/**
	 * True only when the loaded flag equals USER; isClientLimit does the same for CLIENT.
	 */
	public static boolean isUserLimit() {
		keyFile = new File(keyFileName);
		if(lastModified == 0 || lastModified != keyFile.lastModified()){
			checkKeyFile();
		}
	
		if(licenseFlag.equals(USER)){
			return true;
		}
		
		return false;
	}
	
	public static boolean isClientLimit() {
		keyFile = new File(keyFileName);
		if(lastModified == 0 || lastModified != keyFile.lastModified()){
			checkKeyFile();
		}
	
		if(licenseFlag.equals(CLIENT)){	
			return true;
		}
		
		return false;
	}
	
	// Returns 1 when over the limit past the due date, 2 when over the limit past the warn date, otherwise 0
	public static int isLimitOver(String currentDate, int connectClientCount) {
		// This due-date value skips the date checks, so being over the limit gives 1 and never 2.
		if(getDueDate().equals("99990101")){
			return (getLimitValue() < connectClientCount) ? 1 : 0;
		}
		else {
			// Dates are compared as strings, so they need the same fixed-width digit format for
			// string order to match date order.
			if(isLimitOver(getLimitValue(), connectClientCount)) {
				if(currentDate.compareTo(getDueDate()) > 0) {
					return 1;
				}
				else if(currentDate.compareTo(getWarnDate()) > 0){
					return 2;
				}
			}	
		
			return 0;
		}
	}
	/**
	 * A limit of 0 means no limit, for example limit 2 with 3 clients gives true and with 2
	 * clients gives false. The key file is reloaded if needed, although the limit comes from the
	 * argument.
	 */
	public static boolean isLimitOver(int limitValue, int connectClientCount) {
		boolean result = false;
		
		keyFile = new File(keyFileName);
		if(lastModified == 0 || lastModified != keyFile.lastModified()){
			checkKeyFile();
		}
		
		if(limitValue == 0){
			result = false;
		}
		else if(limitValue < connectClientCount) {
			result = true;
		}
		else {
			result = false;
		}
		
		return result;
	}
	
	public static String getLicenseKey() {
		keyFile = new File(keyFileName);
		if(lastModified == 0 || lastModified != keyFile.lastModified()){
			checkKeyFile();
		}
	
		return licenseKey;
	}
	
	public static int getLimitValue() {
		keyFile = new File(keyFileName);
		if(lastModified == 0 || lastModified != keyFile.lastModified()){
			checkKeyFile();
		}
	
		return limitValue;
	}	
	
	public static String getCopyDate() {
		keyFile = new File(keyFileName);
		if(lastModified == 0 || lastModified != keyFile.lastModified()){
			checkKeyFile();
		}
	
		return copyDate;
	}
	
	public static String getWarnDate() {
		keyFile = new File(keyFileName);
		if(lastModified == 0 || lastModified != keyFile.lastModified()){
			checkKeyFile();
		}
	
		return warnDate;
	}
	
	public static String getDueDate() {
		keyFile = new File(keyFileName);
		if(lastModified == 0 || lastModified != keyFile.lastModified()){
			checkKeyFile();
		}
	
		return dueDate;
	}
	
	/**
	 * Writes the key string and then the license to the key file. With the install marker, the key
	 * string becomes the decrypted license when it decrypts, or else the marker itself is written.
	 * licenseKey is set before writing, so it keeps the new value even when the write fails, and
	 * any exception gives false.
	 */
	public static boolean generateKeyFile(String keyString, String keyLicense) {
			try {
				if(keyString.equals("eXrep_Install")){
					String str = Symmetric.encString(keyLicense);
					if(Symmetric.isValid(str)){
						keyString = Symmetric.decrypt(str);
					}
					
				}	
				Symmetric.licenseKey = keyLicense;
				FileOutputStream fos = new FileOutputStream(keyFileName);
				ObjectOutputStream oos = new ObjectOutputStream(fos);

				oos.writeObject(keyString);
				oos.writeObject(keyLicense);

				oos.flush();
				oos.close();
			}
			catch (Exception e) {
				return false;
			}
			
			return true;
	}
	
	/**
	 * The file is preferred over the classpath resource, and only the file updates lastModified;
	 * any failure is printed and returns false.
	 */
	public static boolean checkKeyFile() {	
		String keyString = null;
		try {
			ObjectInputStream ois = null;

			keyFile = new File(keyFileName);
			if(keyFile.exists() && keyFile.isFile()){
				lastModified = keyFile.lastModified();
				FileInputStream fis = new FileInputStream(keyFileName);
				ois = openKeyStream(fis);
			}
			else {
				ois = openKeyStream(Symmetric.getInstance().getClass().getResourceAsStream("/ELICENSE"));
			}	

			// The read order must match generateKeyFile, with the key string first and the license
			// second.
			keyString  = (String)ois.readObject();
			Symmetric.licenseKey = (String)ois.readObject();					
			
			ois.close();	
			
			return checkKey(Symmetric.licenseKey, keyString);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	// The key file holds only String objects
	private static ObjectInputStream openKeyStream(InputStream in) throws IOException {
		// Any class but String, and any proxy, throws InvalidClassException, which checkKeyFile
		// catches.
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!String.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "Unexpected class in key file");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				throw new InvalidClassException("Unexpected proxy class in key file");
			}
		};
	}
	
	/**
	 * Swaps the byte order, for example 0x11223344 becomes 0x44332211.
	 */
	public static int reverseBytes(int i) {
	    return (i >>> 24)           | ((i >> 8) & 0xFF00) |
	           ((i << 8) & 0xFF0000) | (i << 24);
	}
	
	/**
	 * Java masks int shift counts to 5 bits, so shifting by -distance acts as shifting by
	 * 32-distance; for example rotateLeft(1, 3) is 8.
	 */
	public static int rotateLeft(int i, int distance) {
        return (i << distance) | (i >>> -distance);
    }
	
	public static int rotateRight(int i, int distance) {
        return (i >>> distance) | (i << -distance);
    }		
	
	public static String enKey(int key) {
		return enKey(key, Code);
	}
	
	public static String enKey(String key) {
		return enKey(Integer.parseInt(key), Code);
	}
	
	public static String enKey(String key, int code) {
		return enKey(Integer.parseInt(key), code);
	}
	
	/**
	 * Rotates left by code, then reverses the bytes. For example enKey(1, 3) rotates to 0x00000008
	 * and reverses to 0x08000000, which is "134217728". deKey undoes the steps in reverse order,
	 * so deKey(enKey(k, c), c) gives k back. The String overloads throw NumberFormatException on
	 * non-numeric input.
	 */
	public static String enKey(int key, int code) {
		return Integer.toString(reverseBytes(rotateLeft(key, code)));
	}
	
	public static String deKey(int key) {
		return deKey(key, Code);
	}
	
	public static String deKey(String key) {
		return deKey(Integer.parseInt(key), Code);
	}
	
	public static String deKey(String key, int code) {
		return deKey(Integer.parseInt(key), code);
	}
	
	public static String deKey(int key, int code) {
		return Integer.toString(rotateRight(reverseBytes(key), code));
	}
		
	/**
	 * The install marker accepts the decrypted text as its own key; otherwise the decrypted text
	 * must equal keyStr exactly. The text must hold four space-separated fields: three encoded
	 * dates, then one flag character followed by the encoded limit. If parsing fails, the limit
	 * becomes 0, which isLimitOver(int, int) treats as unlimited, and the method still returns
	 * true.
	 */
	public static boolean checkKey(String encStr, String keyStr) {
		String str = Symmetric.encString(encStr);
		try {

			if(!isValid(str)) {
				return false;	
			}	
			
			String decStr = decrypt(str);
			if(keyStr.equals("eXrep_Install")){
				keyStr = decStr;
			}
	
			if(!decStr.equals(keyStr)) {
				return false;	
			}
			else {
				try {
					Vector keys = parseArray(decStr, ' ');
					Symmetric.copyDate = deKey((String)keys.get(0));
					Symmetric.warnDate = deKey((String)keys.get(1));
					Symmetric.dueDate  = deKey((String)keys.get(2));
					decStr = (String)keys.get(3);

					Symmetric.licenseFlag = decStr.substring(0,1);
					Symmetric.limitValue  = Integer.parseInt(deKey(decStr.substring(1)));	

				}
				catch(Exception e) {
					e.printStackTrace();
					Symmetric.limitValue = 0;
				}

				return true;
			}
		}
		catch(Exception e) {
			return false;
		}	
	}
	
	/**
	 * Any exception from decryption counts as invalid, and the decrypted bytes are discarded, so
	 * checkKey decrypts twice.
	 */
	public static boolean isValid(String encStr) {
		try {
			getInstance().aes.decrypt(encStr.getBytes(), true);
		} 
		catch(Exception e) {
			return false;
		}
		
		return true;
	}
	
	// Formats the encrypted string in '-' separated groups of 8 characters
	public static String getLicenseKey(String str) throws IOException {
		String licenseKetStr = encrypt(str);
		String keyString = "";
		// Results shorter than 32 characters give an empty string. The length must be a multiple
		// of 8 for substring to stay in range; 32 characters give four groups joined by three
		// dashes.
		if(licenseKetStr.length() >= 32) {
			int len = licenseKetStr.length();
			for(int i=0; i<len; i+=8) {
				keyString += licenseKetStr.substring(i,i+8) +(i < len-8 ? "-" : "");
			}
		}

		return keyString;
	}
	
	/**
	 * Both getBytes here and new String use the platform default charset.
	 */
	public static String encrypt(String str) throws IOException {
		byte[] cmsg = getInstance().aes.encrypt(str.getBytes(), true);
		return new String(cmsg);
	}
	// decrypt
	public static String decrypt(String encStr) throws IOException, DecoderException {
		encStr = encString(encStr);
		byte[] cmsg = getInstance().aes.decrypt(encStr.getBytes(), true);
		return new String(cmsg);
	}	
	
	/**
	 * Splits at every sep, so "a b" gives ["a","b"] and "a " gives ["a",""]. Null or empty input
	 * gives an empty Vector. Each piece is unescaped only when sep differs from esc.
	 */
	public static Vector parseArrayEx(String str, char sep, char esc, boolean isDoTrim) {
		String curStr = str, subStr = null;
		Vector  strArray = new Vector();
		int     index = 0;

		if (str == null || str.length() == 0) {
			return strArray;
		}
		
		while (true) {
			index = curStr.indexOf(sep);
			if (index >= 0) {
				subStr = curStr.substring(0, index);
			} else {
				subStr = curStr;
			}
			
			if (sep != esc) {
				subStr = Symmetric.removeEscapeChars(subStr, sep, esc);
			}

			if (isDoTrim) {
				subStr = subStr.trim();
			}
				
			strArray.addElement(subStr);

			if (index >= 0) {
				curStr = curStr.substring(index + 1);
			} else {
				break;
			}
		}

		return strArray;
	}
	
	/**
	 * '#' followed by '#' or esc yields that character literally, a bare esc becomes sep, and a
	 * lone '#' is kept. The buffer is only created at the first replacement, copying the prefix
	 * before it. For example, with sep ',' and esc '^', "a^b#^c" becomes "a,b^c".
	 */
	public static String removeEscapeChars(String str, char sep, char esc) {
		int     len = str.length();
		char[]  charArray = str.toCharArray();
		StringBuffer convStr = null;         
		char    replaceCh;
		boolean isReplace, isSkip;
		
		for (int i = 0; i < len; i++) {
			replaceCh = charArray[i];
			isReplace = false;
			isSkip = false;

			if (replaceCh == '#') {
				if (i < len - 1) {
					char nextChar = charArray[i + 1];
					if (nextChar == '#' || nextChar == esc) {
						isReplace = true;
						isSkip = true;
						replaceCh = nextChar;
					}
				}
			} else if (replaceCh == esc) {
				isReplace = true;
				replaceCh = sep;
			}
			
			if (isReplace || convStr != null) {
				if (convStr == null) {
					convStr = new StringBuffer(len);
					convStr.append(str.substring(0, i));
				}
				
				convStr.append(replaceCh);
				
				if (isSkip) {
					i++;	// Skip
				}
			}
		}
		
		if (convStr != null) {
			str = convStr.toString();
		}

		return str;
	}
	
	public static Vector parseArray (String str, char sep, char esc) {
		return parseArrayEx(str, sep, esc, false);
	}
	
	/**
	 * Passing sep as esc turns off unescaping.
	 */
	public static Vector parseArray (String str, char sep) {
		return parseArrayEx (str, sep, sep, false);
	}
}
