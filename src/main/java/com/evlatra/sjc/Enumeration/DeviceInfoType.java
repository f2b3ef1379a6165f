/*
 * Seven plain constants without fields or methods of their own.
 */
package com.evlatra.sjc.Enumeration;

public enum DeviceInfoType {
	Total_Size_Format,
	Free_Size_Format,
	Usage_size,
	MAC_Addr,
	Firmware_Ver,
	Total,
	Free;
}
