package com.eviware.loadui.pro.impl.monitoring.groovy;

import com.eviware.loadui.api.component.GroovyResolver;
import com.eviware.loadui.pro.api.monitoring.Monitor;

/**
 * A helper that a GroovyMonitor's script reaches under the module's name.
 */
public interface Module
{
	GroovyResolver getResolver();

	/**
	 * The object bound in the script under the module's name.
	 */
	Object getHelperObject();

	/**
	 * Creates the module of one kind for each monitor.
	 */
	interface Factory
	{
		String getModuleName();

		Module create( GroovyMonitor monitor, Monitor.Context context );
	}
}
