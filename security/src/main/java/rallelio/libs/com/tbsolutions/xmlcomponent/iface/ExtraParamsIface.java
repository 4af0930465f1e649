package rallelio.libs.com.tbsolutions.xmlcomponent.iface;

/**
 * Interfaz para implementcion por el desarrollador con
 * el objetivo de incluir informacion adicional relativa
 * a los certificados utilizados como el que certificado se 
 * utiliza para firmar (nombre y certuFile en el español de trabajo) 
 * la informacion relativa a las polizas o el pin del certificado.
 */
public interface ExtraParamsIface {}
