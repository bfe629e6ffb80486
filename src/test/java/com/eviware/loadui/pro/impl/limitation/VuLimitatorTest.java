/*
 * Checks the VU limitator as the injector builds it. The HostModule gets a lambda as the
 * TestEventManager, so that every message the limitator sends is captured with its level. One test
 * shows that with no licence the limit is 10 and that notifyUser sends a single MODAL message
 * naming both numbers. The other posts test notifications on the injector's bus and follows
 * AbstractLimitator.canvasItem: only a started SceneItem is recorded, and it is cleared only by a
 * stop carrying its own id.
 */
package com.eviware.loadui.pro.impl.limitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eviware.loadui.api.events.notify.test.TestStartedNotification;
import com.eviware.loadui.api.events.notify.test.TestStoppedNotification;
import com.eviware.loadui.api.limitation.Limitator;
import com.eviware.loadui.api.limitation.LimitatorProvider;
import com.eviware.loadui.api.model.CanvasItem;
import com.eviware.loadui.api.model.SceneItem;
import com.eviware.loadui.api.testevents.MessageLevel;
import com.eviware.loadui.pro.LoadUIProBaseModule;
import com.eviware.loadui.util.testevents.TestEventMessage;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import example.MonitoringExample;

import java.util.ArrayList;
import java.util.List;

import net.engio.mbassy.bus.MBassador;

import org.junit.Before;
import org.junit.Test;

public class VuLimitatorTest
{
	private final List<MessageLevel> levels = new ArrayList<MessageLevel>();
	private final List<TestEventMessage> messages = new ArrayList<TestEventMessage>();
	private Injector injector;
	private Limitator limitator;

	@Before
	public void createInjector()
	{
		// The lambda stands in for TestEventManager, so the message is recorded instead of shown.
		injector = Guice.createInjector( new LoadUIProBaseModule(), new MonitoringExample.HostModule( ( level,
				message ) -> {
			levels.add( level );
			messages.add( message );
		} ) );
		limitator = injector.getInstance( LimitatorProvider.class ).getVuLimitator();
	}

	@Test
	public void withoutLicenceTenVirtualUsersAreAllowedAndMoreAreReported()
	{
		// 10 is allowed and 11 is not, because the unlicensed limit of 10 is inclusive.
		assertFalse( limitator.wouldViolate( 10 ) );
		assertTrue( limitator.wouldViolate( 11 ) );

		limitator.notifyUser( 11, "info" );
		assertEquals( 1, messages.size() );
		assertEquals( MessageLevel.MODAL, levels.get( 0 ) );
		// Word boundaries keep "10" from matching inside another number such as "110".
		assertTrue( messages.get( 0 ).getMessage(), messages.get( 0 ).getMessage().matches( ".*\\b10\\b.*" )
				&& messages.get( 0 ).getMessage().matches( ".*\\b11\\b.*" ) );
		// The text passed to notifyUser comes back as the message's additional info.
		assertEquals( "info", messages.get( 0 ).getAdditionalInfo() );
	}

	@Test
	public void tracksTheStartedSceneUntilItStops()
	{
		MBassador<Object> bus = injector.getInstance( Key.get( new TypeLiteral<MBassador<Object>>()
		{
		} ) );
		// Cast to read the package-visible canvasItem field that the bus handlers set.
		AbstractLimitator tracking = (AbstractLimitator) limitator;
		SceneItem scene = () -> "scene";
		CanvasItem item = () -> "item";

		// now() delivers synchronously, so the field can be checked right after. A plain
		// CanvasItem start is ignored.
		bus.post( new TestStartedNotification( item ) ).now();
		assertNull( tracking.canvasItem );
		bus.post( new TestStartedNotification( scene ) ).now();
		assertSame( scene, tracking.canvasItem );

		// A stop for another id leaves the tracked scene in place.
		bus.post( new TestStoppedNotification( "item" ) ).now();
		assertSame( scene, tracking.canvasItem );
		// Matches the string returned by the scene's lambda, so tracking ends.
		bus.post( new TestStoppedNotification( "scene" ) ).now();
		assertNull( tracking.canvasItem );
	}
}
