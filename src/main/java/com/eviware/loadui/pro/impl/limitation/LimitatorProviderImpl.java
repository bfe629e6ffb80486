package com.eviware.loadui.pro.impl.limitation;

import com.eviware.loadui.api.limitation.Limitator;
import com.eviware.loadui.api.limitation.LimitatorProvider;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.engio.mbassy.bus.MBassador;

/**
 * Hands out the limitators, subscribed to the host's bus so that they see test starts and stops.
 */
@Singleton
public class LimitatorProviderImpl implements LimitatorProvider
{
	private final VuLimitator vuLimitator;

	@Inject
	public LimitatorProviderImpl( VuLimitator vuLimitator, MBassador<Object> bus )
	{
		this.vuLimitator = vuLimitator;
		bus.subscribe( vuLimitator );
	}

	@Override
	public Limitator getVuLimitator()
	{
		return vuLimitator;
	}
}
