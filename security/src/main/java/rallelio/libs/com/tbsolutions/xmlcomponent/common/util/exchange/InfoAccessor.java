package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange;

import rallelio.libs.com.tbsolutions.xmlcomponent.sa.ResultInfo;

/**
 * Clase para el acceso de los paquetes servicios 
 * 
 *
 */
public class InfoAccessor {
    /**
     * Result of the service call, null until set.
     */
    private ResultInfo resultInfo;

    /**
     * metodo que setea el atributo resultInfo
     * @param resultInfo  valor del atributo resultInfo
     */
    public void setResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }

    /**
     * metodo que devuelve el atributo resultInfo
     * @return  resultInfo
     */
    public ResultInfo getResultInfo() {
        return resultInfo;
    }
}
