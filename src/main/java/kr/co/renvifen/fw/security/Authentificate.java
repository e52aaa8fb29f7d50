/*
 * Keeps one process-wide set of string keys in a lazily created singleton. add, remove and
 * isContains lock on that instance, so threads all share one map, and each key is stored as its
 * own value.
 */
package kr.co.renvifen.fw.security;

import java.util.HashMap;
import java.util.Map;

public class Authentificate {
	/**
	 * This field is volatile so the unlocked null test in getInstance never sees a half-built
	 * instance.
	 */
	private static volatile Authentificate instance = null;
	private Map userMap = new HashMap();
	
	static public Authentificate getInstance(){
		if(instance == null){
			synchronized (Authentificate.class) {
				if(instance == null){
					instance = new Authentificate();
				}
			}
		}
		return instance;
	}
	
	protected Authentificate(){}
	
	public synchronized void add(String key){
		try{
			userMap.put(key, key);
		}catch (Exception e) {
		}
	}
	
	public synchronized void remove(String key){
		try{
			if(userMap.containsKey(key)){
				userMap.remove(key);
			}
		}catch (Exception e) {
		}
	}
	
	public Map getList(){
		return userMap;
	}
	
	public synchronized boolean isContains(String key){
		if(key == null)
			return false;
		return userMap.containsKey(key);
	}
	
	public synchronized int check(String name){
		return 0;
	}

}
