// Stands in for the host application's settings tab: a label and the components added to it.
package com.eviware.loadui.impl.layout;

import java.util.ArrayList;
import java.util.List;

public class SettingsLayoutContainerImpl
{
	private final String label;
	private final List<Object> components = new ArrayList<>();

	public SettingsLayoutContainerImpl( String label, String layoutConstraints, String columnConstraints,
			String rowConstraints, String constraints )
	{
		this.label = label;
	}

	public void add( Object component )
	{
		components.add( component );
	}

	public String getLabel()
	{
		return label;
	}

	public List<Object> getComponents()
	{
		return components;
	}
}
