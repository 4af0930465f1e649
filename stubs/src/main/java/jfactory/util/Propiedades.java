/*
 * Stand-in for jfactory.util.Propiedades, the properties holder of the JFactory logging framework,
 * which no registry serves. Only the members the project calls: new, load(InputStream),
 * getProperty(String), inherited from java.util.Properties.
 */
package jfactory.util;

import java.util.Properties;

public class Propiedades extends Properties {
	private static final long serialVersionUID = 1L;
}
