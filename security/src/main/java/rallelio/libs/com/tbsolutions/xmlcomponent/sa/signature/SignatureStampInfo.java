package rallelio.libs.com.tbsolutions.xmlcomponent.sa.signature;

import java.util.Date;

import rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange.InfoAccessor;
import rallelio.libs.com.tbsolutions.xmlcomponent.sa.timestamp.ResultVerifyTimeStampInfo;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.Util;

/**
 * The Class SignatureStampInfo.
 */
public class SignatureStampInfo extends InfoAccessor {

    private ResultVerifyTimeStampInfo sello;
    private String tipo;
    private Date caducity;
    private Integer order;

    /**
     * Instantiates a new signature stamp info.
     */
    public SignatureStampInfo() {
        super();
    }

    /**
     * Instantiates a new signature stamp info.
     *
     * @param aSello the sello
     */
    public SignatureStampInfo(ResultVerifyTimeStampInfo aSello) {
        // Tipo and order are left null by this constructor.
        this.sello = aSello;
        // The caducity is worked out once, from the stamp given here. A later change of stamp does
        // not update it.
        this.caducity = Util.calculaCaducidadSello(aSello);
    }

    /**
     * Gets the sello.
     *
     * @return the sello
     */
    public ResultVerifyTimeStampInfo getSello() {
        return sello;
    }

    /**
     * Sets the sello.
     *
     * @param sello the new sello
     */
    public void setSello(ResultVerifyTimeStampInfo sello) {
        // This does not work out the caducity again; set it separately if the stamp changes.
        this.sello = sello;
    }

    /**
     * Gets the tipo.
     *
     * @return the tipo
     */
    public String getTipo() {
        return tipo;
    }

    /**
     * Sets the tipo.
     *
     * @param tipo the new tipo
     */
    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    /**
     * Gets the caducity.
     *
     * @return the caducity
     */
    public Date getCaducity() {
        return caducity;
    }

    /**
     * Sets the caducity.
     *
     * @param caducity the new caducity
     */
    public void setCaducity(Date caducity) {
        this.caducity = caducity;
    }

    /**
     * Sets the order.
     *
     * @param order the new order of an attribute
     */
    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Gets the order.
     *
     * @return the order
     */
    public Integer getOrder() {
        // May return null; no default order is applied.
        return this.order;
    }
}
