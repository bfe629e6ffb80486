package com.eviware.loadui.pro.impl.monitoring.jmx;

import com.eviware.loadui.api.component.GroovyResolver;
import com.eviware.loadui.api.events.PropertyEvent;
import com.eviware.loadui.api.events.WeakEventHandler;
import com.eviware.loadui.api.property.Property;
import com.eviware.loadui.api.traits.Releasable;
import com.eviware.loadui.impl.layout.ActionLayoutComponentImpl;
import com.eviware.loadui.impl.layout.PropertyLayoutComponentImpl;
import com.eviware.loadui.impl.layout.SettingsLayoutContainerImpl;
import com.eviware.loadui.pro.api.monitoring.Monitor;
import com.eviware.loadui.pro.api.monitoring.ServerItem;
import com.eviware.loadui.pro.impl.monitoring.groovy.GroovyMonitor;
import com.eviware.loadui.pro.impl.monitoring.groovy.Module;
import com.google.common.collect.ImmutableMap;

import groovy.lang.Closure;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

/**
 * GroovyJmx module for the GroovyMonitor. Implements all the methods needed to
 * run and configure the JMX plugin.
 */
public class GroovyJmxModule implements Releasable
{

	private final GroovyMonitor monitor;
	private final Monitor.Context context;
	private final PropertyEventListener propertyEventListener;
	private final Property<String> jmxUriPattern;
	private final Property<Integer> jmxPort;
	private final Property<String> jmxUsr;
	private final Property<String> jmxPwd;

	private JmxSupportBase support;

	/**
	 * Marks the connection stale without reconnecting. The next query rebuilds it in
	 * ConnectionThread.run, so property edits take effect lazily.
	 */
	private class PropertyEventListener implements WeakEventHandler<PropertyEvent>
	{

		@Override
		public void handleEvent( PropertyEvent event )
		{
			if( PropertyEvent.Event.VALUE == event.getEvent() )
			{
				// Any value change on the monitor counts, including port, user, password and URI
				// pattern. On the server only the host property matters, because compileUri reads
				// the host from there.
				if( event.getSource() == monitor || ServerItem.HOST_PROPERTY.equals( event.getProperty().getKey() ) )
				{
					shouldUpdateConnection = true;
				}
			}
		}
	}

	/**
	 * Read and cleared only in ConnectionThread.run. Starts false because the first query connects
	 * anyway while support is null.
	 */
	private boolean shouldUpdateConnection = false;
	/**
	 * Returned by the Test Connection status until the action has run once. After that it holds
	 * the result of the last test.
	 */
	private String connectionStatus = "Untested...";

	/**
	 * Constructs a GroovyJmx-module for a specified Monitor and belonging
	 * context. The method sets up all initial properties and builds the
	 * settings panel.
	 * 
	 * @param monitor
	 * @param context
	 */
	public GroovyJmxModule( GroovyMonitor monitor, Monitor.Context context )
	{
		this.monitor = monitor;
		this.context = context;
		// Only the property handles are kept here. Their current values are read each time a
		// connection is built.
		this.jmxUriPattern = monitor.createProperty( "_jmxUriPattern", String.class, "" );
		this.jmxPort = monitor.createProperty( "jmxPort", Integer.class, "" );
		this.jmxUsr = monitor.createProperty( "jmxUsr", String.class, "" );
		this.jmxPwd = monitor.createProperty( "_jmxPwd", String.class, "" );

		propertyEventListener = new PropertyEventListener();
		// Registered on both the monitor and its server; release must remove it from both.
		monitor.addEventListener( PropertyEvent.class, propertyEventListener );
		context.getServer().addEventListener( PropertyEvent.class, propertyEventListener );

		buildSettingsPanel();
	}

