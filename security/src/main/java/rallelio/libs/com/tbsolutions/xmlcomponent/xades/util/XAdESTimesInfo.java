package rallelio.libs.com.tbsolutions.xmlcomponent.xades.util;

import java.util.ArrayList;
import java.util.Date;

import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilProperties;

/**
 *
 * <p>Fechas de las marcas de tiempo y atributos temporales de una firma XAdES
 * y comprobacion de su orden cronologico:</p>
 * <ol>
 *  <li>Las marcas de tiempo de los DataObjects no pueden ser posteriores al SigningTime.</li>
 *  <li>Si la validacion de fecha esta habilitada, el SigningTime no puede ser posterior
 *  al SignatureTimeStamp.</li>
 *  <li>Los SigAndRefsTimeStamp (o, si no hay, los RefsOnlyTimeStamp) no pueden ser
 *  anteriores al SignatureTimeStamp.</li>
 *  <li>Los SigAndRefsTimeStamp (o, si no hay, los RefsOnlyTimeStamp) no pueden ser
 *  posteriores a ningun ArchiveTimeStamp.</li>
 *  </ol>
 *
 */
public class XAdESTimesInfo {

    /**
     * Used only as a fallback in getDateToVerifyWith when there is no SignatureTimeStamp.
     */
    private Date validationTimeInParams;


    private Date signingTime;
    /**
     * SignatureTimeStamp
     */
    private Date signatureTS;

    /**
     * Lists hold Date values; verifyAllTimes casts every element, so any other type throws
     * ClassCastException.
     */
    private ArrayList refsOnlyTS;

    private ArrayList individualDataObjectsTS;

    private ArrayList allDataObjectsTS;

    private ArrayList sigAndRefsTS;

    private ArrayList archiveTS;


    public XAdESTimesInfo(){

        // Lists start empty rather than null, so verifyAllTimes skips them until a setter supplies
        // data; setters may still store null, which the checks tolerate.
        this.refsOnlyTS           = new ArrayList();
        this.sigAndRefsTS         = new ArrayList();
        this.allDataObjectsTS     = new ArrayList();
        this.individualDataObjectsTS     = new ArrayList();
        this.archiveTS            = new ArrayList();
    }

    public ArrayList getAllDataObjectsTS(){
        return this.allDataObjectsTS;
    }

    public void setAllDataObjectsTS(final ArrayList allDataObjectsTS){

        this.allDataObjectsTS = allDataObjectsTS;

    }

    public ArrayList getRefsOnlyTS(){

        return this.refsOnlyTS;

    }

    public void setRefsOnlyTS(final ArrayList refsOnlyTS){

        this.refsOnlyTS = refsOnlyTS;

    }

    public ArrayList getSigAndRefsTS(){
        return this.sigAndRefsTS;
    }

    public void setSigAndRefsTS(final ArrayList sigAndRefsTS){
        this.sigAndRefsTS = sigAndRefsTS;
    }

    public Date getSignatureTS(){
        return this.signatureTS;
    }

    public void setSignatureTS(final Date signatureTS){
        this.signatureTS = signatureTS;
    }

    public Date getSigningTime(){
        return this.signingTime;
    }

    public void setSigningTime(final Date signingTime){
        this.signingTime = signingTime;
    }

    /**
     *
     * <p>LA fecha indicada en parametros de validacion.</p>
     *
     */
    public Date getValidationTimeInParams(){

        return this.validationTimeInParams;

    }

    public void setValidationTimeInParams(final Date validationTimeInParams){

        this.validationTimeInParams = validationTimeInParams;

    }


    public ArrayList getIndividualDataObjectsTS(){
        return this.individualDataObjectsTS;
    }

    public void setIndividualDataObjectsTS(final ArrayList individualDataObjectsTS){
        this.individualDataObjectsTS = individualDataObjectsTS;
    }


    public ArrayList getArchiveTS(){
        return this.archiveTS;
    }

    public void setArchiveTS(final ArrayList archiveTS){
        this.archiveTS = archiveTS;
    }


