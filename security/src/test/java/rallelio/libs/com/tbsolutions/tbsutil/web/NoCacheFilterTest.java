/*
 * Runs NoCacheFilter against a proxy HttpServletResponse that stores the first two arguments of
 * every set* call in a map, and a FilterChain that stores the response it receives. Both the cache
 * headers and the hand-off down the chain can then be checked from that one map.
 */
package rallelio.libs.com.tbsolutions.tbsutil.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class NoCacheFilterTest {

	@Test
	public void poneLasCabecerasYSigueLaCadena() throws Exception {
		Map<String, Object> cabeceras = new HashMap<String, Object>();
		HttpServletResponse respuesta = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletResponse.class }, (p, m, a) -> {
					if (m.getName().startsWith("set"))
						cabeceras.put((String) a[0], a[1]);
					// Every set* method is void, so returning null is a valid result for the
					// proxy.
					return null;
				});
		FilterChain cadena = (req, resp) -> cabeceras.put("cadena", resp);
		// The request is null, so the filter must not need it to set the headers.
		new NoCacheFilter().doFilter((ServletRequest) null, respuesta, cadena);
		assertEquals("no-store", cabeceras.get("Cache-Control"));
		assertEquals("no-cache", cabeceras.get("Pragma"));
		// Expires arrives as a boxed long, so it was set through a setter that takes a long.
		assertEquals(0L, cabeceras.get("Expires"));
		assertSame(respuesta, cabeceras.get("cadena"));
	}
}
