// Stands in for the host application's PropertyEvent.
package com.eviware.loadui.api.events;

import com.eviware.loadui.api.property.Property;

import java.util.EventObject;

/**
 * Carries the changed property and event kind.
 */
public class PropertyEvent extends EventObject
{
	public enum Event
	{
		VALUE
	}

	private final Property<?> property;
	private final Event event;

	public PropertyEvent( Object source, Property<?> property, Event event )
	{
		super( source );
		this.property = property;
		this.event = event;
	}

	public Event getEvent()
	{
		return event;
	}

	public Property<?> getProperty()
	{
		return property;
	}
}
