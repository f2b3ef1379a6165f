/*
 * Two destination modes, with isLocal true only for LOCAL.
 */
package com.evlatra.sjc.Enumeration;

public enum DestMode {
	LOCAL,
	REMOTE;

	public boolean isLocal() {
		return this.equals(LOCAL);
	}
}
