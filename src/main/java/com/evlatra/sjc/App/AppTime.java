/*
 * Shared timing values; SECOND is 1000 and HALF is 500, and LAUNCH and SO_BLOCK alias those two,
 * so changing SECOND or HALF changes them too.
 */
package com.evlatra.sjc.App;

public class AppTime {
	public static final int SECOND                          = 1000;
	public static final int HALF                            =  500;
	public static final int AWAIT                           =  250;
	public static final int FADE                            =  100;
	public static final int JUMP                            =  200;
	public static final int SLIDE                           =  333;

	public static final int BROADCAST                       = 2000;
	/**
	 * PING, EXECUTOR and SO_CONNECT all equal 5000 but are separate constants, so each can be
	 * tuned on its own.
	 */
	public static final int PING                            = 5000;
	public static final int EXECUTOR                        = 5000;
	public static final int LAUNCH                          = SECOND;
	public static final int SO_BLOCK                        = HALF;
	public static final int SO_CONNECT                      = 5000;

}
