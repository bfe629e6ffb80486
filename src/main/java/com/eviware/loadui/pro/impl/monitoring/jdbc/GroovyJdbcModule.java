/*
 * Provides the "jdbc" module: each monitor gets a fresh GroovyJdbcModule as the object its script
 * sees under that name.
 */
package com.eviware.loadui.pro.impl.monitoring.jdbc;

import com.eviware.loadui.api.component.GroovyResolver;
import com.eviware.loadui.pro.api.monitoring.Monitor;
import com.eviware.loadui.pro.impl.monitoring.groovy.GroovyMonitor;
import com.eviware.loadui.pro.impl.monitoring.groovy.Module;

/**
 * GroovyJdbc module for the GroovyMonitor, reached by scripts as "jdbc".
 */
public class GroovyJdbcModule
{
	public static class JdbcFactory implements Module.Factory
	{
		@Override
		public String getModuleName()
		{
			return "jdbc";
		}

		@Override
		public Module create( GroovyMonitor monitor, Monitor.Context context )
		{
			return new Module()
			{
				// Created once per Module, so each monitor has its own helper.
				private final GroovyJdbcModule module = new GroovyJdbcModule();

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
