package com.eviware.loadui.pro.impl.monitoring.groovy;

import com.eviware.loadui.pro.api.monitoring.Monitor;
import com.google.inject.Inject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds the injected module factories and creates the modules of a monitor.
 */
public class ModuleRegistry
{
	private final Set<Module.Factory> factories;

	@Inject
	public ModuleRegistry( Set<Module.Factory> factories )
	{
		this.factories = factories;
	}

	/**
	 * Creates one module per factory for the monitor, by module name.
	 */
	public Map<String, Module> createModules( GroovyMonitor monitor, Monitor.Context context )
	{
		Map<String, Module> modules = new LinkedHashMap<String, Module>();
		for( Module.Factory factory : factories )
			modules.put( factory.getModuleName(), factory.create( monitor, context ) );
		return modules;
	}
}
