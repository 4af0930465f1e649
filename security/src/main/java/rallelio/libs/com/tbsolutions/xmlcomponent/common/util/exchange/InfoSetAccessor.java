package rallelio.libs.com.tbsolutions.xmlcomponent.common.util.exchange;

import java.util.ArrayList;

/**
 * Clase para el acceso de los paquetes servicios 
 * 
 *
 */
public class InfoSetAccessor extends InfoAccessor {
    private ArrayList arrayList;

    
    public InfoSetAccessor() {
        // The no-argument form starts with an empty list, so getArrayList is not null unless null
        // is passed in or set later.
        this.arrayList = new ArrayList();
    }

    public InfoSetAccessor(ArrayList arrayList) {
        // The given list is kept as is, so later changes by the caller show through this object.
        this.arrayList = arrayList;
    }

    /**
     * metodo que setea el atributo arrayList
     * @param arrayList  valor del atributo arrayList
     */
    public void setArrayList(ArrayList arrayList) {
        this.arrayList = arrayList;
    }

    /**
     * metodo que devuelve el atributo arrayList
     * @return  arrayList
     */
    public ArrayList getArrayList() {
        return arrayList;
    }
}
