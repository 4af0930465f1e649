/*
 * Lets a component receive a LogGenerator and be initialised.
 */
package rallelio.libs.com.tbsolutions.tbsutil.logs;

public interface LogableComponent {
    public void setLogGenerator(LogGenerator logGenerator);
    public void init();
}
