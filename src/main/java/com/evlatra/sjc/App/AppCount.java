/*
 * Small count constants; POOL aliases RETRY, so both equal 2.
 */
package com.evlatra.sjc.App;

public class AppCount {
	public static final int RESET           = 0;

	public static final int RETRY           = 2;
	public static final int POOL            = RETRY;
	public static final int SLEEP           = 10;

}