    /**
     * <p>Devuelve la fecha a verificar segun el criterio establecido. En
     * siguiente orden de prioridad:</p>
     * <ul>
     *  <li>SignatureTimeStamp </li>
     *  <li>Fecha obtenida en parametros de entrada</li>
     * </ul>
     *
     */
    public Date getDateToVerifyWith(){

        // The SignatureTimeStamp takes priority; the result is null when neither date is set.
        if (this.getSignatureTS() != null){
            return this.getSignatureTS();
        }
        return this.getValidationTimeInParams();
    }

    /**
     * Comprueba el orden cronologico de todas las fechas de la firma.
     */
    public boolean verifyAllTimes(){

        // Comprobar si la fecha de los DataObjects es posterior a SigningTime

        // 0-n
        if (this.allDataObjectsTS != null &&
                this.allDataObjectsTS.size() > 0){

            for (int k=0; k< this.allDataObjectsTS.size(); k++){

                final Date current =
                    (Date) this.allDataObjectsTS.get(k);

                // Without a signingTime no constraint applies. Equal instants pass.
                if (this.signingTime != null && current.after(this.signingTime)){
                    return false;
                }

            }

        }

        // 0-n
        if (this.individualDataObjectsTS != null &&
                this.individualDataObjectsTS.size() > 0){

            for (int k=0; k< this.individualDataObjectsTS.size(); k++){

                final Date current =
                    (Date) this.individualDataObjectsTS.get(k);

                if (this.signingTime != null && current.after(this.signingTime)){

                    return false;
                }

            }

        }

        // 0-1
        if (UtilProperties.validateDateEnabled(5L) && this.signingTime != null
            && this.signatureTS != null) {
            if (this.signingTime.after(this.signatureTS)) {
                return false;
            }
        }


        //  SignatureTimeStamp {0..1}
        // SubCase1, sigAndRefs
        if (this.signatureTS != null){

            // SigAndRefs timestamps take precedence; RefsOnly timestamps are checked only when the
            // SigAndRefs list is null or empty. A timestamp equal to signatureTS passes.
            if (this.sigAndRefsTS != null &&
                this.sigAndRefsTS.size() > 0){

                for (int k=0; k< this.sigAndRefsTS.size(); k++){

                    final Date current =
                        (Date) this.sigAndRefsTS.get(k);

                    if (current.before(this.signatureTS)){
                        return false;
                    }

                }

             // SubCase2,  refsOnly
            }else if (this.refsOnlyTS != null &&
                    this.refsOnlyTS.size() > 0) {

                for (int k = 0; k < this.refsOnlyTS.size(); k++) {

                    final Date current = (Date) this.refsOnlyTS.get(k);

                    if (current.before(this.signatureTS)) {
                        return false;
                    }

                }

            }

        }

        // ArchiveTimeStamp {0..n}
        if (this.archiveTS != null ){

            // Each archive timestamp must be no earlier than every SigAndRefs timestamp, or, when
            // there are none, every RefsOnly timestamp. For example, with archive times 10:00 and
            // 09:00 and a SigAndRefs timestamp at 09:30, the check fails on the 09:00 archive.
            for (int k=0; k< this.archiveTS.size(); k++){
                final Date archiveTS =
                    (Date) this.archiveTS.get(k);

                // SubCase1, ArchiveTimeStamp =>sigAndRefs
                if (this.sigAndRefsTS != null &&
                    this.sigAndRefsTS.size() > 0){

                    for (int h=0; h<this.sigAndRefsTS.size(); h++){

                        final Date current =
                            (Date) this.sigAndRefsTS.get(h);

                        if (current.after(archiveTS)){
                            return false;
                        }

                    }

                // SubCase2, ArchiveTimeStamp => refsOnly
                }else if (this.refsOnlyTS != null &&
                    this.refsOnlyTS.size() > 0){

                    for (int h=0; h<this.refsOnlyTS.size(); h++){

                        final Date current =
                            (Date) this.refsOnlyTS.get(h);

                        if (current.after(archiveTS)){
                            return false;
                        }

                    }

                }



            }


        }


        // Reached only when every ordering rule holds; empty or null lists impose no constraint.
        return true;


    }



}
