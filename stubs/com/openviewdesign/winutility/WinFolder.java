/*
 * Stand-in for the Windows shell-folder library, which is not served. It answers the folders
 * that SyncFrame asks for by CSIDL id with folders under the user's home: 26 AppData, 13 My Music,
 * 5 My Documents. Any other id throws.
 */
package com.openviewdesign.winutility;

import java.io.File;
import java.io.IOException;

public class WinFolder {

	public String getFolderLocation( int csidl ) throws IOException {
		final String home = System.getProperty( "user.home" );
		switch( csidl ) {
			case 26: return home + File.separator + "AppData" + File.separator + "Roaming";
			case 13: return home + File.separator + "Music";
			case 5:  return home + File.separator + "Documents";
			default: throw new IOException( "Unknown folder id " + csidl );
		}
	}

}
