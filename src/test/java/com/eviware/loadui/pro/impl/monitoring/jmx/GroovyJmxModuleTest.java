/*
 * Tests the jmx module against a JMX connector server that this JVM serves on a free port, started
 * once for the class. The script directory holds a copy of the example's JVM.groovy plus
 * Helper.groovy, which returns the jmx helper itself so that queries can be called directly. The
 * monitors are found by descriptor label, and the connection is driven through the first settings
 * tab's Port property and "Test Connection" action. The tests cover composite attributes,
 * exclusion and closure filters, reconnection after port and host changes, release, a null host,
 * and a custom class loader. connectionIds() reads the server's open connections to show when a
 * poll opens a new one.
 */
package com.eviware.loadui.pro.impl.monitoring.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eviware.loadui.impl.layout.ActionLayoutComponentImpl;
import com.eviware.loadui.impl.layout.PropertyLayoutComponentImpl;
import com.eviware.loadui.impl.testevents.TestEventManagerImpl;
import com.eviware.loadui.pro.LoadUIProBaseModule;
import com.eviware.loadui.pro.api.monitoring.MonitorDescriptor;
import com.eviware.loadui.pro.api.monitoring.MonitorDescriptorRegistry;
import com.eviware.loadui.pro.api.monitoring.ServerItem;
import com.eviware.loadui.pro.impl.monitoring.ServerAddonImpl;
import com.eviware.loadui.pro.impl.monitoring.groovy.GroovyMonitor;
import com.google.inject.Guice;
import com.google.inject.Injector;

import example.MonitoringExample;

