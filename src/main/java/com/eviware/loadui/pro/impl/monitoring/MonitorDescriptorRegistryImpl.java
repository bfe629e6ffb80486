/*
 * Keeps monitor descriptors in a list and hands out a read-only view of it in registration order;
 * duplicates are kept.
 */
package com.eviware.loadui.pro.impl.monitoring;

import com.eviware.loadui.pro.api.monitoring.MonitorDescriptor;
import com.eviware.loadui.pro.api.monitoring.MonitorDescriptorRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MonitorDescriptorRegistryImpl implements MonitorDescriptorRegistry
{
	/**
	 * Copy-on-write, so a caller iterating the descriptors sees a snapshot and no
	 * ConcurrentModificationException when a registration happens meanwhile.
	 */
	private final List<MonitorDescriptor> descriptors = new CopyOnWriteArrayList<MonitorDescriptor>();

	@Override
	public void registerDescriptor( MonitorDescriptor descriptor )
	{
		descriptors.add( descriptor );
	}

	@Override
	public Collection<MonitorDescriptor> getDescriptors()
	{
		// A view rather than a copy, so later registrations show up in it.
		return Collections.unmodifiableList( descriptors );
	}
}