	/**
	 * Creates the settings-panel for the JMX-module with the connection
	 * settings and a connection test action.
	 */
	private void buildSettingsPanel()
	{
		SettingsLayoutContainerImpl connectionTab = new SettingsLayoutContainerImpl( "Connection", "", "", "align top", "" );

		connectionTab.add( new PropertyLayoutComponentImpl( ImmutableMap.builder().put( "property", jmxPort )
				.put( "label", "Port" ).build() ) );
		connectionTab.add( new PropertyLayoutComponentImpl( ImmutableMap.builder().put( "property", jmxUsr )
				.put( "label", "User" ).build() ) );
		connectionTab.add( new PropertyLayoutComponentImpl( ImmutableMap.builder().put( "property", jmxPwd )
				.put( "label", "Password" ).put( "widget", "password" ).build() ) );
		connectionTab.add( new ActionLayoutComponentImpl( ImmutableMap.builder().put( "label", "Test Connection" )
				.put( "async", false ).put( "action", new Runnable()
				{
					@Override
					public void run()
					{
						connectionStatus = monitor.testConnection();
					}
				} ).put( "status", new Callable<String>()
				{
					@Override
					public String call() throws Exception
					{
						return connectionStatus;
					}
				} ).build() ) );
		monitor.addSettingsTab( connectionTab );
	}

	@Override
	public synchronized void release()
	{
		monitor.removeEventListener( PropertyEvent.class, propertyEventListener );
		context.getServer().removeEventListener( PropertyEvent.class, propertyEventListener );
		if( support != null )
			support.release();
	}

	private String compileUri()
	{
		String host = context.getServer().getHost();
		Integer port = this.jmxPort.getValue();
		return this.jmxUriPattern.getValue().replaceAll( "<host>", host ).replaceAll( "<port>",
				String.valueOf( port ) );
	}

	/**
	 * Method that initializes or updates the JMX-support class.
	 * 
	 * @throws Exception
	 */
	private synchronized void updateJmxSupport( ClassLoader loader ) throws Exception
	{
		// A new thread is needed on every call because a Thread can be started only once. The
		// caller blocks in startAndAwait until the attempt finishes.
		ConnectionThread connThread = new ConnectionThread( loader );
		connThread.startAndAwait();

		if( connThread.isException() )
		{
			throw connThread.getException();
		}
	}

	/**
	 * Query the server with a given string to get results, without taking a
	 * customClassLoader
	 * 
	 * @param query
	 *           Attribute-structured String to query on e.g.
	 *           "jboss.web:type=DataSource,host=localhost,class=javax.sql.DataSource,path=/jmx-console,name=*"
	 * @return List<JmxObjectHolder>
	 * @throws Exception
	 */
	public List<JmxObjectHolder> query( String query, List<String> counters ) throws Exception
	{
		return query( query, counters, null );
	}

	/**
	 * Query the server with a given string to get results
	 * 
	 * @param query
	 *           Attribute-structured String to query on e.g.
	 *           "jboss.web:type=DataSource,host=localhost,class=javax.sql.DataSource,path=/jmx-console,name=*"
	 * @param exclude
	 *           Attribute-structured String to exclude from query result e.g.
	 *           "jboss.web:type=DataSource,host=localhost,class=javax.sql.DataSource,path=/jmx-console,name=ExcludeName"
	 *           purpose of this parameter is for excluding results like
	 *           "jboss.jca:service=TxLogger,name=node2_default-ds" from query
	 *           like
	 *           "jboss.jca:service=TxLogger,name=node2_default-ds,instance=*
	 *           ,uniqueId=*" which result in identical ObjectName but hides one
	 *           of the rows e.g. uniqueId=0
	 * @return List<JmxObjectHolder>
	 * @throws Exception
	 */
	public synchronized List<JmxObjectHolder> query( String query, List<String> counters, String exclude ) throws Exception
	{
		// A null loader makes ConnectionThread use the jars in "ext" or this class's loader.
		updateJmxSupport( null );
		return support.query( query, counters, exclude );
	}

	/**
	 * Query the server with a given string to get results, allows a custom
	 * classloader to be provided
	 * 
	 * @param query
	 *           Attribute-structured String to query on e.g.
	 *           "jboss.web:type=DataSource,host=localhost,class=javax.sql.DataSource,path=/jmx-console,name=*"
	 * @param exclude
	 *           Attribute-structured String to exclude from query result e.g.
	 *           "jboss.web:type=DataSource,host=localhost,class=javax.sql.DataSource,path=/jmx-console,name=ExcludeName"
	 *           purpose of this parameter is for excluding results like
	 *           "jboss.jca:service=TxLogger,name=node2_default-ds" from query
	 *           like
	 *           "jboss.jca:service=TxLogger,name=node2_default-ds,instance=*
	 *           ,uniqueId=*" which result in identical ObjectName but hides one
	 *           of the rows e.g. uniqueId=0
	 * @param customClassLoader
	 * @return List<JmxObjectHolder>
	 * @throws Exception
	 */

