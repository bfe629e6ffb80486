// Stands in for the host application's SceneItem.
package com.eviware.loadui.api.model;

public interface SceneItem extends CanvasItem
{
}
