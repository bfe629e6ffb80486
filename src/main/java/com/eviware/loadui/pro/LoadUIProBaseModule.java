/*
 * Guice module that wires the pro monitoring and licensing services. It binds the monitor
 * descriptor registry, the Groovy monitor provider and the module registry as eager singletons,
 * and supplies the script-monitor directory as a named File. It also adds four monitor module
 * factories and a server addon factory to Guice set bindings. getMonitorsScriptDir runs once while
 * configure builds the bindings, so the directory stays fixed for the injector's lifetime.
 */
package com.eviware.loadui.pro;

import com.eviware.loadui.api.addon.Addon;
import com.eviware.loadui.api.limitation.LimitatorProvider;
import com.eviware.loadui.api.model.AgentFactory;
import com.eviware.loadui.pro.api.monitoring.MonitorDescriptorRegistry;
import com.eviware.loadui.pro.impl.limitation.LimitatorProviderImpl;
import com.eviware.loadui.pro.impl.model.ProAgentFactory;
import com.eviware.loadui.pro.impl.monitoring.MonitorDescriptorRegistryImpl;
import com.eviware.loadui.pro.impl.monitoring.ServerAddonImpl;
import com.eviware.loadui.pro.impl.monitoring.groovy.GroovyMonitorProvider;
import com.eviware.loadui.pro.impl.monitoring.groovy.Module;
import com.eviware.loadui.pro.impl.monitoring.groovy.ModuleRegistry;
import com.eviware.loadui.pro.impl.monitoring.jdbc.GroovyJdbcModule;
import com.eviware.loadui.pro.impl.monitoring.jmx.GroovyJmxModule;
import com.eviware.loadui.pro.impl.monitoring.snmp.GroovySnmpModule;
import com.eviware.loadui.pro.impl.monitoring.typeperf.GroovyTypeperfModule;
import com.eviware.loadui.util.files.PathWatcher;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;
import com.google.inject.name.Names;
import com.smartbear.ready.core.ReadyApiPaths;

import java.io.File;

public class LoadUIProBaseModule extends AbstractModule
{
	/**
	 * System property that, when set, overrides every other way of locating the monitor script
	 * directory.
	 */
	public static final String MONITORS_SCRIPT_DIR_PROPERTY = "loadui.monitors.scripts";

	@Override
	protected void configure()
	{
		// Eager singletons are built when the injector is created rather than on first request.
		bind( MonitorDescriptorRegistry.class ).to( MonitorDescriptorRegistryImpl.class ).asEagerSingleton();
		bind( File.class ).annotatedWith( Names.named( "script-monitors" ) ).toInstance( getMonitorsScriptDir() );
		bind( GroovyMonitorProvider.class ).asEagerSingleton();
		// A single PathWatcher instance is shared by every injection point.
		bind( PathWatcher.class ).toInstance( PathWatcher.singleThreadedPathWatcher() );
		// Unscoped, so Guice creates a new LimitatorProviderImpl for each injection.
		bind( LimitatorProvider.class ).to( LimitatorProviderImpl.class );
		bind( ModuleRegistry.class ).asEagerSingleton();

		// Set binding: anything injecting Set<Module.Factory> receives all four factories below,
		// and other Guice modules may contribute to the same set.
		Multibinder<Module.Factory> monitorFactories = Multibinder.newSetBinder( binder(), Module.Factory.class );
		monitorFactories.addBinding().to( GroovyJmxModule.JmxFactory.class );
		monitorFactories.addBinding().to( GroovySnmpModule.SnmpFactory.class );
		monitorFactories.addBinding().to( GroovyTypeperfModule.TypeperfFactory.class );
		monitorFactories.addBinding().to( GroovyJdbcModule.JdbcFactory.class );

		bind( AgentFactory.class ).to( ProAgentFactory.class );

		Multibinder<Addon.Factory> factories = Multibinder.newSetBinder( binder(), Addon.Factory.class );
		factories.addBinding().to( ServerAddonImpl.Factory.class );

	}

	private File getMonitorsScriptDir()
	{
		// Example: -Dloadui.monitors.scripts=/opt/monitors returns /opt/monitors without checking
		// that the directory exists.
		String monitorsScripts = System.getProperty( MONITORS_SCRIPT_DIR_PROPERTY );
		if( monitorsScripts != null )
			return new File( monitorsScripts );

		File dir = ReadyApiPaths.relativeToReadyApiHomeDir("loadui", "script-monitors").toFile();
		// The home-dir location wins whenever it exists; the checkout fallback is used only
		// otherwise.
		if( !dir.exists() )
		{
			// Fall back to the monitor pack sources next to the ready-api-load checkout
			File checkoutParent = new File( "." ).getAbsoluteFile();
			// Climb until the path no longer contains "ready-api-load", e.g.
			// /work/ready-api-load/app ends at /work. If no such ancestor exists, checkoutParent
			// becomes null.
			while( checkoutParent != null && checkoutParent.getAbsolutePath().contains( "ready-api-load" ) )
				checkoutParent = checkoutParent.getParentFile();

			// When checkoutParent is null, File treats the string as a path relative to the
			// working directory; the returned path is not checked for existence.
			return new File( checkoutParent, "ready-api-load/loadui-pro-groovy-monitor-pack/src/main/groovy" );
		}

		return dir;
	}

}
