/*
 * Holds one counter of a JmxCounterGroup: either a named attribute with label, scale factor and
 * number type, whose value is set from outside, or a calculated counter whose value comes from
 * running a closure on its parent group.
 */
package com.eviware.loadui.pro.impl.monitoring.jmx;

import groovy.lang.Closure;

/**
 * POJO for holding JmxCounter data
 */
public class JmxCounter
{
	private String name;
	private String label;
	private Double scaleFactor;
	private Object value;
	/**
	 * True only through the closure constructor, which leaves name and scaleFactor null.
	 */
	private boolean calculated = false;
	private Closure<Object> closure;
	private JmxCounterGroup parent;
	private Class<? extends Number> type;

	public JmxCounter( String name, String label, Double scaleFactor, Class<? extends Number> type )
	{
		this.name = name;
		this.label = label;
		this.scaleFactor = scaleFactor;
		this.type = type;
	}

	public JmxCounter( String label, Closure<Object> closure, JmxCounterGroup parent, Class<? extends Number> type )
	{
		this.calculated = true;
		this.label = label;
		this.closure = closure;
		this.parent = parent;
		this.type = type;
	}

	public Object getValue()
	{
		// Re-runs the closure on every call, so the result follows the parent's current values and
		// replaces any value set earlier.
		if( calculated )
			value = closure.call( parent );
		return value;
	}

	public void setValue( Object value )
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		// Calculated counters have a null name, so only the label is shown.
		if( calculated )
			return getLabel() + " (calculated)";
		return getName() + " " + getLabel() + " " + getScaleFactor();
	}

	public boolean isCalculated()
	{
		return calculated;
	}

	public String getName()
	{
		return name;
	}

	public String getLabel()
	{
		return label;
	}

	public Double getScaleFactor()
	{
		return scaleFactor;
	}

	public Class<? extends Number> getType()
	{
		return type;
	}
}
