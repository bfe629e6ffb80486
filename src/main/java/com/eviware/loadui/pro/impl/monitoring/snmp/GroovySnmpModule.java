/*
 * Provides the "snmp" module: each monitor gets a fresh GroovySnmpModule as the object its script
 * sees under that name.
 */
package com.eviware.loadui.pro.impl.monitoring.snmp;

import com.eviware.loadui.api.component.GroovyResolver;
import com.eviware.loadui.pro.api.monitoring.Monitor;
import com.eviware.loadui.pro.impl.monitoring.groovy.GroovyMonitor;
import com.eviware.loadui.pro.impl.monitoring.groovy.Module;

/**
 * GroovySnmp module for the GroovyMonitor, reached by scripts as "snmp".
 */
public class GroovySnmpModule
{
	public static class SnmpFactory implements Module.Factory
	{
		@Override
		public String getModuleName()
		{
			return "snmp";
		}

		@Override
		public Module create( GroovyMonitor monitor, Monitor.Context context )
		{
			return new Module()
			{
				// Created once per Module, so each monitor has its own helper.
				private final GroovySnmpModule module = new GroovySnmpModule();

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
