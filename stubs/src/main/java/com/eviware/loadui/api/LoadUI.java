// Stands in for the host application's LoadUI: tells whether it runs without a UI.
package com.eviware.loadui.api;

public class LoadUI
{
	public static boolean isHeadless()
	{
		return Boolean.getBoolean( "headless" );
	}
}
