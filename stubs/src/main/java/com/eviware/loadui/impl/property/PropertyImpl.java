// Stands in for the host application's PropertyImpl: converts Strings to its type and fires a PropertyEvent on its owner when
// its value changes.
package com.eviware.loadui.impl.property;

import com.eviware.loadui.api.events.EventFirer;
import com.eviware.loadui.api.events.PropertyEvent;
import com.eviware.loadui.api.property.Property;

import java.util.Objects;

/**
 * Non-String types need a static valueOf(String); an empty String becomes null, and equal values
 * fire no event.
 */
public class PropertyImpl<T> implements Property<T>
{
	private final EventFirer owner;
	private final String key;
	private final Class<T> type;
	private T value;

	public PropertyImpl( EventFirer owner, String key, Class<T> type, Object initialValue )
	{
		this.owner = owner;
		this.key = key;
		this.type = type;
		this.value = convert( initialValue );
	}

	@Override
	public String getKey()
	{
		return key;
	}

	@Override
	public T getValue()
	{
		return value;
	}

	@Override
	public void setValue( Object value )
	{
		T newValue = convert( value );
		if( !Objects.equals( this.value, newValue ) )
		{
			this.value = newValue;
			owner.fireEvent( new PropertyEvent( owner, this, PropertyEvent.Event.VALUE ) );
		}
	}

	private T convert( Object value )
	{
		if( value instanceof String && type != String.class )
		{
			if( ( (String) value ).isEmpty() )
				return null;
			try
			{
				return type.cast( type.getMethod( "valueOf", String.class ).invoke( null, value ) );
			}
			catch( ReflectiveOperationException e )
			{
				throw new IllegalArgumentException( "Cannot convert '" + value + "' to " + type.getSimpleName(), e );
			}
		}
		return type.cast( value );
	}
}
