// Reads this JVM's heap usage over JMX, in MB.
_jmxUriPattern.value = 'service:jmx:rmi:///jndi/rmi://<host>:<port>/jmxrmi'

def mb = 1d / ( 1024 * 1024 )
def heap = jmx.group( 'Heap', 'java.lang', 'type=Memory', '*' )
		.counter( 'HeapMemoryUsage#used', 'Heap used (MB)', mb, Double )
		.counter( 'HeapMemoryUsage#max', 'Heap max (MB)', mb, Double )
		.calculated( 'Heap used (%)', { group -> 100 * group.value( 'HeapMemoryUsage#used' ) / group.value( 'HeapMemoryUsage#max' ) }, Double )

def named = heap.counters.findAll { !it.calculated }
def memory = jmx.query( heap.query, named*.name, heap.excludeQuery )[0]
named.each { it.value = memory.attributes[it.name] * it.scaleFactor }
heap.counters.collectEntries { [ ( it.label ): it.value ] }
