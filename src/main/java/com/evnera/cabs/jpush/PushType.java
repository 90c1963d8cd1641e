/*
 * Holds the integer codes for push message types; OTHER_LOGIN is the only one defined.
 */
package com.evnera.cabs.jpush;

public class PushType {

	public static final int OTHER_LOGIN = 33;
}
