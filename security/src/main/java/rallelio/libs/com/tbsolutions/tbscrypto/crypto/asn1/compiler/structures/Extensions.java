package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Extensions ::= SEQUENCE OF Extension, en el orden en que se añaden. Con explicit a false
 * (campos [n] IMPLICIT Extensions) se escriben sin la cabecera SEQUENCE.
 */
public class Extensions
{
    /** Extensiones que la librería interpreta cuando llegan sin clase propia (GralExtension). */
    private static final List SOPORTADAS = Arrays.asList(new String[] {
        "2.5.29.9", "2.5.29.14", "2.5.29.15", "2.5.29.17", "2.5.29.19", "2.5.29.20", "2.5.29.21",
        "2.5.29.28", "2.5.29.29", "2.5.29.31", "2.5.29.32", "2.5.29.37",
        "1.3.6.1.5.5.7.1.1", "1.3.6.1.5.5.7.1.11"});

    /**
     * Insertion order is kept, and several entries with the same OID are allowed.
     */
    private final Vector extensiones = new Vector();
    private boolean explicit = true;

    public void setExplicit(boolean explicit)
    {
        this.explicit = explicit;
    }

    public void addExtension(V3Extension extension)
    {
        extensiones.addElement(extension);
    }

    /** Primera extensión con ese OID, o null. */
    public V3Extension getExtension(String oid)
    {
        for (int i = 0; i < extensiones.size(); i++)
            if (((V3Extension) extensiones.elementAt(i)).getObjectID().equals(oid))
                return (V3Extension) extensiones.elementAt(i);
        return null;
    }

    /** Quita todas las extensiones con ese OID; devuelve si había alguna. */
    public boolean removeExtension(String oid)
    {
        // Walking backward keeps the indexes of unchecked elements valid after each removal.
        boolean quitada = false;
        for (int i = extensiones.size() - 1; i >= 0; i--)
            if (((V3Extension) extensiones.elementAt(i)).getObjectID().equals(oid))
            {
                extensiones.removeElementAt(i);
                quitada = true;
            }
        return quitada;
    }

    public void removeAllExtensions()
    {
        extensiones.removeAllElements();
    }

    public Enumeration listExtensions()
    {
        return extensiones.elements();
    }

    public int countExtensions()
    {
        return extensiones.size();
    }

    public boolean hasExtensions()
    {
        return !extensiones.isEmpty();
    }

    /**
     * Only raw GralExtension entries are checked. An extension with its own class counts as
     * understood, whatever its OID.
     */
    public boolean hasUnsupportedCriticalExtension()
    {
        for (int i = 0; i < extensiones.size(); i++)
        {
            V3Extension ext = (V3Extension) extensiones.elementAt(i);
            if (ext.isCritical() && ext instanceof GralExtension && !SOPORTADAS.contains(ext.getObjectID()))
                return true;
        }
        return false;
    }

    /**
     * Written last to first so the output follows insertion order. With explicit false, the bare
     * Extension SEQUENCEs are left for the caller's implicit tag, and an empty list writes
     * nothing. With explicit true, an empty list gives an empty SEQUENCE.
     */
    public void encode(OutputStream os) throws IOException
    {
        int ini = ((BAOSInvertido) os).size();
        for (int i = extensiones.size() - 1; i >= 0; i--)
            ((V3Extension) extensiones.elementAt(i)).encode(os);
        if (explicit)
            DerCoder.encodeSEQ(((BAOSInvertido) os).size() - ini, os);
    }

    public String toString()
    {
        return extensiones.toString();
    }

    /** Valor DER (extnValue) de la extensión indicada, o null si no está. */
    public byte[] getExtensionValue(String oid)
    {
        V3Extension ext = getExtension(oid);
        try
        {
            // An encoding error is reported as null, the same as an absent OID.
            return ext == null ? null : ext.getEncodedValue();
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /** OIDs de las extensiones críticas o no críticas. */
    public java.util.Set getExtensionOIDs(boolean critical)
    {
        // Being a set, a repeated OID appears once.
        java.util.Set set = new java.util.HashSet();
        for (Enumeration e = listExtensions(); e.hasMoreElements();)
        {
            V3Extension ext = (V3Extension) e.nextElement();
            if (ext.isCritical() == critical)
                set.add(ext.getObjectID());
        }
        return set;
    }
}
