// Stands in for the host application's property component: a labelled property in a settings tab.
package com.eviware.loadui.impl.layout;

import com.eviware.loadui.api.property.Property;

import java.util.Map;

public class PropertyLayoutComponentImpl
{
	private final Map<?, ?> args;

	public PropertyLayoutComponentImpl( Map<?, ?> args )
	{
		this.args = args;
	}

	public String getLabel()
	{
		return (String) args.get( "label" );
	}

	public Property<?> getProperty()
	{
		return (Property<?>) args.get( "property" );
	}
}
