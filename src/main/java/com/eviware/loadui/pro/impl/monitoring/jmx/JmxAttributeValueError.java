package com.eviware.loadui.pro.impl.monitoring.jmx;

/**
 * Stands in a JmxObjectHolder for a value that could not be read.
 */
public enum JmxAttributeValueError
{
	ATTRIBUTE_NOT_SUPPORTED, COMPOSITE_OBJECT_CHILD_NOT_EXIST
}
