// Stands in for the host application's PathWatcher; nothing in this module watches a path.
package com.eviware.loadui.util.files;

public class PathWatcher
{
	private PathWatcher()
	{
	}

	public static PathWatcher singleThreadedPathWatcher()
	{
		return new PathWatcher();
	}
}
