/*
 * Plain holder of the sApSSID, sApPW and sApMAC strings and encryption byte fields, with no
 * methods.
 */
package org.opencv.samples.link;

public class AP {
	String sApSSID = new String();
	String sApPW   = new String();	// WPA password
	String sApMAC = new String();
	
	// Encryption
	byte group; 	// group cipher
	byte pair;
	byte enc;
	byte wpa1;
	byte wpa2;
	byte ssidlen;
	byte auth;
	byte latest;
}
