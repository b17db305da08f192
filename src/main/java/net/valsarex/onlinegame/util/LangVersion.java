/*
 * Plain holder pairing a language code with a package id, a title and a message title; all fields
 * are public and mutable.
 */
package net.valsarex.onlinegame.util;

public class LangVersion {

	public String lang = "";
	public String packageId = "";
	public String title = "";
	
	public String msgTitle = "";
	
	public LangVersion(String lang, String packageId, String title, String msgTitle) {
		this.lang = lang;
		this.packageId = packageId;
		this.title = title;
		
		this.msgTitle = msgTitle;
	}
}
