/*
 * Base for license limitators. Subclasses supply whether a limit applies, the limit check and the
 * messages, and this class combines them into wouldViolate. A violation goes to the log in
 * headless mode, optionally followed by a process exit, or to a modal test event in the UI.
 * License data comes from the injected LoadUI license service and falls back to a fixed unlicensed
 * profile. Event bus handlers track the scene whose test is running, so subclasses can read
 * canvasItem.
 */
package com.eviware.loadui.pro.impl.limitation;

import com.eviware.loadui.api.LoadUI;
import com.eviware.loadui.api.events.notify.test.TestStartedNotification;
import com.eviware.loadui.api.events.notify.test.TestStoppedNotification;
import com.eviware.loadui.api.limitation.Limitator;
import com.eviware.loadui.api.model.CanvasItem;
import com.eviware.loadui.api.model.SceneItem;
import com.eviware.loadui.api.testevents.MessageLevel;
import com.eviware.loadui.api.testevents.TestEventManager;
import com.eviware.loadui.util.testevents.TestEventMessage;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.smartbear.ready.license.LicenseInfo;
import com.smartbear.ready.license.api.LicenseManagerService;
import com.smartbear.ready.license.loadui.LoadUILicenseInfo;

import javax.annotation.Nonnull;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;

public abstract class AbstractLimitator implements Limitator
{
	/**
	 * Shared profile returned by getLicenseInfo whenever the service reports no license.
	 */
	public static final LoadUILicenseInfo NO_LICENSE = new NoLicense();

	protected final Logger log;
	protected final TestEventManager testEventManager;

	/**
	 * Volatile so that a value set by a handler is visible to other threads reading it; null while
	 * no scene test is tracked.
	 */
	protected volatile CanvasItem canvasItem;

	private LicenseManagerService licenseManagerService;

	protected AbstractLimitator( Logger log, TestEventManager testEventManager )
	{
		this.log = log;
		this.testEventManager = testEventManager;
	}

	/**
	 * Setter injection runs after construction, and getLicenseInfo dereferences the service, so
	 * this must have run before any license lookup.
	 */
	@Inject
	public void setLicenseManagerService(@Named("loadUI") LicenseManagerService licenseManagerService )
	{
		this.licenseManagerService = licenseManagerService;
	}

	@Nonnull
	protected LoadUILicenseInfo getLicenseInfo()
	{
		LicenseInfo licenseInfo = licenseManagerService.getLicenseInfo();
		// A non-null result is cast, so the service must return a LoadUILicenseInfo or this throws
		// ClassCastException.
		return licenseInfo == null ? NO_LICENSE : (LoadUILicenseInfo) licenseInfo;
	}

	@Override
	public abstract boolean isLicenseLimited();

	@Override
	public abstract boolean isWithinLimit( Number val );

	public abstract boolean headlessViolationShouldCauseSystemExit();

	public abstract String headlessViolationMessage( Number val );

	public abstract String uiViolationMessage( Number val );

	@Override
	public String getViolationMessage( Number val )
	{
		return uiViolationMessage( val );
	}

	@Override
	public final boolean wouldViolate( Number val )
	{
		// An unlimited license never violates, whatever the value; otherwise the subclass's
		// isWithinLimit decides.
		if( isLicenseLimited() && !isWithinLimit( val ) )
			return true;

		return false;
	}

	public void notifyUser( Number val )
	{
		// No extra detail is attached, so the UI message is built with a null additionalInfo.
		notifyUser( val, null );
	}

	@Override
	public final void notifyUser( Number val, String additionalInfo )
	{
		if( LoadUI.isHeadless() )
		{
			log.warn( headlessViolationMessage( val ) );
			// The warning is always logged first, so it is recorded even when the process then
			// exits.
			if( headlessViolationShouldCauseSystemExit() )
			{
				exit();
			}
		}
		else
		{
			notifyUserByUI( val, additionalInfo );
		}
	}

	protected void notifyUserByUI( Number val, String additionalInfo )
	{
		String violationMessage = uiViolationMessage( val );
		TestEventMessage message = new TestEventMessage( violationMessage, additionalInfo );
		testEventManager.logMessage( MessageLevel.MODAL, message );
	}

	private void exit()
	{
		try
		{
			// Pauses one second before exiting with status 1; an interrupt only shortens the pause
			// and the exit still happens.
			Thread.sleep( 1000 );
		}
		catch( InterruptedException ignore )
		{
		}
		System.exit( 1 );
	}

	@Handler
	public void handleTestStarted( TestStartedNotification testStartedNotification )
	{
		// Tests started on items other than SceneItem are ignored, leaving any tracked scene
		// unchanged.
		if( testStartedNotification.getCanvasItem() instanceof SceneItem )
		{
			canvasItem = testStartedNotification.getCanvasItem();
		}
	}

	@Handler
	public void handleTestStopped( TestStoppedNotification testStoppedNotification )
	{
		// Only the stop of the tracked item clears it; stops from other sources leave canvasItem
		// as it is.
		if( canvasItem != null && testStoppedNotification.getSourceItemId().equals( canvasItem.getId() ) )
		{
			canvasItem = null;
		}
	}

	// Limits applied when no license is available
	private static class NoLicense implements LoadUILicenseInfo
	{
		@Override
		public long getTimeLimit()
		{
			return -1;
		}

		@Override
		public long getVuLimit()
		{
			return 10;
		}

		@Override
		public long getAgentLimit()
		{
			return 0L;
		}

		@Override
		public long getRawDataLimit()
		{
			return 20L;
		}

		@Override
		public String getAgentLimitMessage()
		{
			// Messages and the license id are null in the unlicensed profile, so callers reading
			// them must handle null.
			return null;
		}

		@Override
		public String getRawDataLimitMessage()
		{
			return null;
		}

		@Override
		public boolean isTrial()
		{
			return false;
		}

		@Override
		public String getLicenseId()
		{
			return null;
		}
	}
}
