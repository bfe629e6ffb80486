package com.eviware.loadui.pro.impl.monitoring.groovy;

import com.eviware.loadui.api.property.Property;
import com.eviware.loadui.api.traits.Releasable;
import com.eviware.loadui.impl.events.EventSupport;
import com.eviware.loadui.impl.layout.SettingsLayoutContainerImpl;
import com.eviware.loadui.impl.property.PropertyImpl;
import com.eviware.loadui.pro.api.monitoring.Monitor;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A monitor whose polls run a Groovy script. The script sees each module's helper object under
 * the module's name and each property under its key.
 */
public class GroovyMonitor extends EventSupport implements Monitor
{
	private final List<Property<?>> properties = new ArrayList<Property<?>>();
	private final List<SettingsLayoutContainerImpl> settingsTabs = new ArrayList<SettingsLayoutContainerImpl>();
	private final Map<String, Module> modules;
	private final Script script;

	public GroovyMonitor( File scriptFile, Monitor.Context context, ModuleRegistry moduleRegistry )
	{
		// The modules create their properties and settings tabs on this monitor.
		modules = moduleRegistry.createModules( this, context );

		Binding binding = new Binding();
		for( Map.Entry<String, Module> module : modules.entrySet() )
			binding.setVariable( module.getKey(), module.getValue().getHelperObject() );
		for( Property<?> property : properties )
			binding.setVariable( property.getKey(), property );
		try
		{
			script = new GroovyShell( binding ).parse( scriptFile );
		}
		catch( IOException e )
		{
			throw new UncheckedIOException( e );
		}
	}

	public <T> Property<T> createProperty( String key, Class<T> type, Object initialValue )
	{
		Property<T> property = new PropertyImpl<T>( this, key, type, initialValue );
		properties.add( property );
		return property;
	}

	public void addSettingsTab( SettingsLayoutContainerImpl tab )
	{
		settingsTabs.add( tab );
	}

	@Override
	public List<SettingsLayoutContainerImpl> getSettingsTabs()
	{
		return settingsTabs;
	}

	/**
	 * Runs the script and returns its result.
	 */
	@Override
	public Object update() throws Exception
	{
		return script.run();
	}

	/**
	 * Polls once and returns "Connected", or the failure's message.
	 */
	public String testConnection()
	{
		try
		{
			update();
			return "Connected";
		}
		catch( Exception e )
		{
			return e.getMessage();
		}
	}

	@Override
	public void release()
	{
		for( Module module : modules.values() )
		{
			if( module.getHelperObject() instanceof Releasable )
				( (Releasable) module.getHelperObject() ).release();
		}
	}
}
