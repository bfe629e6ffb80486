package com.eviware.loadui.pro.impl.monitoring.jmx;

import com.eviware.loadui.api.traits.Releasable;

import groovy.lang.Closure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Base class for performing JMX queries
 */
public class JmxSupportBase implements Releasable
{
	private MBeanServerConnection server;
	private JMXConnector jmxc;
	private final String uri;
	private final String user;
	private final String password;

	public JmxSupportBase( String uri, String user, String password )
	{
		this.uri = uri;
		this.user = user;
		this.password = password;
	}

	/**
	 * Groups requested counters by attribute, splitting at the first '#'. For example,
	 * ["HeapMemoryUsage#used", "HeapMemoryUsage#max", "Uptime"] gives {HeapMemoryUsage=[used,
	 * max], Uptime=[]}. An empty set means every key of a composite value. A plain name does not
	 * clear keys added for the same attribute.
	 */
	private static HashMap<String, HashSet<String>> makeAttributeMap( List<String> attrib )
	{
		HashMap<String, HashSet<String>> attributes = new HashMap<String, HashSet<String>>();
		for( String counter : attrib )
		{
			int subItem = counter.indexOf( '#' );
			if( subItem > -1 )
			{
				String itemName = counter.substring( 0, subItem );
				String subItemName = counter.substring( subItem + 1 );
				if( !attributes.containsKey( itemName ) )
				{
					attributes.put( itemName, new HashSet<String>() );
				}
				attributes.get( itemName ).add( subItemName );
			}
			else
			{
				if( !attributes.containsKey( counter ) )
				{
					attributes.put( counter, new HashSet<String>() );
				}
			}
		}
		return attributes;
	}

