/*
 * Applies the licence's VU limit through AbstractLimitator, which supplies the licence info and
 * reports violations to the test event manager; this class only decides the limit test and the
 * message texts.
 */
package com.eviware.loadui.pro.impl.limitation;

import com.eviware.loadui.api.testevents.TestEventManager;
import com.google.inject.Inject;

import org.slf4j.LoggerFactory;

/**
 * Limits the number of virtual users to the licence's VU limit.
 */
public class VuLimitator extends AbstractLimitator
{
	@Inject
	public VuLimitator( TestEventManager testEventManager )
	{
		super( LoggerFactory.getLogger( VuLimitator.class ), testEventManager );
	}

	/**
	 * A negative VU limit means the licence sets none.
	 */
	@Override
	public boolean isLicenseLimited()
	{
		// A limit of 0 still counts as limited, allowing no users.
		return getLicenseInfo().getVuLimit() >= 0;
	}

	@Override
	public boolean isWithinLimit( Number val )
	{
		// Inclusive: with a limit of 10, 10 is within the limit and 11 is not.
		return val.longValue() <= getLicenseInfo().getVuLimit();
	}

	@Override
	public boolean headlessViolationShouldCauseSystemExit()
	{
		// A headless violation ends the process instead of only reporting it.
		return true;
	}

	@Override
	public String headlessViolationMessage( Number val )
	{
		return val + " virtual users exceed the licence's limit of " + getLicenseInfo().getVuLimit()
				+ "; the run is stopped.";
	}

	@Override
	public String uiViolationMessage( Number val )
	{
		return "Your licence allows " + getLicenseInfo().getVuLimit() + " virtual users, not " + val + ".";
	}
}
