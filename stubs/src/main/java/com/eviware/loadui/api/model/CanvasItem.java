// Stands in for the host application's CanvasItem.
package com.eviware.loadui.api.model;

public interface CanvasItem
{
	String getId();
}
