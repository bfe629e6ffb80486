/*
 * Runs once per construction and lists the script directory, registering one descriptor per file
 * whose name ends with ".groovy". Each descriptor takes its label from the file name, and each
 * createMonitor call builds a fresh GroovyMonitor that parses the script again, with a context
 * that returns the given server.
 */
package com.eviware.loadui.pro.impl.monitoring.groovy;

import com.eviware.loadui.pro.api.monitoring.Monitor;
import com.eviware.loadui.pro.api.monitoring.MonitorDescriptor;
import com.eviware.loadui.pro.api.monitoring.MonitorDescriptorRegistry;
import com.eviware.loadui.pro.api.monitoring.ServerItem;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.io.File;

/**
 * Registers a monitor descriptor for each Groovy script in the script-monitors directory.
 */
public class GroovyMonitorProvider
{
	private static final String SCRIPT_SUFFIX = ".groovy";

	@Inject
	public GroovyMonitorProvider( MonitorDescriptorRegistry registry, @Named( "script-monitors" ) File scriptDir,
			final ModuleRegistry moduleRegistry )
	{
		// A missing directory lists as null and gives no descriptors.
		File[] scripts = scriptDir.listFiles( ( dir, name ) -> name.endsWith( SCRIPT_SUFFIX ) );
		// Files such as "notes.txt" are filtered out; the suffix match is case-sensitive.
		if( scripts == null )
			return;

		for( final File script : scripts )
		{
			registry.registerDescriptor( new MonitorDescriptor()
			{
				@Override
				public String getLabel()
				{
					String name = script.getName();
					// Strips the suffix: "Disk.groovy" gives "Disk".
					return name.substring( 0, name.length() - SCRIPT_SUFFIX.length() );
				}

				@Override
				public Monitor createMonitor( final ServerItem server )
				{
					// Each call creates new modules and parses the script anew, so monitors share
					// no state.
					return new GroovyMonitor( script, () -> server, moduleRegistry );
				}
			} );
		}
	}
}
