/*
 * Declares an empty, final, package-private class with no members.
 */
package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.wrapper.gregoriancalendar;

final class GregorianCalendarWrapper {}