	public synchronized List<JmxObjectHolder> query( String query, List<String> counters, String exclude, ClassLoader customClassLoader )
			throws Exception
	{
		updateJmxSupport( customClassLoader );
		return support.query( query, counters, exclude );
	}

	/**
	 * Query the server and retrieve a List of all available ObjectNames
	 * 
	 * @param query
	 * @return
	 * @throws Exception
	 */
	public List<String> listObjectNames( String query ) throws Exception
	{
		return listObjectNames( query, null );
	}

	/**
	 * Query the server and retrieve a List of all available ObjectNames, with a
	 * custom class loader.
	 * 
	 * @param query
	 * @param exclude
	 * @param customClassLoader
	 * @return
	 * @throws Exception
	 */
	public synchronized List<String> listObjectNames( String query, String exclude, ClassLoader customClassLoader ) throws Exception
	{
		updateJmxSupport( customClassLoader );
		return support.listObjectNames( query, exclude );
	}

	/**
	 * Query the server and retrieve a List of all available ObjectNames with
	 * adaptive class loading
	 * 
	 * @param query
	 * @param exclude
	 * @return
	 * @throws Exception
	 */
	public synchronized List<String> listObjectNames( String query, String exclude ) throws Exception
	{
		updateJmxSupport( null );
		return support.listObjectNames( query, exclude );
	}

	/**
	 * Query the server and retrieve a List of all available ObjectNames with
	 * adaptive class loading
	 * 
	 * @param query
	 * @param exclude
	 * @param includeObjectCondition
	 *           A closure that takes {currentObjectName} Can be used to filter
	 *           out unwanted ObjectNames
	 * @return
	 * @throws Exception
	 */
	public synchronized List<String> listObjectNames( String query, String exclude, Closure includeObjectCondition ) throws Exception
	{
		updateJmxSupport( null );
		return support.listObjectNames( query, exclude, includeObjectCondition );
	}

	/**
	 * Retrieve a list of domain names, with custom class loader
	 * 
	 * @param loader
	 * @return
	 * @throws Exception
	 */
	public synchronized List<String> listDomains( ClassLoader loader ) throws Exception
	{
		updateJmxSupport( loader );
		return support.listDomains();
	}

	/**
	 * Retrieve a list of domain names
	 * 
	 * @return
	 * @throws Exception
	 */
	public synchronized List<String> listDomains() throws Exception
	{
		updateJmxSupport( null );
		return support.listDomains();
	}

	/**
	 * All public group overloads delegate here.
	 */
	private JmxCounterGroup group( String name, String domain, String query, String pattern, String exclude,
			Closure includeObjectCondition )
	{
		return new JmxCounterGroup( name, domain, query, pattern, exclude, includeObjectCondition );
	}

	/**
	 * Groovy API method that allows creation of a JmxCounterGroup from a script
	 * 
	 * @param name
	 *           name of handler
	 * @param domain
	 *           domain that is being queried
	 * @param query
	 *           The general query attribute-structured String e.g. class=<>,
	 *           path=<>, type=<>
	 * @param pattern
	 *           The general name pattern to match e.g. name=*
	 * @param exclude
	 *           Exclude can be used in cases where getMBean only lists the
	 *           first counter from the list e.g:
	 *           "jboss.jca:service=TxLogger,name=jms_ha#dfl_jmssxa,instance=*,uniqueId=*"
	 *           results in a single ObjectName, value not defined at uniqueId
	 *           would result in no output. Adding the exclude
	 *           "jboss.jca:name=jms_ha2#dfl_jmssxa,service=TxLogger" and making
	 *           sure the query doesn't return the exclude pattern results in
	 *           all Objects being listed, as names are identical but has child
	 *           objects of different values.
	 */
	public JmxCounterGroup group( String name, String domain, String query, String pattern, String exclude )
	{
		return group( name, domain, query, pattern, exclude, null );
	}