import groovy.lang.Closure;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GroovyJmxModuleTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static int port;
	private static JMXConnectorServer jmxServer;
	private static Injector injector;

	@BeforeClass
	public static void serveJmxAndLoadTheModule() throws Exception
	{
		port = MonitoringExample.freePort();
		jmxServer = MonitoringExample.serveJmx( port );

		File scripts = folder.newFolder( "script-monitors" );
		// A path relative to the working directory, so the tests must run from the project root.
		Files.copy( new File( "example/script-monitors/JVM.groovy" ).toPath(), new File( scripts, "JVM.groovy" ).toPath() );
		// Hands the jmx helper to the test, so that its queries run as a script's would.
		Files.write( new File( scripts, "Helper.groovy" ).toPath(), Arrays.asList(
				"_jmxUriPattern.value = 'service:jmx:rmi:///jndi/rmi://<host>:<port>/jmxrmi'", "jmx" ) );
		// Set before the injector is created, so that the module lists this folder.
		System.setProperty( LoadUIProBaseModule.MONITORS_SCRIPT_DIR_PROPERTY, scripts.getPath() );
		injector = Guice.createInjector( new LoadUIProBaseModule(), new MonitoringExample.HostModule(
				new TestEventManagerImpl() ) );
	}

	@AfterClass
	public static void stopJmx() throws Exception
	{
		System.clearProperty( LoadUIProBaseModule.MONITORS_SCRIPT_DIR_PROPERTY );
		// Stops the connector; the RMI registry stays up until the JVM exits.
		jmxServer.stop();
	}

	/**
	 * Throws AssertionError if no script has that label.
	 */
	private static GroovyMonitor createMonitor( String label, ServerItem server )
	{
		for( MonitorDescriptor descriptor : injector.getInstance( MonitorDescriptorRegistry.class ).getDescriptors() )
		{
			if( descriptor.getLabel().equals( label ) )
				return (GroovyMonitor) descriptor.createMonitor( server );
		}
		throw new AssertionError( "No descriptor " + label );
	}

	private static ServerItem localhost()
	{
		// A fresh server each time, so host changes in one test do not reach another.
		return new ServerAddonImpl.Factory().create().createServer( "localhost" );
	}

	private static Object connectionTab( GroovyMonitor monitor, String label )
	{
		// Fails early if the connection settings are not in the first tab.
		assertEquals( "Connection", monitor.getSettingsTabs().get( 0 ).getLabel() );
		for( Object component : monitor.getSettingsTabs().get( 0 ).getComponents() )
		{
			if( component instanceof PropertyLayoutComponentImpl
					&& ( (PropertyLayoutComponentImpl) component ).getLabel().equals( label ) )
				return component;
			if( component instanceof ActionLayoutComponentImpl
					&& ( (ActionLayoutComponentImpl) component ).getLabel().equals( label ) )
				return component;
		}
		throw new AssertionError( "No component " + label );
	}

	private static void setPort( GroovyMonitor monitor, int value )
	{
		( (PropertyLayoutComponentImpl) connectionTab( monitor, "Port" ) ).getProperty().setValue(
				String.valueOf( value ) );
	}

	/**
	 * Returns "Connected" or the failure message that the action stored as its status.
	 */
	private static Object testConnection( GroovyMonitor monitor ) throws Exception
	{
		ActionLayoutComponentImpl action = (ActionLayoutComponentImpl) connectionTab( monitor, "Test Connection" );
		action.run();
		return action.getStatus();
	}

	/**
	 * The port must be set before the poll, because the Helper script's result is used to query
	 * this server.
	 */
	private static GroovyJmxModule jmx() throws Exception
	{
		GroovyMonitor monitor = createMonitor( "Helper", localhost() );
		setPort( monitor, port );
		return (GroovyJmxModule) monitor.update();
	}

	private static List<String> connectionIds() throws Exception
	{
		// Sorted so that two snapshots compare equal when they hold the same connections.
		List<String> ids = new ArrayList<String>( Arrays.asList( jmxServer.getConnectionIds() ) );
		Collections.sort( ids );
		return ids;
	}

	@Test
	public void pollReadsHeapFiguresOverJmx() throws Exception
	{
		GroovyMonitor monitor = createMonitor( "JVM", localhost() );
		ActionLayoutComponentImpl action = (ActionLayoutComponentImpl) connectionTab( monitor, "Test Connection" );
		// Before its first run, the action reports "Untested...".
		assertEquals( "Untested...", action.getStatus() );
		setPort( monitor, port );
		assertEquals( "Connected", testConnection( monitor ) );

		Map<?, ?> values = (Map<?, ?>) monitor.update();
		double used = (Double) values.get( "Heap used (MB)" );
		double max = (Double) values.get( "Heap max (MB)" );
		assertTrue( values.toString(), used > 0 && used < max );
		// Percent is derived from the two figures: used 256 of max 1024 gives 25.0, within a 1e-9
		// tolerance.
		assertEquals( 100 * used / max, (Double) values.get( "Heap used (%)" ), 1e-9 );
	}

	@Test
	public void compositeAttributeGivesTheAskedKeysOrAll() throws Exception
	{
		GroovyJmxModule jmx = jmx();
		// "#" names one key of a composite attribute, and only that key is returned.
		Map<String, Object> used = jmx.query( "java.lang:type=Memory", Arrays.asList( "HeapMemoryUsage#used" ) )
				.get( 0 ).getAttributes();
		assertEquals( Arrays.asList( "HeapMemoryUsage#used" ), new ArrayList<String>( used.keySet() ) );
		assertTrue( used.get( "HeapMemoryUsage#used" ) instanceof Long );

		// The bare composite name expands to one "name#key" entry for each of its keys.
		Map<String, Object> all = jmx.query( "java.lang:type=Memory", Arrays.asList( "HeapMemoryUsage" ) ).get( 0 )
				.getAttributes();
		assertEquals( "[HeapMemoryUsage#committed, HeapMemoryUsage#init, HeapMemoryUsage#max, HeapMemoryUsage#used]",
				new TreeSet<String>( all.keySet() ).toString() );

		Map<String, Object> missing = jmx.query( "java.lang:type=Memory", Arrays.asList( "HeapMemoryUsage#none" ) )
				.get( 0 ).getAttributes();
		// A missing key yields an enum marker in the map instead of an exception.
		assertEquals( JmxAttributeValueError.COMPOSITE_OBJECT_CHILD_NOT_EXIST, missing.get( "HeapMemoryUsage#none" ) );
	}

	@Test
	public void excludeQueryAndClosureNarrowTheNamesAndDomainsAreListed() throws Exception
	{
		GroovyJmxModule jmx = jmx();
		List<String> names = new ArrayList<String>();
		// The third argument excludes the names that match it from the result.
		for( JmxObjectHolder holder : jmx.query( "java.lang:*", Collections.<String> emptyList(), "java.lang:type=Memory" ) )
			names.add( holder.getName() );
		assertTrue( names.toString(), names.contains( "java.lang:type=Runtime" ) );
		assertTrue( names.toString(), !names.contains( "java.lang:type=Memory" ) );

		// The closure filters by ObjectName; the null argument means no exclusion.
		Closure<Boolean> onlyRuntime = new Closure<Boolean>( null )
		{
			public Boolean doCall( ObjectName name )
			{
				return "Runtime".equals( name.getKeyProperty( "type" ) );
			}
		};
		assertEquals( Arrays.asList( "java.lang:type=Runtime" ), jmx.listObjectNames( "java.lang:*", null, onlyRuntime ) );

		assertTrue( jmx.listDomains().contains( "java.lang" ) );
	}

	@Test
	public void portChangeMakesTheNextPollConnectAnew() throws Exception
	{
		GroovyMonitor monitor = createMonitor( "JVM", localhost() );
		setPort( monitor, port );
		monitor.update();

		// No server listens on the new port, so the next poll must fail instead of reusing the old
		// connection.
		setPort( monitor, MonitoringExample.freePort() );
		Object status = testConnection( monitor );
		try
		{
			monitor.update();
			fail( "Polled through the old connection" );
		}
		catch( Exception e )
		{
			// The poll's exception message equals the action's status.
			assertEquals( e.getMessage(), status );
		}

		setPort( monitor, port );
		// Returning to the real port connects again.
		assertEquals( "Connected", testConnection( monitor ) );
	}

	@Test
	public void hostChangeMakesTheNextPollConnectAnewUntilReleased() throws Exception
	{
		ServerItem server = localhost();
		GroovyMonitor monitor = createMonitor( "JVM", server );
		setPort( monitor, port );
		monitor.update();
		List<String> before = connectionIds();

		server.setHost( "127.0.0.1" );
		monitor.update();
		List<String> reconnected = connectionIds();
		// The set of connection ids changed, so the host change opened a new connection.
		assertNotEquals( before, reconnected );

		monitor.release();
		List<String> released = connectionIds();
		// Release closed exactly one connection and opened none.
		assertEquals( reconnected.size() - 1, released.size() );
		assertTrue( reconnected.containsAll( released ) );

		// After release, a poll and a host change leave the open connections unchanged, so host
		// changes are no longer followed.
		monitor.update();
		List<String> polled = connectionIds();
		server.setHost( "localhost" );
		monitor.update();
		assertEquals( polled, connectionIds() );
	}

	/**
	 * The timeout turns a hang while connecting with no host into a failure.
	 */
	@Test( timeout = 20000 )
	public void failureBeforeConnectingIsReported() throws Exception
	{
		ServerItem server = localhost();
		GroovyMonitor monitor = createMonitor( "JVM", server );
		setPort( monitor, port );
		server.setHost( null );
		assertNotEquals( "Connected", testConnection( monitor ) );
	}

	@Test
	public void customClassLoaderServesTheConnection() throws Exception
	{
		final List<String> asked = new ArrayList<String>();
		// Records each resource name asked for, then delegates to the test's class loader.
		ClassLoader loader = new ClassLoader( GroovyJmxModuleTest.class.getClassLoader() )
		{
			@Override
			public Enumeration<URL> getResources( String name ) throws IOException
			{
				asked.add( name );
				return super.getResources( name );
			}
		};
		assertTrue( jmx().listDomains( loader ).contains( "java.lang" ) );
		// Proves that the JMX connector provider lookup went through the given loader.
		assertTrue( asked.toString(), asked.contains( "META-INF/services/javax.management.remote.JMXConnectorProvider" ) );
	}
}
