// Stands in for the host application's EventFirer.
package com.eviware.loadui.api.events;

import java.util.EventObject;

/**
 * Listeners register per event type.
 */
public interface EventFirer
{
	<T extends EventObject> void addEventListener( Class<T> type, EventHandler<? super T> listener );

	<T extends EventObject> void removeEventListener( Class<T> type, EventHandler<? super T> listener );

	void fireEvent( EventObject event );
}
