// Stands in for the host application's GroovyResolver.
package com.eviware.loadui.api.component;

public interface GroovyResolver
{
}
