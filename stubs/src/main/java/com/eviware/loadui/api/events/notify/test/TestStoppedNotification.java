// Stands in for the host application's notification that a test stopped, posted on its bus.
package com.eviware.loadui.api.events.notify.test;

public class TestStoppedNotification
{
	private final String sourceItemId;

	public TestStoppedNotification( String sourceItemId )
	{
		this.sourceItemId = sourceItemId;
	}

	public String getSourceItemId()
	{
		return sourceItemId;
	}
}