	public String getUri()
	{
		return uri;
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	public boolean isConnected()
	{
		// getConnectionId serves as a probe: an IOException means the connection is gone.
		if( server != null && jmxc != null )
		{
			try
			{
				jmxc.getConnectionId();
				return true;
			}
			catch( IOException e )
			{
				return false;
			}
		}
		return false;
	}

	public void connect() throws Exception
	{
		// Closes any earlier connector first, so repeated connect calls do not leave connections
		// open.
		release();

		JMXServiceURL url = new JMXServiceURL( uri );

		final Map<String, String[]> env = new HashMap<String, String[]>();
		// The credentials are passed as a two-element array of user then password, in that order.
		env.put( JMXConnector.CREDENTIALS, new String[] { user, password } );
		jmxc = JMXConnectorFactory.connect( url, env );

		server = jmxc.getMBeanServerConnection();
	}

	/**
	 * Queries the selected mbeans and attribute names for values. Anything
	 * matching exclude is removed from the found mbeans before values are
	 * retrieved for output.
	 * 
	 * @param startNode
	 *           ObjectName query e.g. jboss.jca:service=TxLogger,*
	 * @param counters
	 *           List of attributes and if deep-querying composite values
	 *           attribute name should be given e.g. minimumPoolSize#completedCount;
	 *           a plain attribute name retrieves all keys of a composite value
	 * @param exclude
	 *           Attribute-structured String to exclude from query result e.g.
	 *           "jboss.web:type=DataSource,host=localhost,class=javax.sql.DataSource,path=/jmx-console,name=ExcludeName"
	 *           purpose of this parameter is for excluding results like
	 *           "jboss.jca:service=TxLogger,name=node2_default-ds" from query
	 *           like
	 *           "jboss.jca:service=TxLogger,name=node2_default-ds,instance=*
	 *           ,uniqueId=*" which result in identical ObjectName but hides one
	 *           of the rows e.g. uniqueId=0
	 * @return List of JMX Objects holding everything needed for supported
	 *         output protocols, checking can be made on object.
	 * @throws Exception
	 */
	public ArrayList<JmxObjectHolder> query( String startNode, List<String> counters, String exclude ) throws Exception
	{
		ArrayList<JmxObjectHolder> objects = new ArrayList<JmxObjectHolder>();
		HashMap<String, HashSet<String>> attributes = makeAttributeMap( counters );

		ObjectName mbeanName = new ObjectName( startNode );
		Set mbeans = server.queryNames( mbeanName, null );

		// exclude is used for excluding listings not needed by query - wanted
		// ones could be queried as own groups
		if( exclude != null )
		{
			ObjectName exName = new ObjectName( exclude );
			Set exMbeans = server.queryNames( exName, null );
			mbeans.removeAll( exMbeans );
		}

		// For each MBean found on the server
		for( Object name : mbeans )
		{
			ObjectName mbeanObjectName = (ObjectName) name;
			JmxObjectHolder thisObject = new JmxObjectHolder( mbeanObjectName.toString() );

			MBeanInfo info = server.getMBeanInfo( mbeanObjectName );
			MBeanAttributeInfo[] attributeInfos = info.getAttributes();
			// Only attributes both declared by the MBean and requested are read. Requested names
			// the MBean does not declare are absent from the holder.
			for( int i = 0; i < attributeInfos.length; i++ )
			{
				String counterName = attributeInfos[i].getName();
				if( attributes.containsKey( counterName ) )
				{
					try
					{
						Object value = server.getAttribute( mbeanObjectName, counterName );
						if( value instanceof CompositeDataSupport )
						{
							Set<String> keys = attributes.get( counterName );
							if( keys.isEmpty() )
							{
								// Fills the map's set in place. Later MBeans in the same call
								// reuse the keys found on the first composite, and any of those
								// keys they lack are recorded as COMPOSITE_OBJECT_CHILD_NOT_EXIST.
								keys.addAll( ( (CompositeDataSupport) value ).getCompositeType().keySet() );
							}
							for( String key : keys )
							{
								if( ( (CompositeDataSupport) value ).containsKey( key ) )
								{
									thisObject.addAttribute( counterName + "#" + key,
											( (CompositeDataSupport) value ).get( key ) );
								}
								else
								{
									thisObject.addAttribute( counterName + "#" + key,
											JmxAttributeValueError.COMPOSITE_OBJECT_CHILD_NOT_EXIST );
								}
							}
						}
						else
						{
							thisObject.addAttribute( counterName, value );
						}
					}
					catch( Exception e )
					{
						// Any failure while reading is stored under the plain attribute name, even
						// when sub-keys were requested.
						thisObject.addAttribute( counterName, JmxAttributeValueError.ATTRIBUTE_NOT_SUPPORTED );
					}
				}
			}
			// Every MBean that matches produces a holder, even one with no attributes.
			objects.add( thisObject );
		}
		return objects;
	}

	// Returns all existing attributes and their values
	public ArrayList<JmxObjectHolder> list( String startNode, String excludeWhat ) throws Exception
	{
		ArrayList<JmxObjectHolder> objects = new ArrayList<JmxObjectHolder>();

		ObjectName mbeanName = new ObjectName( startNode );
		Set mbeans = server.queryNames( mbeanName, null );

		// exclude is used for excluding listings not needed by query - wanted
		// ones could be queried as own groups
		if( excludeWhat != null )
		{
			ObjectName exName = new ObjectName( excludeWhat );
			Set exMbeans = server.queryNames( exName, null );
			mbeans.removeAll( exMbeans );
		}

		// For each MBean found on the server
		for( Object name : mbeans )
		{
			ObjectName mbeanObjectName = (ObjectName) name;

			JmxObjectHolder thisObject = new JmxObjectHolder( mbeanObjectName.toString() );

			MBeanInfo info = server.getMBeanInfo( mbeanObjectName );
			MBeanAttributeInfo[] attributeInfos = info.getAttributes();

			for( int i = 0; i < attributeInfos.length; i++ )
			{
				String counterName = attributeInfos[i].getName();
				try
				{
					Object val = server.getAttribute( mbeanObjectName, counterName );
					if( val instanceof CompositeDataSupport )
					{
						for( String key : ( (CompositeDataSupport) val ).getCompositeType().keySet() )
						{
							thisObject.addAttribute( counterName + "#" + key, ( (CompositeDataSupport) val ).get( key ) );
						}
					}
					else
					{
						thisObject.addAttribute( counterName, val );
					}
				}
				catch( Exception e )
				{
					thisObject.addAttribute( counterName, JmxAttributeValueError.ATTRIBUTE_NOT_SUPPORTED );
				}
			}
			objects.add( thisObject );
		}
		return objects;
	}

	public ArrayList<String> listObjectNames( String startNode, String excludeWhat ) throws Exception
	{
		return listObjectNames( startNode, excludeWhat, null );
	}

	public ArrayList<String> listObjectNames( String startNode, String excludeWhat, Closure includeObjectCondition )
			throws Exception
	{
		ObjectName mbeanName = new ObjectName( startNode );
		Set mbeans = server.queryNames( mbeanName, null );

		// exclude is used for excluding listings not needed by query - wanted
		// ones could be queried as own groups
		if( excludeWhat != null )
		{
			ObjectName exName = new ObjectName( excludeWhat );
			Set exMbeans = server.queryNames( exName, null );
			mbeans.removeAll( exMbeans );
		}

		// Filter out unwanted objects, needs closure as param
		if( includeObjectCondition != null )
		{
			Set condMbeans = new HashSet();
			for( Object name : mbeans )
			{
				// The closure receives the ObjectName and must return a Boolean. A null result
				// fails when unboxed for the comparison.
				if( (Boolean) includeObjectCondition.call( name ) == true )
					condMbeans.add( name );
			}
			mbeans = condMbeans;
		}

		ArrayList<String> objects = new ArrayList<String>();

		for( Object name : mbeans )
		{
			ObjectName mbeanObjectName = (ObjectName) name;
			objects.add( mbeanObjectName.toString() );
		}

		return objects;
	}

	public ArrayList<String> listDomains() throws Exception
	{
		ArrayList<String> domains = new ArrayList<String>();

		ObjectName mbeanName = new ObjectName( "*:*" );
		server.queryNames( mbeanName, null );

		String[] dom = server.getDomains();
		for( int i = 0; i < dom.length; i++ )
		{
			domains.add( dom[i] );
		}
		return domains;
	}

	public void release()
	{
		// Nulled first so isConnected returns false even when close throws.
		server = null;
		if( jmxc != null )
		{
			try
			{
				jmxc.close();
			}
			catch( IOException ignore )
			{
			}
		}
	}
}
