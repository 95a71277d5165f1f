/*
 * Plain holder of the sSSID, sSSIDPW, sHOST and sHOSTPW strings, LIC_pw, LIC_idx and byte fields;
 * no methods.
 */
package org.opencv.samples.link;

public class ROBOT {
	String sSSID = new String();
	String sSSIDPW = new String();	
	String sHOST = new String();
	String sHOSTPW = new String();
	long   LIC_pw;	
	int    LIC_idx;		
	// Encryption
	byte group; 	// group cipher
	byte pairwise;
	byte wpa1;
	byte wpa2;
	byte auth;
	byte encode;		
	byte mDriver;
}
