package com.eviware.loadui.pro.api.monitoring;

/**
 * A kind of monitor that can be created for a server.
 */
public interface MonitorDescriptor
{
	String getLabel();

	Monitor createMonitor( ServerItem server );
}
