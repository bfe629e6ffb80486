/*
 * Runs the monitoring module against this JVM: it serves the platform MBeans over JMX on a free
 * local port, builds an injector from LoadUIProBaseModule plus HostModule, and creates a server
 * item through the ServerAddonImpl addon. It then creates a monitor from the first registered
 * descriptor, points its Port property at the JMX port, runs its actions, polls twice and releases
 * it, and finally asks the VU limitator about 5 and 20 users. The script directory property must
 * be set before the injector is created, because the module's script directory follows that
 * property.
 */
package example;

import com.eviware.loadui.api.addon.Addon;
import com.eviware.loadui.api.limitation.Limitator;
import com.eviware.loadui.api.limitation.LimitatorProvider;
import com.eviware.loadui.api.testevents.TestEventManager;
import com.eviware.loadui.impl.layout.ActionLayoutComponentImpl;
import com.eviware.loadui.impl.layout.PropertyLayoutComponentImpl;
import com.eviware.loadui.impl.testevents.TestEventManagerImpl;
import com.eviware.loadui.pro.LoadUIProBaseModule;
import com.eviware.loadui.pro.api.monitoring.Monitor;
import com.eviware.loadui.pro.api.monitoring.MonitorDescriptorRegistry;
import com.eviware.loadui.pro.api.monitoring.ServerItem;
import com.eviware.loadui.pro.impl.monitoring.ServerAddonImpl;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;
import com.smartbear.ready.license.api.LicenseManagerService;
import com.smartbear.ready.license.impl.LicenseManagerServiceImpl;

import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.util.Set;

import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.bus.error.IPublicationErrorHandler;

/**
 * Plays the host: serves this JVM's MBeans over JMX on localhost, loads the module, monitors
 * the JVM through example/script-monitors/JVM.groovy and asks the VU limitator.
 */
public class MonitoringExample
{
	/**
	 * The bindings the host adds beside LoadUIProBaseModule.
	 */
	public static class HostModule extends AbstractModule
	{
		/**
		 * Bound as the single TestEventManager instance; the tests pass a lambda here to capture
		 * the messages that limitators send.
		 */
		private final TestEventManager testEventManager;

		public HostModule( TestEventManager testEventManager )
		{
			this.testEventManager = testEventManager;
		}

		@Override
		protected void configure()
		{
			// The licence manager is injected only under the name "loadUI"; an unnamed
			// LicenseManagerService is not bound here.
			bind( LicenseManagerService.class ).annotatedWith( Names.named( "loadUI" ) ).to(
					LicenseManagerServiceImpl.class );
			bind( TestEventManager.class ).toInstance( testEventManager );
			// The anonymous TypeLiteral subclass keeps the generic type, so that MBassador<Object>
			// can be bound. One bus instance serves the whole injector: LimitatorProviderImpl
			// subscribes the VU limitator to it, and the tests post test notifications to the same
			// bus.
			bind( new TypeLiteral<MBassador<Object>>()
			{
			} ).toInstance( new MBassador<Object>( new IPublicationErrorHandler.ConsoleLogger() ) );
		}
	}

	/**
	 * Serves the platform MBeanServer at service:jmx:rmi:///jndi/rmi://localhost:port/jmxrmi.
	 */
	public static JMXConnectorServer serveJmx( int port ) throws Exception
	{
		// Set before the registry and connector export their stubs, so that clients are handed
		// localhost addresses.
		System.setProperty( "java.rmi.server.hostname", "localhost" );
		// The JMX URL's JNDI path looks up this registry; it throws if the port is already taken.
		LocateRegistry.createRegistry( port );
		// The null environment map means the connector uses default settings.
		JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer( new JMXServiceURL(
				"service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi" ), null, ManagementFactory
				.getPlatformMBeanServer() );
		server.start();
		return server;
	}

	/**
	 * Port 0 lets the OS choose a free port. The socket is closed on return, so the port is free
	 * again for serveJmx to bind.
	 */
	public static int freePort() throws Exception
	{
		try( ServerSocket socket = new ServerSocket( 0 ) )
		{
			return socket.getLocalPort();
		}
	}

	public static void main( String[] args ) throws Exception
	{
		int port = freePort();
		serveJmx( port );
		// Must come before the injector is built, because the module reads the script directory at
		// that point.
		System.setProperty( LoadUIProBaseModule.MONITORS_SCRIPT_DIR_PROPERTY, "example/script-monitors" );
		Injector injector = Guice.createInjector( new LoadUIProBaseModule(), new HostModule(
				new TestEventManagerImpl() ) );

		// Stays null if no bound factory creates a ServerAddonImpl; when several do, the last one
		// wins.
		ServerItem server = null;
		for( Addon.Factory<?> factory : injector.getInstance( Key.get( new TypeLiteral<Set<Addon.Factory>>()
		{
		} ) ) )
		{
			Addon addon = factory.create();
			if( addon instanceof ServerAddonImpl )
				server = ( (ServerAddonImpl) addon ).createServer( "localhost" );
		}

		// Takes whichever descriptor is first; next() throws NoSuchElementException if the
		// directory held no .groovy scripts.
		Monitor monitor = injector.getInstance( MonitorDescriptorRegistry.class ).getDescriptors().iterator().next()
				.createMonitor( server );
		// Sets Port and runs each action in the order the components appear in the first settings
		// tab.
		for( Object component : monitor.getSettingsTabs().get( 0 ).getComponents() )
		{
			if( component instanceof PropertyLayoutComponentImpl
					&& "Port".equals( ( (PropertyLayoutComponentImpl) component ).getLabel() ) )
				( (PropertyLayoutComponentImpl) component ).getProperty().setValue( String.valueOf( port ) );
			if( component instanceof ActionLayoutComponentImpl )
			{
				ActionLayoutComponentImpl action = (ActionLayoutComponentImpl) component;
				action.run();
				// The status is "Connected" on success, or otherwise the failure's message.
				System.out.println( action.getLabel() + ": " + action.getStatus() );
			}
		}
		System.out.println( "Poll 1: " + monitor.update() );
		System.out.println( "Poll 2: " + monitor.update() );
		monitor.release();

		// With no licence, the limitator test shows a limit of 10, so 5 users pass and 20 violate
		// it.
		Limitator vuLimitator = injector.getInstance( LimitatorProvider.class ).getVuLimitator();
		System.out.println( "5 virtual users would violate the licence: " + vuLimitator.wouldViolate( 5 ) );
		System.out.println( "20 virtual users would violate the licence: " + vuLimitator.wouldViolate( 20 ) );
		// The violation message goes to the TestEventManagerImpl bound in HostModule.
		vuLimitator.notifyUser( 20, "Requested by the example" );

		// The RMI registry's threads would keep the JVM alive.
		System.exit( 0 );
	}
}
