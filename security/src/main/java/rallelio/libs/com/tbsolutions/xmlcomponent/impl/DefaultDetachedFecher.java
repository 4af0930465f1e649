package rallelio.libs.com.tbsolutions.xmlcomponent.impl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Properties;

import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;
import rallelio.libs.com.tbsolutions.xmlcomponent.iface.ResourceFetcherIface;
import rallelio.libs.com.tbsolutions.xmlcomponent.util.UtilLogs;

/**
 * Implementación por defecto de la interface ResourceFetcherIface, utilizada
 * por el componente xmlcomponent para obtener un recurso desde un fichero
 * local o desde una URL.
 */
public class DefaultDetachedFecher implements ResourceFetcherIface {

    private static Log log =
            UtilLogs.getLog(DefaultDetachedFecher.class);

    /** 
     * No hace nada.
     *
     * @param props Properties
     * @throws Throwable 
     */
    public void setProperties(Properties props) throws Throwable {
        
    }

    /**
     * Obtener data.
     *
     * @param uri String
     * 
     * @throws Throwable 
     * @return byte[]
     */
    public byte[] getResource(String uri) throws Throwable {
        log.writeTrace(30,
                "Url original que se va a reescribir: " + uri);
        // replaceAll takes a regex, but a single space has no special meaning in one. Spaces are
        // turned into %20 because the URI constructor rejects a raw space. For example, "C:\a
        // b.xml" becomes "C:\a%20b.xml".
        String newUrl = uri.replaceAll(" ", "%20");

        log.writeTrace(30,
                "Url reescrita para sustituir espacios en blanco "
                + "por el código %20: " + newUrl);

        String reemplazo = "/";
        String reemplazado = "\\";

        
        // The regex "\\\\" matches one backslash, so "C:\a%20b.xml" becomes "C:/a%20b.xml". A
        // backslash is not a legal URI character.
        newUrl = newUrl.replaceAll("\\\\", reemplazo);
        log.writeTrace(30,
                "Url reescrita para sustituir \"" + reemplazado
                + "\" por \"" + reemplazo + "\": " + newUrl);

        // obtener con uri.
        return getResource(new URI(newUrl));
    }

    /**
     * Obtener byte.
     *
     * @param uri URI
     * @throws Throwable 
     * @return byte[]
     */
    public byte[] getResource(URI uri) throws Throwable {
        InputStream is = null;

        log.writeTrace(30,
                "URI original que se va a obtener: " + uri);

        if (uri.toString().indexOf("file:///") != -1) {
            log.writeTrace(30,
                    "Cargando recurso desde protocolo file");
            File fl = new File(uri);
            is = new FileInputStream(fl);
        } else {
            URL url = uri.toURL();
            log.writeTrace(30,
                    "URL real que se va a obtener: " + url);
            is = url.openStream();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[80];
        int readCount = 0;

        try {
            // The loop ends when read returns -1 at end of stream. A read of 0 bytes writes
            // nothing.
            while ((is.available() != -1) && (readCount != -1)) {
                readCount = is.read(buffer);

                if (readCount > 0) {
                    baos.write(buffer, 0, readCount);
                }
            }
        } finally {
            // The stream is closed even if a read fails. An open failure is thrown before the try,
            // so there is nothing to close then.
            is.close();
        }

        byte[] data = baos.toByteArray();

        log.writeTrace(30,
                "Datos obtenidos: " + data.length);

        return data;

    }

    /**
     * Reescribe una URL sustituyendo los espacios en blanco por %20 y las
     * barras invertidas por barras.
     *
     * @param oldUrl URL original del recurso
     *
     * @return URL reescrita
     */
    private static String normalizeUrl(String oldUrl) {
        // This applies the same rewriting as getResource(String): spaces first, then backslashes.
        log.writeTrace(30,
                "Url original que se va a reescribir: " + oldUrl);
        String newUrl = oldUrl.replaceAll(" ", "%20");

        log.writeTrace(30,
                "Url reescrita para sustituir espacios en blanco "
                + "por el código %20: " + newUrl);
        newUrl = newUrl.replaceAll("\\\\", "/");
        log.writeTrace(30,
                "Url reescrita para sustituir "
                + "\"\\\" por \"/\": " + newUrl);
        return newUrl;
    }

    /**
     * Obtener data como string.
     *
     * @param uri URI
     * @throws Throwable 
     * @return String
     */
    public String getResourceAsString(URI uri) throws Throwable {
        byte[] data = getResource(uri);

        // The bytes are decoded with the platform default charset.
        return new String(data);
    }

    /**
     * Obtener data como string.
     *
     * @param url String
     * @throws Throwable 
     * @return String
     */
    public String getResourceAsString(String url) throws Throwable {
        byte[] data = getResource(url);

        return new String(data);
    }

    @Override
    public Properties getProperties() throws Throwable {
        // setProperties keeps nothing, so this always returns null.
        return null;
    }
    
}
