package com.eviware.loadui.pro.impl.monitoring.jmx;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attribute values read from one MBean, in the order they were added.
 */
public class JmxObjectHolder
{
	private final String name;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

	public JmxObjectHolder( String objectName )
	{
		this.name = objectName;
	}

	public void addAttribute( String attributeName, Object value )
	{
		attributes.put( attributeName, value );
	}

	public String getName()
	{
		return name;
	}

	public Map<String, Object> getAttributes()
	{
		return attributes;
	}
}
