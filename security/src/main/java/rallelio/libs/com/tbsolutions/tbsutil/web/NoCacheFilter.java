package rallelio.libs.com.tbsolutions.tbsutil.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/*
*
*	Filtro para que no se use en ninguna caché.
*
*/
public class NoCacheFilter implements javax.servlet.Filter {
	private FilterConfig filterConfig = null;
	
	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws java.io.IOException, ServletException {

		// Cabeceras que impiden el guardado en caché de la respuesta.
		((HttpServletResponse) response).setHeader("Cache-Control", "no-store");
		((HttpServletResponse) response).setHeader("Pragma", "no-cache");
		((HttpServletResponse) response).setDateHeader("Expires", 0);

		// Headers are set before the chain runs, since they can't be added once the response is
		// committed.
		chain.doFilter(request, response);
	}

	/**
	 * get method for the filterConfig instance variable
	 * 
	 * @return filterConfig
	 */
	public FilterConfig getFilterConfig() {
		return filterConfig;
	}

	/**
	 * set method for the filterConfig instance variable
	 *
	 * @param filterConfig
	 */
	public void setFilterConfig(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	public void destroy() {
		// no se hace nada
	}

	public void init(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	public String toString() {
		if (this.filterConfig == null) {
			return ("NoCacheFilter()");
		}
		StringBuffer sb = new StringBuffer("NoCacheFilter(");
		sb.append(this.filterConfig);
		sb.append(")");
		return (sb.toString());
	}

}
