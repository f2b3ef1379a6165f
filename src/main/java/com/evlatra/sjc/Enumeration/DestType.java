/*
 * Three types; INVALID answers false to both isServer and isClient.
 */
package com.evlatra.sjc.Enumeration;

public enum DestType {
	INVALID,
	SERVER,
	CLIENT;

	public boolean isServer() {
		return this.equals(SERVER);
	}

	public boolean isClient() {
		return this.equals(CLIENT);
	}
}
