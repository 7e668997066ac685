package com.velvavik.dmt;

/**
 * Package-private, so only code in com.velvavik.dmt can name these keys.
 */
enum AVAILABLE_PREFERENCE {
	FILENAME, SERVERIP, SERVERPORT, MEASURETIME;
}
