// Stands in for the host application's EventSupport: keeps listeners by event type and hands each fired event to them.
package com.eviware.loadui.impl.events;

import com.eviware.loadui.api.events.EventFirer;
import com.eviware.loadui.api.events.EventHandler;

import java.util.EventObject;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Calls handlers synchronously on the firing thread, for every registered type the event is an
 * instance of.
 */
public class EventSupport implements EventFirer
{
	private final Map<Class<?>, Set<EventHandler<?>>> listeners = new ConcurrentHashMap<>();

	@Override
	public <T extends EventObject> void addEventListener( Class<T> type, EventHandler<? super T> listener )
	{
		listeners.computeIfAbsent( type, key -> new CopyOnWriteArraySet<>() ).add( listener );
	}

	@Override
	public <T extends EventObject> void removeEventListener( Class<T> type, EventHandler<? super T> listener )
	{
		Set<EventHandler<?>> handlers = listeners.get( type );
		if( handlers != null )
			handlers.remove( listener );
	}

	@Override
	@SuppressWarnings( "unchecked" )
	public void fireEvent( EventObject event )
	{
		for( Map.Entry<Class<?>, Set<EventHandler<?>>> entry : listeners.entrySet() )
		{
			if( entry.getKey().isInstance( event ) )
			{
				for( EventHandler<?> handler : entry.getValue() )
					( (EventHandler<EventObject>) handler ).handleEvent( event );
			}
		}
	}
}