	public JmxCounterGroup group( String name, String domain, String query, String pattern,
			Closure includeObjectCondition )
	{
		return group( name, domain, query, pattern, null, includeObjectCondition );
	}

	public JmxCounterGroup group( String name, String domain, String query, String pattern )
	{
		return group( name, domain, query, pattern, null, null );
	}

	/**
	 * Each create call builds a separate GroovyJmxModule with its own listeners and connection.
	 * Scripts reach it only through getHelperObject, since there is no resolver.
	 */
	public static class JmxFactory implements Module.Factory
	{

		@Override
		public String getModuleName()
		{
			return "jmx";
		}

		@Override
		public Module create( final GroovyMonitor monitor, final Monitor.Context context )
		{
			return new Module()
			{
				private final GroovyJmxModule module = new GroovyJmxModule( monitor, context );

				@Override
				public GroovyResolver getResolver()
				{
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

	/**
	 * Handles individual JMX connections to allow each entity to have its own
	 * class loading.
	 */
	public class ConnectionThread extends Thread
	{
		private CountDownLatch latch;
		private Exception exception = null;
		private ClassLoader loader = null;

		public ConnectionThread( ClassLoader loader )
		{
			this.loader = loader;
		}

		private void init()
		{
			latch = new CountDownLatch( 1 );
			exception = null;
		}

		@Override
		public void run()
		{
			// Set classloaders to provide for possible servers that require
			// extra jar files to communicate with
			// over JMX. Jars are located in folder ext
			if( loader == null )
			{
				File dir = new File( "ext" );
				List<URL> jarlist = new ArrayList<URL>();
				if( dir.isDirectory() && dir.exists() )
				{
					for( File f : dir.listFiles() )
					{
						try
						{
							if( f.exists() && f.getName().toLowerCase().endsWith( ".jar" ) )
								jarlist.add( f.toURI().toURL() );
						}
						catch( MalformedURLException e )
						{
						}
					}
				}
				// A URLClassLoader built from an array alone uses the system class loader as its
				// parent.
				if( jarlist.size() > 0 )
				{
					URL[] jars = jarlist.toArray( new URL[jarlist.size()] );
					this.setContextClassLoader( new URLClassLoader( jars ) );
				}
				else
				{
					this.setContextClassLoader( GroovyJmxModule.class.getClassLoader() );
				}
			}
			else
			{
				this.setContextClassLoader( loader );
			}

			try
			{
				// Reconnects when there has never been a connection, when a watched property changed,
				// or when the current connector no longer answers.
				if( support == null || shouldUpdateConnection || !support.isConnected() )
				{
					final String uri = compileUri();
					final String user = jmxUsr.getValue();
					final String password = jmxPwd.getValue();

					// Cleared only after the URI and credentials are read. A property change that
					// arrives during the connect sets it again and forces another reconnect.
					shouldUpdateConnection = false;
					if( support != null )
						support.release();
					// Support is replaced even if connect fails. The unconnected instance then makes
					// isConnected false, so the next call tries again.
					support = new JmxSupportBase( uri, user, password );
					try
					{
						support.connect();
					}
					catch( Exception e )
					{
						exception = e;
					}

				}
			}
			catch( Exception e )
			{
				exception = e;
			}
			finally
			{
				// Counted down on every path, also when building the URI or the support fails. The
				// caller reads exception after await returns.
				latch.countDown();
			}
		}

		public boolean isException()
		{
			if( this.exception != null )
			{
				return true;
			}
			else
			{
				return false;
			}
		}

		public Exception getException()
		{
			return this.exception;
		}

		public void startAndAwait()
		{
			// The latch must exist before start, because run counts it down.
			init();
			start();
			try
			{
				latch.await();
			}
			catch( InterruptedException e )
			{
				// Reported through exception, so the caller uses no half-built support.
				Thread.currentThread().interrupt();
				exception = e;
			}
		}
	}
}
