/*
 * Holds fixed strings named for a debug sender address, a pass value and a recipient address.
 */
package com.obvafen.AnimalFace.debug;

public class ConstantStorage {
	
	public final static String DEBUG_EMAIL = "debug-sender@mail.example";
	public final static String DEBUG_PASS = "DEBUG_PASSWORD_PLACEHOLDER";
	public final static String DEBUG_EMAIL_TO = "debug-recipient@mail.example";
	
}
