package com.eviware.loadui.pro.api.monitoring;

import java.util.Collection;

/**
 * Holds the kinds of monitor that are available.
 */
public interface MonitorDescriptorRegistry
{
	void registerDescriptor( MonitorDescriptor descriptor );

	/**
	 * The registered descriptors, in the order they were registered.
	 */
	Collection<MonitorDescriptor> getDescriptors();
}
