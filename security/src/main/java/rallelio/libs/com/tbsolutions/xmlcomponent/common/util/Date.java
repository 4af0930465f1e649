package rallelio.libs.com.tbsolutions.xmlcomponent.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.commons.collections.FastHashMap;

/**
 * Extension of java.sql.Date class adding
 * pattern based formatting and parsing with cached formats.
 *
 */
public final class Date 
  extends java.sql.Date 
{
  private static final long serialVersionUID = 1L;
  /** date format patterns */
  private static final transient String[] patterns = {  "dd/MM/yy", "dd-MM-yy", "dd.MM.yy", "dd MM yy",  "dd/MM/yyyy", "dd-MM-yyyy", "dd.MM.yyyy", "dd MM yyyy", "ddMMyyyy", "ddMMyy", "yyyy-MM-dd", "yyyyMMdd" };
  /** cache of known (MM= instead of mm=) SimpleDateFormats */
  private static transient FastHashMap formatCache = null;
  /** known date format patterns, no need to re-create for ever parse call */
  private static transient SimpleDateFormat[] formats = null;
  static { createCachedDateFormats(); }

  /**
   * Yeasy way to create a java.sql.Date
   */
  @SuppressWarnings("deprecation")
  public Date(long l) {
    super(l);
  }

  public Date( java.util.Date date ) {
    this(date.getTime());
  }

  /**
   * The current date...
   */
  public Date() {
    this(System.currentTimeMillis());
  }

  /**
   * Create the pre-parsed, pre-defined formats.
   */
  public static final void createCachedDateFormats(){
    // Both caches are rebuilt from scratch. Any pattern added later by getCachedFormat is dropped.
    formatCache = new FastHashMap(20);
    formats = new SimpleDateFormat[patterns.length];
    for(int i = 0; i < patterns.length; i++){
      formats[i] = new SimpleDateFormat(patterns[i]);
      // Strict parsing, so 32/13/2020 is rejected instead of rolling over into the next year.
      formats[i].setLenient(false);
      formatCache.put(patterns[i], formats[i]);
    }
  }

  private static SimpleDateFormat getCachedFormat(String pattern){
    SimpleDateFormat dateFormat = (SimpleDateFormat)formatCache.get(pattern);
    // Patterns not seen before are created once and kept; each call gets its own copy of that instance.
    if (dateFormat == null){
      dateFormat = new SimpleDateFormat(pattern);
      dateFormat.setLenient(false);
      formatCache.put(pattern, dateFormat);
    }
    return (SimpleDateFormat)dateFormat.clone();
  }

  /** Formats this date with the given pattern (lower case 'm' is read as month) */
  public final String toString(String pattern){
    return Date.toString(this, pattern);
  }

  public static String toString(java.util.Date date, String pattern){
    String type = pattern;
    // A null pattern yields null instead of an exception.
    if (pattern == null){
      return null;
    }else{
      // Every lower-case 'm' becomes month, so minutes cannot be formatted. For example,
      // "dd.mm.yyyy" is treated as "dd.MM.yyyy".
      type = type.replace('m', 'M');
    }
    SimpleDateFormat sdf = getCachedFormat(type);
    return sdf.format(date);
  }

  /** Parses a date with the given pattern using a cached SimpleDateFormat */
  public static Date parse(String date, String pattern)
    throws java.text.ParseException {
    SimpleDateFormat sdf;
    if (pattern == null){
      return null;
    }else{
      pattern = pattern.trim().replace('m', 'M');
    }
    sdf = getCachedFormat(pattern);
    return new Date(sdf.parse(date).getTime());
  }

  public static Date parseStringToDate(String date, String pattern) 
    throws java.text.ParseException {
    SimpleDateFormat sdf;
    if (pattern == null){
      return null;
    }else{
      pattern = pattern.trim().replace('m', 'M');
    }
    sdf = getCachedFormat(pattern);
    return new Date(sdf.parse(date).getTime());
  }
 
  public static Date parseAny(String s)
    throws java.text.ParseException{
    s = s.trim();
    // Patterns are tried in the order declared, and the first one that parses wins. Reordering
    // them can change the result for ambiguous input.
    for (int i = 0; i < Date.formats.length; i++){
      try{
        return new Date(((SimpleDateFormat)Date.formats[i].clone()).parse(s).getTime());
      }catch (ParseException parseException){
         /* try the next one */ 
      }
    }//for(i)

    /* all formats failed */
    throw new ParseException("Unparseable date: \"" + s +"\"",0);
  }
}
