package rallelio.libs.com.tbsolutions.xmlcomponent.sa;

import java.io.Serializable;

/**
 * This class contains the information for error treatment in response objects.
 */
public class ResultInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	// Class attributes

    /**
     * Specify if this object contains the definition of an error or not.
     */
    private boolean error;

    /**
     * SubCode for the error.
     */
    private String subCode;

    /**
     * Message for the error.
     */
    private String message;

    /**
     * Field that contains the error page.
     */
    private String errorPage;

    // Class methods

    /**
     * Creates a new no-error object.
     */
    public ResultInfo() {
        // A fresh object is a no-error result with no subCode, message or error page.
        this(false, null, null);
    }

    /**
     * Creates a new object with the given error flag.
     */
    public ResultInfo(boolean error) {
        this(error, null, null);
    }
    
    /**
     * Creates a new error object.
     */
    public ResultInfo(String subCode) {
        // A single subCode always produces an error result, so passing a subCode alone marks the
        // object as an error.
        this(true, subCode, null);
    }

    /**
     * Creates a new object with the given error flag, subCode and message.
     */
    public ResultInfo(boolean error, String subCode, String message) {
        // The error page is never set here and stays null until setErrorPage is called.
        this.error = error;
        this.subCode = subCode;
        this.message = message;
    }

    /**
     * Sets the boolean attribute error. True if this object contains the definition of an error, and false if not.
     */
    public void setError(boolean error) {
        this.error = error;
    }

    /**
     * Gets the boolean attribute error. True if this object contains the definition of an error, and false if not.
     */
    public boolean getError() {
        return error;
    }
    
    /**
     * Gets the boolean attribute error. True if this object contains the definition of an error, and false if not.
     */
    public boolean isError() {
        // This returns the same flag as getError; both forms are kept so bean and boolean-style
        // accessors work.
        return error;
    }

    /**
     * Sets the String attribute subCode that is the subCode for the error.
     */
    public void setSubCode(String subCode) {
        this.subCode = subCode;
    }

    /**
     * Gets the String attribute subCode that is the subCode for the error.
     */
    public String getSubCode() {
        return subCode;
    }

    /**
     * Sets the String attribute message.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the String attribute message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the String attribute errorPage.
     */
    public void setErrorPage(String errorPage) {
        this.errorPage = errorPage;
    }

    /**
     * Gets the String attribute errorPage.
     */
    public String getErrorPage() {
        return errorPage;
    }
    
    /**
     * The text depends on the error flag: only the error form includes the error page, and neither
     * form includes anything beyond subCode and message otherwise.
     */
    public String toString(){
        if(error){
            return "Error: SubCode='" + subCode + "'; Message='" + message + "'; ErrorPage='" + errorPage + "'.";
        }else{
            return "No Error: SubCode='" + subCode + "'; Message='" + message + "'.";
        }
    }
}
