// Stands in for the host application's paths: its home directory is the user's home directory.
package com.smartbear.ready.core;

import java.nio.file.Path;
import java.nio.file.Paths;

public class ReadyApiPaths
{
	public static Path relativeToReadyApiHomeDir( String... parts )
	{
		return Paths.get( System.getProperty( "user.home" ), parts );
	}
}
