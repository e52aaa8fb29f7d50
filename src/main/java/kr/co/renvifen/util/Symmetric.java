/*
 * Checks license keys with a singleton AES object and keeps the decoded limit in static fields.
 * checkKeyFile reads a serialized license file from the Java home directory and hands its key
 * string and license key to checkKey. checkKey strips dashes, decrypts and compares, and on a
 * match records the limit type and value that isUserLimit, isClientLimit and getLimitValue report.
 * getLicenseKey works the other way, encrypting a string and grouping the result with dashes.
 */
package kr.co.renvifen.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.StringTokenizer;

import kr.co.renvifen.util.symmetric.ace.AES;
import kr.co.renvifen.util.symmetric.codec.DecoderException;

public class Symmetric {
	
	private static Symmetric instance = null;
    
    private AES aes;
	
	public int kbits = 118; 
    public int bbits = 128;
    
    private static final String USER = "U";
    private static final String CLIENT = "C";
    
    private static String licenseFlag = "";
    private static int limitValue = 0;
    
    private double passValue = 0.3434567897654861;
    
    public static Symmetric getInstance() {
		if(instance == null) {
			synchronized (Symmetric.class) {
				if(instance == null){
					instance = new Symmetric();
				}
			}
		}
		return instance;
	}
    
    private Symmetric() {
    	// kbits and bbits are read only here, so changing these public fields later does not
    	// affect the cipher already built.
    	aes = new AES(generateInput(kbits),kbits,bbits);    	
    }
    
    private byte[] generateInput(int bits) {
    	// Every byte gets the same value, and the length rounds down to whole bytes: kbits 118
    	// gives 14 bytes.
    	byte[] rta = new byte[bits / 8];

    	for (int i = 0; i < rta.length; i++)
    	   rta[ i ] = (byte) (passValue * 255.0);

    	return rta;
	}
    
    // license 문자열에서 '-' 구분자를 제거한다.
    private static String encString(String licenseStr){
    	String str = "";
    	// Example: "ABCD-EFGH" becomes "ABCDEFGH". Input made only of dashes joins to an empty
    	// string, so the original is returned.
    	StringTokenizer st = new StringTokenizer(licenseStr,"-");
    	while(st.hasMoreTokens()){
    		str += st.nextToken();
    	}
    	if(str != null && str.length() > 0){
    		return str;
    	}
    	return licenseStr;
    }
    
    public static boolean isUserLimit(){
    	if(licenseFlag.equals(USER))
    		return true;
    	return false;
	}
	
	public static boolean isClientLimit(){
		if(licenseFlag.equals(CLIENT))
			return true;
		return false;
	}
	
	public static boolean isLimitOver(int limitValue, int connectClientCount){
		boolean result = false;
		
		// A limit of 0 means unlimited. Otherwise the count must strictly exceed the limit: limit
		// 5 with 6 clients is over, with 5 it is not.
		if(limitValue == 0){
			result = false;
		}else{
			if(limitValue < connectClientCount){
				result = true;
			}else{
				result = false;
			}
				
		}
		return result;
	}
	
	public static int getLimitValue(){
		return limitValue;
	}
	
	public static boolean checkKeyFile(){
		
		String keyString = null;
		String licenseKey = null;
		
		
		try{
			String path = System.getProperty("java.home");			
			FileInputStream fis = new FileInputStream( path + File.separator + "exrep_license");
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The first and fourth objects are read and discarded. Any failure, such as a missing
            // file or a non-String object, returns false.
            ois.readObject();
            keyString = (String)ois.readObject();
            licenseKey = (String)ois.readObject();
            ois.readObject();
            
            ois.close();
            
            return checkKey(licenseKey,keyString);
            
		}catch (Exception e) {
			return false;
		}
	}
	
	public static boolean checkKey(String encStr,String keyStr){
		String str = encString(encStr);
		try{
			if(isValid(str) == false){
    			return false;
    		}
    		String decStr = decrypt(str);
    		if(keyStr.equals("eXrep_Install"))
    			keyStr = decStr;
    		if(decStr.equals(keyStr)){
    			try{
    				// 끝에서 7번째 문자는 제한 구분(U/C), 마지막 6자리는 제한 값
    				licenseFlag = decStr.substring(decStr.length()-7, decStr.length()-6);
    				String tmp = decStr.substring(decStr.length()-6, decStr.length());
    				limitValue = Integer.parseInt(tmp);
    			}catch (Exception e) {
    				limitValue = 0;
				}
    			return true;
    		}else{
    			return false;
    		}
		}catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isValid(String encStr){
    	try {
    		// Validity means only that decryption does not throw. The result is discarded, and
    		// checkKey decrypts again.
    		getInstance().aes.decrypt(encStr.getBytes(), true);	    		
		} catch (Exception e) {			
			return false;
		}
    	return true;
    }
    
    public static String getLicenseKey(String str) throws IOException{
    	String licenseKetStr = encrypt(str);
    	// Shorter results come back without dashes. Longer ones keep only the first 32 characters,
    	// split into four 8-character groups.
    	if(licenseKetStr.length()>=32){
    		licenseKetStr = licenseKetStr.substring(0,8)+"-"+licenseKetStr.substring(8,16)+"-"+licenseKetStr.substring(16,24)+"-"+licenseKetStr.substring(24,32);
    	}
    	return licenseKetStr;
    }
    
    public static String encrypt(String str) throws IOException{
    	byte[] cmsg= getInstance().aes.encrypt(str.getBytes(), true);
    	// Both getBytes and new String use the platform default charset.
    	return new String(cmsg);
    }
    
    public static String decrypt(String encStr) throws IOException, DecoderException
    {    
		encStr = encString(encStr);
    	byte[] cmsg= getInstance().aes.decrypt(encStr.getBytes(), true);
    	return new String(cmsg);
    }
		
}
