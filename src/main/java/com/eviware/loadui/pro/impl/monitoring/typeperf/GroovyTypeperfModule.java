/*
 * Provides the "typeperf" module: each monitor gets a fresh GroovyTypeperfModule as the object its
 * script sees under that name.
 */
package com.eviware.loadui.pro.impl.monitoring.typeperf;

import com.eviware.loadui.api.component.GroovyResolver;
import com.eviware.loadui.pro.api.monitoring.Monitor;
import com.eviware.loadui.pro.impl.monitoring.groovy.GroovyMonitor;
import com.eviware.loadui.pro.impl.monitoring.groovy.Module;

/**
 * GroovyTypeperf module for the GroovyMonitor, reached by scripts as "typeperf".
 */
public class GroovyTypeperfModule
{
	public static class TypeperfFactory implements Module.Factory
	{
		@Override
		public String getModuleName()
		{
			return "typeperf";
		}

		@Override
		public Module create( GroovyMonitor monitor, Monitor.Context context )
		{
			return new Module()
			{
				// Created once per Module, so each monitor has its own helper.
				private final GroovyTypeperfModule module = new GroovyTypeperfModule();

				@Override
				public GroovyResolver getResolver()
				{
					// No resolver is offered for this module.
					return null;
				}

				@Override
				public Object getHelperObject()
				{
					return module;
				}
			};
		}
	}
}
