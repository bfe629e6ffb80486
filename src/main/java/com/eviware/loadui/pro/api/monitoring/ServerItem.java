package com.eviware.loadui.pro.api.monitoring;

import com.eviware.loadui.api.events.EventFirer;

/**
 * A monitored server. Changing its host fires a PropertyEvent for HOST_PROPERTY.
 */
public interface ServerItem extends EventFirer
{
	String HOST_PROPERTY = "host";

	String getHost();

	void setHost( String host );
}
