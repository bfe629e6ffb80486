package com.eviware.loadui.pro.impl.monitoring;

import com.eviware.loadui.api.addon.Addon;
import com.eviware.loadui.api.property.Property;
import com.eviware.loadui.impl.events.EventSupport;
import com.eviware.loadui.impl.property.PropertyImpl;
import com.eviware.loadui.pro.api.monitoring.ServerItem;

/**
 * Addon that creates the servers which monitors watch.
 */
public class ServerAddonImpl implements Addon
{
	public ServerItem createServer( String host )
	{
		return new ServerItemImpl( host );
	}

	/**
	 * Keeps its host in a property, so that a change of host reaches the server's listeners.
	 */
	private static class ServerItemImpl extends EventSupport implements ServerItem
	{
		private final Property<String> host;

		public ServerItemImpl( String host )
		{
			this.host = new PropertyImpl<String>( this, HOST_PROPERTY, String.class, host );
		}

		@Override
		public String getHost()
		{
			return host.getValue();
		}

		@Override
		public void setHost( String host )
		{
			this.host.setValue( host );
		}
	}

	public static class Factory implements Addon.Factory<ServerAddonImpl>
	{
		@Override
		public ServerAddonImpl create()
		{
			return new ServerAddonImpl();
		}
	}
}
