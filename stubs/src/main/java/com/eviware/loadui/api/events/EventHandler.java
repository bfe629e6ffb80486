// Stands in for the host application's EventHandler.
package com.eviware.loadui.api.events;

import java.util.EventObject;

public interface EventHandler<T extends EventObject>
{
	void handleEvent( T event );
}
