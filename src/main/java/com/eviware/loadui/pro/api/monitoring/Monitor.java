package com.eviware.loadui.pro.api.monitoring;

import com.eviware.loadui.api.traits.Releasable;
import com.eviware.loadui.impl.layout.SettingsLayoutContainerImpl;

import java.util.List;

/**
 * Polls one server for values.
 */
public interface Monitor extends Releasable
{
	/**
	 * What a monitor is created for.
	 */
	interface Context
	{
		ServerItem getServer();
	}

	/**
	 * Polls the server once and returns what was read.
	 */
	Object update() throws Exception;

	List<SettingsLayoutContainerImpl> getSettingsTabs();
}
