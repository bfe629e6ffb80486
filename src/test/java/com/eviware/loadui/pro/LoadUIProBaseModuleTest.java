/*
 * Builds the injector the way the example does and checks two things: which module factories are
 * bound and which scripts become descriptors, and how the script directory is chosen. The order is
 * the property first, then the user's home directory, then a fallback under the working directory.
 * Each test changes system properties before creating an injector, and the @After method undoes
 * them so that later tests start clean.
 */
package com.eviware.loadui.pro;

import static org.junit.Assert.assertEquals;

import com.eviware.loadui.impl.testevents.TestEventManagerImpl;
import com.eviware.loadui.pro.api.monitoring.MonitorDescriptor;
import com.eviware.loadui.pro.api.monitoring.MonitorDescriptorRegistry;
import com.eviware.loadui.pro.impl.monitoring.groovy.Module;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.google.inject.name.Names;

import example.MonitoringExample;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoadUIProBaseModuleTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Captured at construction so it can be restored after a test points user.home at a temporary
	 * folder.
	 */
	private final String userHome = System.getProperty( "user.home" );

	@After
	public void restoreProperties()
	{
		// Cleared so that injectors built by other tests fall back to their own directory choice.
		System.clearProperty( LoadUIProBaseModule.MONITORS_SCRIPT_DIR_PROPERTY );
		System.setProperty( "user.home", userHome );
	}

	private static Injector createInjector()
	{
		return Guice.createInjector( new LoadUIProBaseModule(), new MonitoringExample.HostModule(
				new TestEventManagerImpl() ) );
	}

	private static File scriptDir( Injector injector )
	{
		return injector.getInstance( Key.get( File.class, Names.named( "script-monitors" ) ) );
	}

	@Test
	public void startsWithTheMonitorModulesAndRegistersEachScript() throws Exception
	{
		File scripts = folder.newFolder( "scripts" );
		new File( scripts, "Disk.groovy" ).createNewFile();
		// Has no .groovy suffix, so it must not become a descriptor.
		new File( scripts, "notes.txt" ).createNewFile();
		System.setProperty( LoadUIProBaseModule.MONITORS_SCRIPT_DIR_PROPERTY, scripts.getPath() );

		Injector injector = createInjector();

		Set<String> moduleNames = new TreeSet<String>();
		for( Module.Factory factory : injector.getInstance( Key.get( new TypeLiteral<Set<Module.Factory>>()
		{
		} ) ) )
			moduleNames.add( factory.getModuleName() );
		// The TreeSet sorts the names, so the check does not depend on the set's iteration order;
		// jmx is bound alongside the three modules in this source tree.
		assertEquals( "[jdbc, jmx, snmp, typeperf]", moduleNames.toString() );

		Set<String> labels = new TreeSet<String>();
		for( MonitorDescriptor descriptor : injector.getInstance( MonitorDescriptorRegistry.class ).getDescriptors() )
			labels.add( descriptor.getLabel() );
		assertEquals( "[Disk]", labels.toString() );
	}

	@Test
	public void scriptDirectoryIsThePropertyThenTheHomeDirectoryThenTheFallback() throws Exception
	{
		File home = folder.newFolder( "home" );
		System.setProperty( "user.home", home.getPath() );
		File homeScripts = new File( home, "loadui/script-monitors" );
		homeScripts.mkdirs();

		// The property wins even when the directory does not exist; it is used as given, without
		// resolution.
		System.setProperty( LoadUIProBaseModule.MONITORS_SCRIPT_DIR_PROPERTY, "missing/scripts" );
		assertEquals( new File( "missing/scripts" ), scriptDir( createInjector() ) );

		System.clearProperty( LoadUIProBaseModule.MONITORS_SCRIPT_DIR_PROPERTY );
		// With the property cleared, <home>/loadui/script-monitors is chosen because it exists.
		assertEquals( homeScripts, scriptDir( createInjector() ) );

		// The directory is empty, so delete succeeds and the last fallback applies. Both sides are
		// compared as canonical files so that relative paths do not matter.
		homeScripts.delete();
		assertEquals( new File( System.getProperty( "user.dir" ),
				"ready-api-load/loadui-pro-groovy-monitor-pack/src/main/groovy" ).getCanonicalFile(), scriptDir(
				createInjector() ).getCanonicalFile() );
	}
}
