package com.eviware.loadui.pro.impl.monitoring.jmx;

import groovy.lang.Closure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * JmxCounterGroup is used for defining the JMX mbeans to query, as well as
 * handle individual counterset data.
 * 
 */
public class JmxCounterGroup
{

	private String groupName;
	private String domain;
	private String pattern;
	private String query;
	private List<JmxCounter> counters = new ArrayList<JmxCounter>();
	private String excludeQuery;
	private Closure includeObjectCondition;

	/**
	 * Constructor for JMX query configuration
	 * 
	 * @param groupName
	 *           Group name that shows up in queries
	 * @param domain
	 *           The domain of the query e.g. jboss.jca
	 * @param query
	 *           The general query after the domain e.g. type=<>,name=<>
	 * @param pattern
	 *           Name that is matched against under the query, usually a star
	 *           to match everything
	 * @param excludeQuery
	 *           Exclude can be used in cases where getMBean only lists the
	 *           first counter from the list e.g:
	 *           "jboss.jca:service=TxLogger,name=jms_ha#dfl_jmssxa,instance=*,uniqueId=*"
	 *           results in a single ObjectName, value not defined at uniqueId
	 *           would result in no output. Adding the exclude
	 *           "jboss.jca:name=jms_ha2#dfl_jmssxa,service=TxLogger" and making
	 *           sure the query doesn't return the exclude pattern results in
	 *           all Objects being listed, as names are identical but has child
	 *           objects of different values.
	 * @param includeObjectCondition
	 */
	public JmxCounterGroup( String groupName, String domain, String query, String pattern, String excludeQuery,
			Closure includeObjectCondition )
	{
		this.groupName = groupName;
		this.domain = domain;
		this.query = query;
		this.pattern = pattern;
		this.excludeQuery = excludeQuery;
		this.includeObjectCondition = includeObjectCondition;
	}

	// Beautifies the attribute names if no clear names are given.
	private static String prettifyName( String name )
	{
		name = name.replaceAll( "(\\p{Ll})(\\p{Lu})", "$1 $2" );
		// Replace "#x" with " X"
		Matcher matcher = Pattern.compile( "#(\\p{L})" ).matcher( name );
		StringBuffer sb = new StringBuffer();
		while( matcher.find() )
			matcher.appendReplacement( sb, " " + matcher.group( 1 ).toUpperCase() );
		matcher.appendTail( sb );
		name = sb.toString();
		name = name.substring( 0, 1 ).toUpperCase() + name.substring( 1 );
		return name;
	}

	/**
	 * Syntax method for retrieving an instance of a JmxCounterGroup
	 * 
	 * @param name
	 * @param domain
	 * @param query
	 * @param pattern
	 * @return
	 */
	public static JmxCounterGroup getInstance( String name, String domain, String query, String pattern )
	{
		return new JmxCounterGroup( name, domain, query, pattern, null, null );
	}

	/**
	 * Add a counter with all four initializing values defined
	 * 
	 * @param name
	 *           the attribute name, composite values can be addressed as
	 *           Attribute#key
	 * @param label
	 *           Displayed attribute label in any output
	 * @param scaleFactor
	 *           Scaling factor for value
	 * @param type
	 *           Number type of the value
	 * @return
	 */
	public JmxCounterGroup counter( String name, String label, Double scaleFactor, Class<? extends Number> type )
	{
		counters.add( new JmxCounter( name, label, scaleFactor, type ) );
		return this;
	}

	public JmxCounterGroup counter( String name, Class<? extends Number> type )
	{
		counters.add( new JmxCounter( name, prettifyName( name ), 1.0, type ) );
		return this;
	}

	public JmxCounterGroup counter( String name, String label, Class<? extends Number> type )
	{
		counters.add( new JmxCounter( name, label, 1.0, type ) );
		return this;
	}

	public JmxCounterGroup counter( String name, Double scaleFactor, Class<? extends Number> type )
	{
		counters.add( new JmxCounter( name, prettifyName( name ), scaleFactor, type ) );
		return this;
	}

	/**
	 * Counters keep insertion order. The closure receives this group and can read named counters
	 * through value(name).
	 */
	public JmxCounterGroup calculated( String label, Closure<Object> closure, Class<? extends Number> type )
	{
		counters.add( new JmxCounter( label, closure, this, type ) );
		return this;
	}

	/**
	 * Overloads without a type use Long.class, those without a label derive one with prettifyName,
	 * and those without a scale factor use 1.0.
	 */
	public JmxCounterGroup counter( String name, String label, Double scaleFactor )
	{
		counters.add( new JmxCounter( name, label, scaleFactor, Long.class ) );
		return this;
	}

	public JmxCounterGroup counter( String name )
	{
		counters.add( new JmxCounter( name, prettifyName( name ), 1.0, Long.class ) );
		return this;
	}

	public JmxCounterGroup counter( String name, String label )
	{
		counters.add( new JmxCounter( name, label, 1.0, Long.class ) );
		return this;
	}

	public JmxCounterGroup counter( String name, Double scaleFactor )
	{
		counters.add( new JmxCounter( name, prettifyName( name ), scaleFactor, Long.class ) );
		return this;
	}

	public JmxCounterGroup calculated( String label, Closure<Object> closure )
	{
		counters.add( new JmxCounter( label, closure, this, Long.class ) );
		return this;
	}

	/**
	 * Returns the value of the first counter with this name, so a later duplicate name is never
	 * reached. Returns null when no counter matches.
	 */
	public Object value( String name )
	{
		for( JmxCounter ct : counters )
		{
			// calculated counters have no name
			if( ct.getName() != null && ct.getName().equals( name ) )
			{
				return ct.getValue();
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		return getName() + getDomain() + getQuery() + getPattern() + getCounters();
	}

	/**
	 * This is the backing list, so changes through it affect the group.
	 */
	public List<JmxCounter> getCounters()
	{
		return counters;
	}

	public String getName()
	{
		return groupName;
	}

	/**
	 * Retrieve the specified domain that is being queried.
	 * 
	 * @return
	 */
	public String getDomain()
	{
		return domain;
	}

	/**
	 * Retrieve the group query that is being used
	 * 
	 * @return
	 */
	public String getQuery()
	{
		// For domain "jboss.jca" and query "service=TxLogger" this gives
		// "jboss.jca:service=TxLogger,*". The trailing ",*" also matches names carrying extra
		// keys. The pattern field is not part of it.
		return domain + ":" + query + ",*";
	}

	public String getPattern()
	{
		return pattern;
	}

	/**
	 * Used for retrieving excluding ObjectNames, which is needed in situations
	 * where mbeans show only top-listing but brush aside its siblings if query
	 * part is identical.
	 * 
	 * @return
	 */
	public String getExcludeQuery()
	{
		// Built the same way as getQuery, or null when no exclude was given.
		return excludeQuery != null ? domain + ":" + excludeQuery + ",*" : null;
	}

	public Closure getIncludeObjectCondition()
	{
		return includeObjectCondition;
	}

}
