// Stands in for the host application's Property.
package com.eviware.loadui.api.property;

public interface Property<T>
{
	String getKey();

	T getValue();

	void setValue( Object value );
}
