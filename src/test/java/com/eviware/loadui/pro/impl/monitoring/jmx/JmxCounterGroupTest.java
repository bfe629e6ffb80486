/*
 * Checks how JmxCounterGroup builds its JMX object-name queries and how its counters get labels
 * and calculated values.
 */
package com.eviware.loadui.pro.impl.monitoring.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import groovy.lang.Closure;

import org.junit.Test;

public class JmxCounterGroupTest
{
	@Test
	public void queriesMatchNamesWithMoreKeys()
	{
		JmxCounterGroup group = new JmxCounterGroup( "Log", "jboss.jca", "service=TxLogger", "*", "name=old", null );
		// Domain, colon, key pattern, then the fourth argument after a comma.
		assertEquals( "jboss.jca:service=TxLogger,*", group.getQuery() );
		assertEquals( "jboss.jca:name=old,*", group.getExcludeQuery() );
		// The four-argument factory sets no exclude keys, so no exclude query.
		assertNull( JmxCounterGroup.getInstance( "Log", "jboss.jca", "service=TxLogger", "*" ).getExcludeQuery() );
	}

	@Test
	public void countersGetLabelsAndCalculatedOnesReadNamedValues()
	{
		JmxCounterGroup group = JmxCounterGroup.getInstance( "Heap", "java.lang", "type=Memory", "*" ).counter(
				"HeapMemoryUsage#used" ).calculated( "Doubled", new Closure<Object>( null )
		{
			public Object doCall( JmxCounterGroup owner )
			{
				return (Long) owner.value( "HeapMemoryUsage#used" ) * 2;
			}
		} );
		assertEquals( "Heap Memory Usage Used", group.getCounters().get( 0 ).getLabel() );

		group.getCounters().get( 0 ).setValue( 21L );
		assertEquals( 21L, group.value( "HeapMemoryUsage#used" ) );
		// The calculated counter runs its closure on read: 21 times 2 gives 42.
		assertEquals( 42L, group.getCounters().get( 1 ).getValue() );
		// value() gives null for a calculated counter's name.
		assertNull( group.value( "Doubled" ) );
	}
}
