// Stands in for the host application's notification that a test started, posted on its bus.
package com.eviware.loadui.api.events.notify.test;

import com.eviware.loadui.api.model.CanvasItem;

public class TestStartedNotification
{
	private final CanvasItem canvasItem;

	public TestStartedNotification( CanvasItem canvasItem )
	{
		this.canvasItem = canvasItem;
	}

	public CanvasItem getCanvasItem()
	{
		return canvasItem;
	}
}
