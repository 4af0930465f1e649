/*
 * Maps ASN.1 algorithm object identifiers to JCA/JCE algorithm names, encodes them as DER
 * AlgorithmIdentifier structures and obtains matching engine objects such as Cipher, Signature or
 * MessageDigest. All instances share one static Hashtable from OID to implementation name, filled
 * by the two- and three-argument constructors, by register and the change methods, and by a
 * one-time scan of provider OID aliases in getAlgOIDByName. The static initializer creates that
 * table and then the predefined constants, and each constant registers its name as it is built.
 * Each engine getter turns the OID into a list of candidate names and tries them against the
 * default providers, or hands them to Util.getInstance together with a ProviderInfoSet. The
 * overloads that take a provider name wrap one installed provider into a one-element set before
 * delegating.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures;

import java.io.IOException;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.support.Parameters;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfo;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.provider.ProviderInfoSet;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

public class AlgorithmID
    implements Cloneable
{

    /**
     * Dotted OID string, and the key into implementations; equals and hashCode look at this field
     * alone. The no-argument constructor leaves it null until a caller sets it.
     */
    public String objectID;
    /**
     * When true, encode and encodeImplicit write an ASN.1 NULL in place of the parameters,
     * toString reports a null parameter, and getAlgorithmParameters ignores rawParameters and
     * searches for a fresh object instead.
     */
    private boolean absentAsNull;
    /**
     * DER-encoded parameter field, or null for none. The setter, the Parameters constructor and
     * clone store the array reference as given, and getRawParameters returns that same reference.
     */
    private byte rawParameters[];
    /**
     * Shared OID-to-name table for all instances. A put for an OID that is already present
     * replaces the old name, so a later constructor or register call changes the name seen by
     * every instance with that OID.
     */
    protected static Hashtable implementations;
    protected static Log log;
    /**
     * Becomes true after the first provider alias scan in getAlgOIDByName or lookupByName, so the
     * scan runs at most once per class load unless a caller clears it.
     */
    protected static boolean initImplementations = false;
    /**
     * Each of these constants is built in the static initializer and, where a name is given there,
     * registers it in implementations. getAlgOIDByName hands out clones of them; lookupByName
     * returns the shared objects themselves.
     */
    public static AlgorithmID cms_cast5_wrap;
    public static AlgorithmID cms_idea_wrap;
    public static AlgorithmID cms_rc2_wrap;
    public static AlgorithmID cms_3DES_wrap;
    public static AlgorithmID hMAC_RIPEMD160;
    public static AlgorithmID hMAC_SHA1_;
    public static AlgorithmID hMAC_SHA1;
    public static AlgorithmID hMAC_MD5;
    public static AlgorithmID ripeMd128;
    public static AlgorithmID ripeMd160;
    public static AlgorithmID sha512;
    public static AlgorithmID sha384;
    public static AlgorithmID sha256;
    public static AlgorithmID sha1;
    public static AlgorithmID sha;
    public static AlgorithmID md5;
    public static AlgorithmID md4;
    public static AlgorithmID md2;
    public static AlgorithmID rc5_CBC;
    public static AlgorithmID cast5_CBC;
    public static AlgorithmID aes256_CBC;
    public static AlgorithmID aes192_CBC;
    public static AlgorithmID aes128_CBC;
    public static AlgorithmID idea_CBC;
    public static AlgorithmID idea_CFB;
    public static AlgorithmID idea_ECB;
    public static AlgorithmID des_CBC;
    public static AlgorithmID des_ECB_NoPadding;
    public static AlgorithmID des_ECB_PKCS5Padding;
    public static AlgorithmID des_EDE3_CBC;
    public static AlgorithmID des_EDE3;
    public static AlgorithmID rc4;
    public static AlgorithmID rc2_CBC;
    public static AlgorithmID rsa;
    public static AlgorithmID pbkdf2;
    public static AlgorithmID pbeWithSHAAnd40BitRC2_CBC;
    public static AlgorithmID pbeWithSHAAnd128BitRC2_CBC;
    public static AlgorithmID pbeWithSHAAnd2_KeyTripleDES_CBC;
    public static AlgorithmID pbeWithSHAAnd3_KeyTripleDES_CBC;
    public static AlgorithmID pbeWithSHAAnd40BitRC4;
    public static AlgorithmID pbeWithSHAAnd128BitRC4;
    public static AlgorithmID pbeWithMD5AndDES_CBC;
    public static AlgorithmID rsaSignatureWithRipemd128;
    public static AlgorithmID rsaSignatureWithRipemd160;
    public static AlgorithmID ecdsa_With_SHA1;
    public static AlgorithmID ecdsa;
    public static AlgorithmID dsa_With_SHA1;
    public static AlgorithmID dsaWithSHA1;
    public static AlgorithmID dsaWithSHA;
    public static AlgorithmID dsa_;
    public static AlgorithmID dsa;
    public static AlgorithmID sha512WithRSAEncryption;
    public static AlgorithmID sha384WithRSAEncryption;
    public static AlgorithmID sha256WithRSAEncryption;
    public static AlgorithmID sha1WithRSAEncryption_;
    public static AlgorithmID sha1WithRSAEncryption;
    public static AlgorithmID md5WithRSAEncryption;
    public static AlgorithmID md5WithDSAEncryption;
    public static AlgorithmID md4WithRSAEncryption;
    public static AlgorithmID md2WithRSAEncryption;
    public static AlgorithmID rsaEncryption;
    public static AlgorithmID ssdhKeyAgreement;
    public static AlgorithmID esdh;
    public static AlgorithmID esdhKeyAgreement;
    public static AlgorithmID dhKeyAgreement;
    public static AlgorithmID rsaoaep;
    public static AlgorithmID mgf1;
    public static AlgorithmID pSpecified;
    /**
     * Holds the Class object for this class once classForName has loaded it in the static
     * initializer.
     */
    private static Class cachedClass;
    

    /**
     * Builds "OID name" plus a parameter note. For md5, which was built with the NULL flag, the
     * result is "1.2.840.113549.2.5 MD5 with null parameter".
     */
    public String toString()
    {
        StringBuffer stringbuffer;
        stringbuffer = new StringBuffer();
        stringbuffer.append((new StringBuffer(objectID)).append(" ").toString());
        // The name is only appended when isDefined finds it, so the catch exists because
        // getImplementationName declares the checked exception; an unregistered OID prints the OID
        // alone.
        try {if (isDefined(objectID))
        	stringbuffer.append(getImplementationName());
        } catch (NoSuchAlgorithmException e)
        {
        	
        }
        	
        // The NULL flag is checked first, matching encode: when it is set, any stored bytes are
        // not shown.
        if (absentAsNull)
            stringbuffer.append(" with null parameter");
        else
        if (rawParameters != null)
            stringbuffer.append((new StringBuffer()).append(" with parameter: ").append(Util.toString(rawParameters)).toString());
        return stringbuffer.toString();
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes this object's
     * encoding.
     */
    public byte[] getRawParameters()
    {
        if (hasParameters())
            return rawParameters;
        else
            return null;
    }

    public boolean hasParameters()
    {
        return rawParameters != null;
    }

    /**
     * Asks the JCA object for its ASN.1 encoding and keeps the bytes. Any failure, including a
     * null argument, becomes a RuntimeException that keeps the cause, and the old bytes stay in
     * place.
     */
    public void setAlgorithmParameters(AlgorithmParameters algorithmparameters)
    {
        try
        {
            rawParameters = algorithmparameters.getEncoded("ASN.1");
        }
        catch(Exception exception)
        {
            throw new RuntimeException(exception.getMessage(), exception);
        }
    }

    /**
     * Stores the reference as given; null removes the parameters. The NULL flag is left alone, so
     * with that flag set these bytes are kept but not encoded.
     */
    public void setAlgorithmParameters(byte abyte0[])
    {
        rawParameters = abyte0;
    }

    /**
     * Consistent with equals because both use only objectID; an instance whose objectID is still
     * null throws NullPointerException here.
     */
    public int hashCode()
    {
        return objectID.hashCode();
    }

    /**
     * Looks the OID up in the shared table. Every engine getter builds its candidate-name array
     * through this or getRawImplementationName before trying any provider, so an OID with no
     * registered name fails there with this exception.
     */
    public String getImplementationName()
        throws NoSuchAlgorithmException
    {
        String s;
        s = (String)implementations.get(objectID);
        if (s == null)
            throw new NoSuchAlgorithmException((new StringBuffer()).append("No implementation for: ").append(objectID).toString());
        else
            return s;
    }

    /**
     * Returns the part before the first '/'. For "DESede/CBC/PKCS5Padding" it gives "DESede";
     * "SHA-256" has no slash and comes back whole.
     */
    public String getRawImplementationName()
        throws NoSuchAlgorithmException
    {
        String s;
        s = getImplementationName();

        int ii = s.indexOf("/"); 
    		    if (ii==-1) return s;

        return s.substring(0, ii);
    }

    /**
     * Tries several names in a fixed order and returns the first AlgorithmParameters that
     * resolves. Every failure is swallowed, so only the final throw reports that nothing was
     * found. The order matters: PBKDF2 is tried first, then the name before "Wrap", then the
     * name up to and including "Wrap", then the raw name, the OID and the full name.
     */
    private AlgorithmParameters findParameters(ProviderInfoSet provInfoSet) throws NoSuchAlgorithmException
    {
    	
	
        // PBKDF2 has its parameters looked up first; if that fails the search goes on with the
        // general names below.
        if (getRawImplementationName().equals("PBKDF2")){
            // This null-or-empty check recurs throughout the class: with no usable ProviderInfoSet
            // the default provider list is asked through the static getInstance, otherwise the
            // name and the set go to Util.getInstance.
            try
            {
            	if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0))
            		return java.security.AlgorithmParameters.getInstance("PBKDF2");  
            	else
            		return (AlgorithmParameters)Util.getInstance(Class.forName("java.security.AlgorithmParameters"), "PBKDF2", provInfoSet);
            }
            catch(Throwable throwable)
            {
                // The failure is only logged at level 10 and the search continues with the general
                // names.
                log.writeTrace(10, (new StringBuffer()).append("Search of PBEParameters failed: ").append(throwable.getMessage()).toString());
           }
       }
       // Se prueba primero el nombre sin el sufijo "Wrap" y despues con el
       if (!getRawImplementationName().equals("RC2WrapRC2")) {
              
           // Takes the text before "Wrap": "3DESWrap3DES" gives "3DES". "RC2WrapRC2" skips this
           // step, so it is first tried as "RC2Wrap" below.
           String algName; 
           int i;
           algName = getRawImplementationName();
           i = algName.indexOf("Wrap");

           // indexOf returns either -1 or an index inside the string, so the cut is made whenever
           // "Wrap" occurs; a name without it is tried whole.
           if((i != -1) && (i < algName.length()))
               algName = algName.substring(0, i);
           
           // Failures here are dropped without logging; the next step tries the longer name.
           try
           {

           	if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0))
               		return java.security.AlgorithmParameters.getInstance(algName);  
               	else
               		return (AlgorithmParameters)Util.getInstance(Class.forName("java.security.AlgorithmParameters"), algName, provInfoSet);
           	           

           } catch (Throwable e) {
           }
       }

       // Keeps the text through "Wrap", adding its 4 characters: "3DESWrap3DES" gives "3DESWrap"
       // and "RC2WrapRC2" gives "RC2Wrap". A name without "Wrap" is tried whole again here.
       String algName; 
       int i;
       algName = getRawImplementationName();
       i = algName.indexOf("Wrap");
       if((i != -1) && (i < algName.length()))
           algName = algName.substring(0, i + 4);
           
       try{

    	   	if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0))
           		return java.security.AlgorithmParameters.getInstance(algName);  
           	else
           		return (AlgorithmParameters)Util.getInstance(Class.forName("java.security.AlgorithmParameters"), algName, provInfoSet);
    	   
       } catch (Throwable e) {
    	   	            	   
           // Only this attempt and the PBKDF2 one log their failure; the remaining attempts fail
           // silently.
           log.writeTrace(10, (new StringBuffer()).append("Search of AlgorithmParameters failed: ").append(e.getMessage()).toString());

       }
       
       // Candidate list for the last attempt with a provider set: raw name, OID, then full name.
       String olgNames[] = {getRawImplementationName(), objectID, getImplementationName()};
       

       // This and the next attempt have no else branch, so with a non-empty provider set they
       // return nothing and the search reaches the Util.getInstance call with the three names.
       try
       {

           	if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0))
               	return java.security.AlgorithmParameters.getInstance(getRawImplementationName());
              	
       }catch(Throwable e){
       }

       try {
    	   
           	if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0))
               	return java.security.AlgorithmParameters.getInstance(objectID);
              	
       }catch(Throwable e){
       }

       try {
    	   
           	if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0))
               	return java.security.AlgorithmParameters.getInstance(getImplementationName());
           	else
               	return (AlgorithmParameters)Util.getInstance(Class.forName("java.security.AlgorithmParameters"), olgNames, provInfoSet);
              	
       }catch(Throwable e){
       }

       // Reached only when every attempt above has failed or returned nothing.
       throw new NoSuchAlgorithmException((new StringBuffer()).append("No implementation for ").append(objectID).toString());

   }


   /**
    * The provider name is not passed on; the search runs against the default providers.
    */
   private AlgorithmParameters findParameters(String providerName) throws NoSuchAlgorithmException
    {
	   return findParameters((ProviderInfoSet)null);
       
    }
 
    /**
     * Searches the default providers.
     */
    private AlgorithmParameters findParameters() throws NoSuchAlgorithmException
    {
        return findParameters((ProviderInfoSet)null);
    }


    /**
     * Lets the OID choose the algorithm name, limited to the given providers.
     */
    public AlgorithmParameters getAlgorithmParameters(ProviderInfoSet provInfoSet) throws NoSuchAlgorithmException
    {	
    	return getAlgorithmParameters(null, provInfoSet);
    }    

	/**
	 * 
	 * @param algorithm - Algorithm (see the algorithms supported by the
	 *        selected provider) or null to choose it by the OID
	 * @param provInfoSet - Providers to use or null to use the system's
	 *        default provider 
	 * @return The AlgorithmParametersSpe (Parameters) corresponding to the object id.
	 * @throws NoSuchAlgorithmException If no suitable algorithm was found.
	 */

    public AlgorithmParameters getAlgorithmParameters(String algorithm, ProviderInfoSet provInfoSet) throws NoSuchAlgorithmException
    {
        // Both paths return an AlgorithmParameters object; only the path with stored bytes
        // initializes it.
        AlgorithmParameters algparam;
        try
        {
            // With no bytes, or with the NULL flag set, the search result is returned without init
            // and the algorithm argument is not used.
            if(rawParameters == null || absentAsNull)
                return findParameters(provInfoSet);
            algparam = null;
            
            // A caller-given algorithm name is used as is, with none of the fallback names that
            // findParameters tries.
            if (algorithm!=null){
                if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0))
                	algparam = java.security.AlgorithmParameters.getInstance(algorithm);   
                else
                	algparam=(AlgorithmParameters)Util.getInstance(Class.forName("java.security.AlgorithmParameters"), algorithm, provInfoSet);
            }
            else
            	algparam = findParameters(provInfoSet);

            
            // An init failure is printed to standard error and not rethrown; the same object is
            // returned either way.
            try{
                algparam.init(rawParameters);	
    		}
    		catch (Throwable e) 
    		{
    			e.printStackTrace();
    		}
            
            
            return algparam;
        }
        catch(NoSuchAlgorithmException nsalgex)
        {
        	// Rethrown unchanged so callers see the message from findParameters or the provider
        	// lookup.
        	throw nsalgex;
        }
        catch(NoSuchProviderException nspex)
        {
        	// The message names the provider class of the last ProviderInfo in the set.
        	throw new NoSuchAlgorithmException("No such provider: " + ((ProviderInfo)provInfoSet.getArrayList().get(provInfoSet.getArrayList().size()-1)).getProviderClassName());
        }    
        catch(IOException ioex)
        {
        	// Other failures surface as unchecked exceptions that carry only the original toString
        	// text, without the cause.
        	throw new RuntimeException(ioex.toString());
        }
        catch(Throwable e)
        {
        	throw new RuntimeException(e.toString());
        }
    }


	/**
	 * 
	 * @param algorithm - Algorithm (see the algorithms supported by the
	 *        selected provider) or null to choose it by the OID
	 * @param providerName - Provider name (see the ones in the running
	 *        Java) or null to use the system's default provider 
	 * @return The AlgorithmParametersSpe (Parameters) corresponding to the object id.
	 * @throws NoSuchAlgorithmException If no suitable algorithm was found.
	 */


    public AlgorithmParameters getAlgorithmParameters(String algorithm, String providerName) throws NoSuchAlgorithmException
    {
        // Builds a one-element ProviderInfoSet for an installed provider. A null or unknown name
        // leaves the set null, so getAlgorithmParameters(null, "NotInstalled") behaves like the
        // default-provider call instead of failing.
        ProviderInfo provInfo = null;
        ProviderInfoSet provInfoSet = null;
        Provider prov=null;
    	
        if (providerName != null){
        	if ((prov = Security.getProvider(providerName))!=null){
        		provInfo = new ProviderInfo();
        		provInfo.setProviderName(providerName);
        		provInfo.setProviderClassName(prov.getClass().getName());

        		ArrayList<ProviderInfo> al = new ArrayList<ProviderInfo>();
        		al.add(provInfo);
        		provInfoSet = new ProviderInfoSet(al);

        	}
        }

        return getAlgorithmParameters(algorithm, provInfoSet);
    }

    /**
    * Returns the AlgorithmParameters (Parameters) corresponding to the object id, using the system provider
    */
   public AlgorithmParameters getAlgorithmParameters(String algorithm) throws NoSuchAlgorithmException
   {
       // Uses the default providers; a null algorithm means the OID chooses.
       return getAlgorithmParameters(algorithm, (String)null);
   }
   
   public AlgorithmParameters getAlgorithmParameters() throws NoSuchAlgorithmException
   {
       return getAlgorithmParameters((String)null, (String)null);
   }

   /**
    * Returns the OID, not the JCA name.
    */
   public String getAlgorithm()
   {
       return objectID;
   }
   
   /**
    * Compares OIDs only, so two instances with the same OID but different parameters or NULL flags
    * are equal.
    */
   public boolean equals(Object o)
   {
       if(!(o instanceof AlgorithmID))
           return false;
       else
           return objectID.equals(((AlgorithmID)o).objectID);
   }

   /**
    * Chooses whether missing parameters are encoded as ASN.1 NULL; see the field for every effect
    * of the flag.
    */
   public void encodeAbsentParametersAsNull(boolean flag)
   {
       absentAsNull = flag;
   }

   /**
    * Copies the three fields into a new AlgorithmID through the default constructor, so nothing is
    * registered. The parameter array is shared with the original, and a subclass calling this gets
    * a plain AlgorithmID.
    */
   public Object clone()
   {
       AlgorithmID algorithmid;
       algorithmid = new AlgorithmID();
       algorithmid.objectID = objectID;
       algorithmid.absentAsNull = absentAsNull;
       algorithmid.rawParameters = rawParameters;
       return algorithmid;
   }

   /**
    * Adds or replaces the name for an OID for all instances; Hashtable throws NullPointerException
    * on a null key or value.
    */
   public static void register(String s, String s1)
   {
       implementations.put(s, s1);
       
   }

   /**
    * True when the OID has a registered name; a null argument makes Hashtable throw
    * NullPointerException.
    */
   public static boolean isDefined(String s)
   {
       Object obj;
       obj = implementations.get(s);
       if(obj != null)
           return true;
       else
           return false;
   }

   /**
    * Points the instance at a new OID and copies the old OID's name to it; the old mapping stays.
    * If the old OID has no name, put throws on the null value and false is returned after objectID
    * has already been set.
    */
   public static boolean changeObjectID(AlgorithmID algorithmid, String s)
   {
       try
       {
           String s1 = (String)implementations.get(algorithmid.objectID);
 
           algorithmid.objectID = s;
           implementations.put(s, s1);
       }
       catch(Exception exception)
       {
           return false;
       }
       return true;
   }

   /**
    * Like changeObjectID, but the name is only copied when one exists, so it returns true whether
    * or not the old OID was registered; false comes only when the lookup itself throws.
    */
   public static boolean changeOIDString(AlgorithmID algorithmid, String s)
   {
       String s1 = null;
       try
       {
           s1 = (String)implementations.get(algorithmid.objectID);
         }
       catch(Exception exception)
       {
           return false;
       }
       algorithmid.objectID = s;
       if(s1 != null)
           implementations.put(s, s1);
       return true;
   }

   /**
    * Leaves objectID null and registers nothing; clone starts from this constructor.
    */
   public AlgorithmID()
   {
       absentAsNull = false;
       rawParameters = null;
   }

   /**
    * Registers s1 under s as a side effect, replacing any earlier name, and sets the
    * NULL-parameter flag.
    */
   public AlgorithmID(String s, String s1, boolean flag)
   {
       this();
       objectID = s;
       implementations.put(s, s1);
       absentAsNull = flag;
   }

   /**
    * Same registration as the three-argument form, with the NULL flag left false.
    */
   public AlgorithmID(String s, String s1)
   {
       this();
       objectID = s;
       implementations.put(objectID, s1);
     }

   /**
    * Registers nothing; the instance has a name only if the OID is already in the table.
    */
   public AlgorithmID(String s)
   {
       this();
     
       objectID = s;
   }

   /**
    * Takes the NULL flag and the DER bytes from the Parameters holder; a holder without bytes
    * leaves rawParameters null, and a null holder leaves both defaults.
    */
   public AlgorithmID(String s, Parameters parameters)
   {
       this();
        objectID = s;
       if(parameters != null)
           {
           
           absentAsNull = parameters.esNulo;
           if(parameters.derCodedValue != null)
               rawParameters = parameters.derCodedValue;
       	}
       else
       {
           rawParameters = null;
           absentAsNull = false;
       }
       
   }

   /**
    * Writes the parameters, then the OID, and last the SEQUENCE header whose length is how much
    * the stream grew since entry. If parameters and OID added 13 bytes, encodeSEQ gets 13. The
    * stream must be a BAOSInvertido, since the casts throw ClassCastException otherwise.
    */
   public void encode(OutputStream outputstream)
       throws IOException
   {
       int i = ((BAOSInvertido)outputstream).size();
       if(absentAsNull)
           DerCoder.encodeNull(outputstream);
       else
       if(rawParameters != null)
       {
           try
           {
        	   if (getImplementationName().toLowerCase().indexOf("idea/cbc")>=0){//caso especial: se codifican los parametros sin la cabecera SEQ
        		   // Only the first two bytes are dropped, the 0x30 SEQUENCE tag and a single
        		   // length byte. A 10-byte array starting 0x30 0x08 writes its last 8 bytes;
        		   // bytes that do not start with 0x30 are written whole.
        		   if (rawParameters[0]==(byte)0x30) { 
        			   log.writeTrace(30, "IDEA/CBC, codificamos los pamarametros si el SEQ.");
        			   byte[] aux = new byte[rawParameters.length-2];
        			   System.arraycopy(rawParameters, 2, aux, 0, rawParameters.length-2);
        			   outputstream.write(aux);
        		   }
        		   else 
        			   outputstream.write(rawParameters);
        	   }
        	   else
        		   outputstream.write(rawParameters);
           }
           catch (NoSuchAlgorithmException e)
           {
               // With no registered name the IDEA check cannot run, so the bytes go out unchanged.
               log.writeTrace(10, "No encontrado algoritmo de implementación. Codificamos los parametros tal cual.");
               outputstream.write(rawParameters);
           }
       }
       DerCoder.encodeOID(objectID, outputstream);
       // The header is written after the content, so its length must be taken from the size
       // difference rather than from any single part.
       DerCoder.encodeSEQ(((BAOSInvertido)outputstream).size() - i, outputstream);
   }

	/**
	 * Uses a fresh BAOSInvertido because encode casts its stream to that type, and returns its
	 * bytes once encode has added the SEQUENCE header.
	 */
	public byte[] getEncoded() throws IOException
	{
		    byte b[];
	  
		    BAOSInvertido baoir = new BAOSInvertido();
		    encode(baoir);
		    b = baoir.toByteArray();
		    
		    return b;
	}

   /**
    * Writes the same parameters and OID as encode, with the same IDEA/CBC trimming, but adds no
    * SEQUENCE header, so the caller supplies the tag and length. The stream must still be a
    * BAOSInvertido.
    */
   public void encodeImplicit(OutputStream outputstream)
   throws IOException
{
       ((BAOSInvertido)outputstream).size();
       if(absentAsNull)
           DerCoder.encodeNull(outputstream);
       else
       if(rawParameters != null)
       {
           try
           {
        	   if (getImplementationName().toLowerCase().indexOf("idea/cbc")>=0){//caso especial: se codifican los parametros sin la cabecera SEQ
        		   if (rawParameters[0]==(byte)0x30) { 
        			   log.writeTrace(30, "IDEA/CBC, codificamos los pamarametros si el SEQ.");
        			   byte[] aux = new byte[rawParameters.length-2];
        			   System.arraycopy(rawParameters, 2, aux, 0, rawParameters.length-2);
        			   outputstream.write(aux);
        		   }
        		   else 
        			   outputstream.write(rawParameters);
        	   }
        	   else
        		   outputstream.write(rawParameters);
           }
           catch (NoSuchAlgorithmException e)
           {
               log.writeTrace(10, "No encontrado algoritmo de implementación. Codificamos los parametros tal cual.");
               outputstream.write(rawParameters);
           }
       }
       DerCoder.encodeOID(objectID, outputstream);
}
	
	/**
	 * Returns the algorithm OID given it's name, using internally the JCE
	 * algorithm names. Some names could be standard names by other providers too
	 * 
	 * @param name Algorithm name
	 * @return A copy of the matching AlgorithmID, or null if none was found
	 */
	public static AlgorithmID getAlgOIDByName(String name) {
		// The chain below compares with equalsIgnoreCase and returns a clone of the first matching
		// constant, so callers can change the result's parameters without touching the shared
		// constants.
		log.writeTrace(20, "Entrando en getAlgOIDByName(name) con name = " + name);
		// Any name containing '.' is taken as an OID, with a leading "OID." removed: "OID.1.2.3"
		// gives an AlgorithmID for "1.2.3". The one-argument constructor registers nothing, so the
		// result has a name only if that OID is already known.
		if(name.indexOf('.') != -1)
		{
            
		    if (name.startsWith("OID."))
					return new AlgorithmID(name.substring("OID.".length()));
					
				else
					return new AlgorithmID(name);
		}
		//Message digest
		if(name.equalsIgnoreCase("MD5"))
		        return (AlgorithmID)md5.clone();
		    //MD2
		else if(name.equalsIgnoreCase("MD2"))
		        return (AlgorithmID)md2.clone();
		    //SHA-1
		else if(name.equalsIgnoreCase("SHA") || 
		        name.equalsIgnoreCase("SHA1") || 
		 		name.equalsIgnoreCase("SHA-1"))
            return (AlgorithmID)sha1.clone();
        //SHA-2 (256-bit)
		else if(name.equalsIgnoreCase("SHA2") || 
		        name.equalsIgnoreCase("SHA256") || 
				name.equalsIgnoreCase("SHA-2") || 
				name.equalsIgnoreCase("SHA-256"))
            return (AlgorithmID)sha256.clone();		
		//PKI
		else if(name.equalsIgnoreCase("RSA/OAEP") ||
		        name.equalsIgnoreCase("RSAES-OAEP") ||
		        name.equalsIgnoreCase("RSA-OAEP") ||
		        name.equalsIgnoreCase("RSA/ECB/OAEPWITHSHA1ANDMGF1PADDING") ||
		        name.equalsIgnoreCase("RSA/ECB/OAEPWITHSHA-1ANDMGF1PADDING") ||
		        name.equalsIgnoreCase("RSA/ECB/OAEPPADDING") ||
		        name.equalsIgnoreCase("RSA/NONE/OAEPPADDING") ||
		        name.equalsIgnoreCase("RSA//OAEPPADDING"))
                    return (AlgorithmID)rsaoaep.clone();
				else if(name.equalsIgnoreCase("Diffie-Hellman") || 
		        name.equalsIgnoreCase("DH"))
                return (AlgorithmID)dhKeyAgreement.clone();
						else if(name.equalsIgnoreCase("ESDH"))
		        return (AlgorithmID)esdhKeyAgreement.clone();
		
						else if(name.equalsIgnoreCase("DSA") || 
		        name.equalsIgnoreCase("DSA/NoPadding"))
            return (AlgorithmID)dsa.clone();
        //DSA/PKCS#1
		else if(name.equalsIgnoreCase("DSA/PKCS1"))
		        return (AlgorithmID)dsa.clone();
            //MGF#1
		else if(name.equalsIgnoreCase("MGF1"))
		        return (AlgorithmID)mgf1.clone();
		    else if(name.equalsIgnoreCase("pSpecified"))
                return (AlgorithmID)pSpecified.clone();
				else if(name.equalsIgnoreCase("MD5withRSA") || 
		        name.equalsIgnoreCase("MD5withRSAEncryption") ||
		        name.equalsIgnoreCase("MD5/RSA"))
                return (AlgorithmID)md5WithRSAEncryption.clone();
		    else if(name.equalsIgnoreCase("MD2withRSA") || 
		        name.equalsIgnoreCase("MD2withRSAEncryption") ||
		        name.equalsIgnoreCase("MD2/RSA"))
                return (AlgorithmID)md2WithRSAEncryption.clone();	
	            else if(name.equalsIgnoreCase("MD5withDSA") || 
		        name.equalsIgnoreCase("MD5/DSA") ||
				name.equalsIgnoreCase("MD5withDSAEncryption"))
                return (AlgorithmID)md5WithDSAEncryption.clone();
						else if(name.equalsIgnoreCase("SHAwithDSA") || 
		        name.equalsIgnoreCase("SHA1withDSA") ||
				name.equalsIgnoreCase("SHA-1withDSA") ||
				name.equalsIgnoreCase("SHA/DSA") ||
				name.equalsIgnoreCase("SHA1/DSA") ||
				name.equalsIgnoreCase("SHA-1/DSA") ||
				name.equalsIgnoreCase("DSAWithSHA1"))
                return (AlgorithmID)dsaWithSHA1.clone();
			else if(name.equalsIgnoreCase("SHA1WithRSA") || 
				    name.equalsIgnoreCase("SHA1/RSA") ||
					name.equalsIgnoreCase("SHA-1/RSA") ||
					name.equalsIgnoreCase("SHAWithRSA") ||
					name.equalsIgnoreCase("SHA/RSA"))
                    return (AlgorithmID)sha1WithRSAEncryption_.clone();
			else if(name.equalsIgnoreCase("sha1WithRSAEncryption") || 
					name.equalsIgnoreCase("shaWithRSAEncryption") ||
				    name.equalsIgnoreCase("SHA1/RSA/Encryption") ||
					name.equalsIgnoreCase("SHA-1/RSA/Encryption") ||
					name.equalsIgnoreCase("SHA/RSA/Encryption"))
                    return (AlgorithmID)sha1WithRSAEncryption.clone();
			else if(name.equalsIgnoreCase("SHA2WithRSA") || 
				    name.equalsIgnoreCase("SHA256WithRSA") ||
					name.equalsIgnoreCase("SHA-256WithRSA") ||
					name.equalsIgnoreCase("SHA2/RSA") ||
					name.equalsIgnoreCase("SHA256/RSA") ||				
					name.equalsIgnoreCase("SHA-2/RSA") ||
					name.equalsIgnoreCase("SHA-256/RSA"))
                    return (AlgorithmID)sha256WithRSAEncryption.clone();
			else if(name.equalsIgnoreCase("sha2WithRSAEncryption") || 
				    name.equalsIgnoreCase("sha256WithRSAEncryption") ||
					name.equalsIgnoreCase("SHA2/RSA/Encryption") ||
					name.equalsIgnoreCase("SHA256/RSA/Encryption") ||
					name.equalsIgnoreCase("SHA-2/RSA/Encryption") ||
					name.equalsIgnoreCase("SHA-256/RSA/Encryption"))
                    return (AlgorithmID)sha256WithRSAEncryption.clone();
			else if(name.equalsIgnoreCase("SHA5WithRSA") || 
				    name.equalsIgnoreCase("SHA512WithRSA") ||
					name.equalsIgnoreCase("SHA-512WithRSA") ||
					name.equalsIgnoreCase("SHA5/RSA") ||
					name.equalsIgnoreCase("SHA512/RSA") ||
					name.equalsIgnoreCase("SHA-5/RSA") ||
					name.equalsIgnoreCase("SHA-512/RSA"))
                    return (AlgorithmID)sha512WithRSAEncryption.clone();
            else if(name.equalsIgnoreCase("sha5WithRSAEncryption") || 
				    name.equalsIgnoreCase("sha512WithRSAEncryption") ||
					name.equalsIgnoreCase("SHA5/RSA/Encryption") ||
					name.equalsIgnoreCase("SHA512/RSA/Encryption") ||
					name.equalsIgnoreCase("SHA-5/RSA/Encryption") ||
					name.equalsIgnoreCase("SHA-512/RSA/Encryption"))	
				    return (AlgorithmID)sha512WithRSAEncryption.clone();
			else if(name.equalsIgnoreCase("RSA/PKCS1") || 
				    name.equalsIgnoreCase("RSA") ||	
					name.equalsIgnoreCase("RSA/NoPadding"))
                
                return (AlgorithmID)rsaEncryption.clone();
		
		//Cifradores simetricos
        
				else if(name.equalsIgnoreCase("DESede/CBC/PKCS5Padding") ||
		        name.equalsIgnoreCase("DESede/CBC") ||
		        name.equalsIgnoreCase("3DES/CBC") ||
		        name.equalsIgnoreCase("3DES/CBC/PKCS5Padding") ||
		        name.equalsIgnoreCase("TripleDES/CBC") ||
		        name.equalsIgnoreCase("TripleDES/CBC/PKCS5Padding") ||
		        name.equalsIgnoreCase("DES-ede/CBC") ||
		        name.equalsIgnoreCase("DES-ede/CBC/PKCS5Padding") ||
		        name.equalsIgnoreCase("3-DES/CBC") ||
		        name.equalsIgnoreCase("3-DES/CBC/PKCS5Padding") ||
		        name.equalsIgnoreCase("Triple-DES/CBC") ||
		        name.equalsIgnoreCase("Triple-DES/CBC/PKCS5Padding") ||
		        name.equalsIgnoreCase("DES3/CBC") ||
		        name.equalsIgnoreCase("DES3/CBC/PKCS5Padding") ||
		        name.equalsIgnoreCase("DES-3/CBC") ||
		        name.equalsIgnoreCase("DES-3/CBC/PKCS5Padding"))
                    return (AlgorithmID)des_EDE3_CBC.clone();
				else if(name.equalsIgnoreCase("DESede/ECB/PKCS5Padding") ||
		        name.equalsIgnoreCase("DESede/ECB") ||
		        name.equalsIgnoreCase("DESede") ||
		        name.equalsIgnoreCase("3DES/ECB/PKCS5Padding") ||
		        name.equalsIgnoreCase("3DES/ECB") ||
		        name.equalsIgnoreCase("3DES") ||
		        name.equalsIgnoreCase("TripleDES/ECB/PKCS5Padding") ||
		        name.equalsIgnoreCase("TripleDES/ECB") ||
		        name.equalsIgnoreCase("TripleDES") ||
		        name.equalsIgnoreCase("DES-ede/ECB/PKCS5Padding") ||
		        name.equalsIgnoreCase("DES-ede/ECB") ||
		        name.equalsIgnoreCase("DES-ede") ||
		        name.equalsIgnoreCase("3-DES/ECB/PKCS5Padding") ||
		        name.equalsIgnoreCase("3-DES/ECB") ||
		        name.equalsIgnoreCase("3-DES") ||
		        name.equalsIgnoreCase("Triple-DES/ECB/PKCS5Padding") ||
		        name.equalsIgnoreCase("Triple-DES/ECB") ||
		        name.equalsIgnoreCase("Triple-DES") ||
		        name.equalsIgnoreCase("DES3/ECB/PKCS5Padding") ||
		        name.equalsIgnoreCase("DES3/ECB") ||
		        name.equalsIgnoreCase("DES3") ||
		        name.equalsIgnoreCase("DES-3/ECB/PKCS5Padding") ||
		        name.equalsIgnoreCase("DES-3/ECB") ||
		        name.equalsIgnoreCase("DES-3"))
                    return (AlgorithmID)des_EDE3.clone();
		    else if(name.equalsIgnoreCase("DES/CBC") ||
		        name.equalsIgnoreCase("DES/CBC/PKCS5Padding"))
                    return (AlgorithmID)des_CBC.clone();
		    else if(name.equalsIgnoreCase("DES") ||	
		        name.equalsIgnoreCase("DES/ECB") ||	
		        name.equalsIgnoreCase("DES/ECB/NoPadding"))
                    {
                    // "DES", "DES/ECB" and "DES/ECB/NoPadding" all give the no-padding constant; a
                    // PKCS5 DES name is needed to reach des_ECB_PKCS5Padding.
                    log.writeTrace(30, "returning des_ECB_NoPadding: " + des_ECB_NoPadding);
                    return (AlgorithmID)des_ECB_NoPadding.clone();
                    }
				else if(name.equalsIgnoreCase("DES") ||	
		        name.equalsIgnoreCase("DES/ECB") ||	
		        name.equalsIgnoreCase("DES/ECB/NoPadding"))
                {
                    log.writeTrace(30, "returning des_ECB_NoPadding: " + des_ECB_NoPadding);
		    return (AlgorithmID)des_ECB_NoPadding.clone();
                }
		    else if(name.equalsIgnoreCase("DES/PKCS5Padding") ||	
		        name.equalsIgnoreCase("DES/ECB/PKCS5Padding"))
                return (AlgorithmID)des_ECB_PKCS5Padding.clone();
			else if(name.equalsIgnoreCase("RC2/CBC"))
                return (AlgorithmID)rc2_CBC.clone();
			else if(name.equalsIgnoreCase("RC2Wrap") ||
		        name.equalsIgnoreCase("RC2WrapRC2"))
		        return (AlgorithmID)cms_rc2_wrap.clone();
			
			else if(name.equalsIgnoreCase("IDEA/CBC"))
                return (AlgorithmID)idea_CBC.clone();
			else if(name.equalsIgnoreCase("IDEA/ECB"))
                return (AlgorithmID)idea_ECB.clone();
			else if((name.toUpperCase().indexOf("AES") >= 0 || name.toUpperCase().indexOf("RIJNDAEL") >= 0)
					&& name.toUpperCase().indexOf("WRAP") < 0
					&& (name.indexOf('/') < 0 || name.toUpperCase().indexOf("/CBC") >= 0)) {
				// A name containing "AES" or "RIJNDAEL" matches here when it is not a wrap name and
				// names no mode or the CBC mode; other AES names go on to the search below. The key
				// size is chosen by the first of "128", "192" or "256" found, and 128 is the
				// default. So "AES256-128" gives aes128_CBC.
				return (AlgorithmID)(name.toUpperCase().indexOf("128") >=0 ?	aes128_CBC : name.toUpperCase().indexOf("192") >=0 ? aes192_CBC : name.toUpperCase().indexOf("256") >=0 ? aes256_CBC : aes128_CBC).clone();
			}
			
			else {				

				// Carga una sola vez los alias OID declarados por los proveedores instalados
				if (!initImplementations) {
					// Walks every installed provider's keys looking for alias entries of the form
					// "Alg.Alias.<type>.OID.<oid>". A key "Alg.Alias.Signature.OID.1.2.3" with
					// value "SHA256withRSA" maps "1.2.3" to "SHA256WITHRSA".
					Provider[] providers = Security.getProviders();
					String oid;
					for (int p=0; p<providers.length;p++) {
						
						for (Enumeration e=providers[p].keys(); e.hasMoreElements();) {
							String alg = (String)e.nextElement();
						    if (alg.toUpperCase().startsWith("ALG.ALIAS")){

						        // Finds "OID." in the upper-cased key and moves past its four
						        // characters to reach the dotted OID.
						        int i = alg.toUpperCase().indexOf("OID.",0);
						        if (i != -1){	//Algoritmo aparece con OID registrado ...
				                    i+="OID.".length();
				                    if (i == alg.length())
				    					break;
				        			if (implementations==null){
				        				implementations = new Hashtable(11);
				        			}
				    				oid = alg.substring(i);
				    				// Alias values are stored upper-cased, unlike the names
				    				// registered by the constructors.
				    				String impl = providers[p].getProperty(alg).toUpperCase();
				    				// Existing entries are never overwritten, so names from the
				    				// constructors win, and among providers the first in
				    				// Security.getProviders order wins.
				    				if (implementations.get(oid)==null)
				    					implementations.put(oid, impl);
						        }
						    }
						}
					}
					// Set after the loops so a later call skips the scan and only searches the
					// table.
					initImplementations = true;
				}
				// Searches the whole table for a name equal to the argument. Hashtable enumeration
				// order is not fixed, so when several OIDs share a name, such as "HMAC/SHA-1"
				// registered for two OIDs, either may be returned.
				Enumeration enumImplementations = implementations.keys();
				while(enumImplementations.hasMoreElements()) {
					
					String oid = (String)enumImplementations.nextElement();
				
					// This comparison is case-sensitive, unlike the chain above, so a name found
					// only through the provider scan matches only when given in upper case.
					if (implementations.get(oid).equals(name))
						return new AlgorithmID(oid);
				}
				// Null, not an exception, when neither the chain nor the table knows the name.
				return null;
			}			
			
	}



    /**
     * Maps names like getAlgOIDByName but returns the shared constants themselves, so a caller
     * that changes the result changes them for everyone. The AES test here has no wrap or mode
     * filter.
     */
    private static AlgorithmID lookupByName(String name) {
        log.writeTrace(20, "Entrando en getAlgOIDByName(name) con name = " + name);
        if(name.indexOf('.') != -1) {
            if(name.startsWith("OID."))
                return new AlgorithmID(name.substring("OID.".length()));
            else
                return new AlgorithmID(name);
        }
        // First match wins, compared with equalsIgnoreCase, as in getAlgOIDByName.
        if(name.equalsIgnoreCase("MD5")) return md5;
        else if(name.equalsIgnoreCase("MD2")) return md2;
        else if(name.equalsIgnoreCase("SHA") ||
                name.equalsIgnoreCase("SHA1") ||
                name.equalsIgnoreCase("SHA-1")) return sha1;
        else if(name.equalsIgnoreCase("SHA2") ||
                name.equalsIgnoreCase("SHA256") ||
                name.equalsIgnoreCase("SHA-2") ||
                name.equalsIgnoreCase("SHA-256")) return sha256;
        else if(name.equalsIgnoreCase("RSA/OAEP") ||
                name.equalsIgnoreCase("RSAES-OAEP") ||
                name.equalsIgnoreCase("RSA-OAEP") ||
                name.equalsIgnoreCase("RSA/ECB/OAEPWITHSHA1ANDMGF1PADDING") ||
                name.equalsIgnoreCase("RSA/ECB/OAEPWITHSHA-1ANDMGF1PADDING") ||
                name.equalsIgnoreCase("RSA/ECB/OAEPPADDING") ||
                name.equalsIgnoreCase("RSA/NONE/OAEPPADDING") ||
                name.equalsIgnoreCase("RSA//OAEPPADDING")) return rsaoaep;
		  else if(name.equalsIgnoreCase("Diffie-Hellman") || name.equalsIgnoreCase("DH")) return dhKeyAgreement;
          else if(name.equalsIgnoreCase("ESDH")) return esdhKeyAgreement;
          else if(name.equalsIgnoreCase("DSA") || name.equalsIgnoreCase("DSA/NoPadding")) return dsa;
          else if(name.equalsIgnoreCase("DSA/PKCS1")) return dsa;
          else if(name.equalsIgnoreCase("MGF1")) return mgf1;
          else if(name.equalsIgnoreCase("pSpecified")) return pSpecified;
          else if(name.equalsIgnoreCase("MD5withRSA") || 
                  name.equalsIgnoreCase("MD5withRSAEncryption") ||
                  name.equalsIgnoreCase("MD5/RSA")) return md5WithRSAEncryption;
          else if(name.equalsIgnoreCase("MD2withRSA") || 
                  name.equalsIgnoreCase("MD2withRSAEncryption") ||
                  name.equalsIgnoreCase("MD2/RSA")) return md2WithRSAEncryption;
          else if(name.equalsIgnoreCase("MD5withDSA") || 
                  name.equalsIgnoreCase("MD5/DSA") ||
                  name.equalsIgnoreCase("MD5withDSAEncryption")) return md5WithDSAEncryption;
          else if(name.equalsIgnoreCase("SHAwithDSA") || 
                  name.equalsIgnoreCase("SHA1withDSA") ||
                  name.equalsIgnoreCase("SHA-1withDSA") ||
                  name.equalsIgnoreCase("SHA/DSA") ||
                  name.equalsIgnoreCase("SHA1/DSA") ||
                  name.equalsIgnoreCase("SHA-1/DSA") ||
                  name.equalsIgnoreCase("DSAWithSHA1")) return dsaWithSHA1;
          else if(name.equalsIgnoreCase("SHA1WithRSA") || 
                  name.equalsIgnoreCase("SHA1/RSA") ||
                  name.equalsIgnoreCase("SHA-1/RSA") ||
                  name.equalsIgnoreCase("SHAWithRSA") ||
                  name.equalsIgnoreCase("SHA/RSA")) return sha1WithRSAEncryption_;
          else if(name.equalsIgnoreCase("sha1WithRSAEncryption") || 
                  name.equalsIgnoreCase("shaWithRSAEncryption") ||
                  name.equalsIgnoreCase("SHA1/RSA/Encryption") ||
                  name.equalsIgnoreCase("SHA-1/RSA/Encryption") ||
                  name.equalsIgnoreCase("SHA/RSA/Encryption")) return sha1WithRSAEncryption;
          else if(name.equalsIgnoreCase("SHA2WithRSA") || 
                  name.equalsIgnoreCase("SHA256WithRSA") ||
                  name.equalsIgnoreCase("SHA-256WithRSA") ||
                  name.equalsIgnoreCase("SHA2/RSA") ||
                  name.equalsIgnoreCase("SHA256/RSA") ||				
                  name.equalsIgnoreCase("SHA-2/RSA") ||
                  name.equalsIgnoreCase("SHA-256/RSA")) return sha256WithRSAEncryption;
          else if(name.equalsIgnoreCase("sha2WithRSAEncryption") || 
                  name.equalsIgnoreCase("sha256WithRSAEncryption") ||
                  name.equalsIgnoreCase("SHA2/RSA/Encryption") ||
                  name.equalsIgnoreCase("SHA256/RSA/Encryption") ||
                  name.equalsIgnoreCase("SHA-2/RSA/Encryption") ||
                  name.equalsIgnoreCase("SHA-256/RSA/Encryption")) return sha256WithRSAEncryption;
          else if(name.equalsIgnoreCase("SHA5WithRSA") || 
                  name.equalsIgnoreCase("SHA512WithRSA") ||
                  name.equalsIgnoreCase("SHA-512WithRSA") ||
                  name.equalsIgnoreCase("SHA5/RSA") ||
                  name.equalsIgnoreCase("SHA512/RSA") ||
                  name.equalsIgnoreCase("SHA-5/RSA") ||
                  name.equalsIgnoreCase("SHA-512/RSA")) return sha512WithRSAEncryption;
          else if(name.equalsIgnoreCase("sha5WithRSAEncryption") || 
                  name.equalsIgnoreCase("sha512WithRSAEncryption") ||
                  name.equalsIgnoreCase("SHA5/RSA/Encryption") ||
                  name.equalsIgnoreCase("SHA512/RSA/Encryption") ||
                  name.equalsIgnoreCase("SHA-5/RSA/Encryption") ||
                  name.equalsIgnoreCase("SHA-512/RSA/Encryption")) return sha512WithRSAEncryption;
          else if(name.equalsIgnoreCase("RSA/PKCS1") || 
                  name.equalsIgnoreCase("RSA") ||	
                  name.equalsIgnoreCase("RSA/NoPadding")) return rsaEncryption;
        else if(name.equalsIgnoreCase("DESede/CBC/PKCS5Padding") ||
                name.equalsIgnoreCase("DESede/CBC") ||
                name.equalsIgnoreCase("3DES/CBC") ||
                name.equalsIgnoreCase("3DES/CBC/PKCS5Padding") ||
                name.equalsIgnoreCase("TripleDES/CBC") ||
                name.equalsIgnoreCase("TripleDES/CBC/PKCS5Padding") ||
                name.equalsIgnoreCase("DES-ede/CBC") ||
                name.equalsIgnoreCase("DES-ede/CBC/PKCS5Padding") ||
                name.equalsIgnoreCase("3-DES/CBC") ||
                name.equalsIgnoreCase("3-DES/CBC/PKCS5Padding") ||
                name.equalsIgnoreCase("Triple-DES/CBC") ||
                name.equalsIgnoreCase("Triple-DES/CBC/PKCS5Padding") ||
                name.equalsIgnoreCase("DES3/CBC") ||
                name.equalsIgnoreCase("DES3/CBC/PKCS5Padding") ||
                name.equalsIgnoreCase("DES-3/CBC") ||
                name.equalsIgnoreCase("DES-3/CBC/PKCS5Padding")) return des_EDE3_CBC;
        else if(name.equalsIgnoreCase("DESede/ECB/PKCS5Padding") ||
                name.equalsIgnoreCase("DESede/ECB") ||
                name.equalsIgnoreCase("DESede") ||
                name.equalsIgnoreCase("3DES/ECB/PKCS5Padding") ||
                name.equalsIgnoreCase("3DES/ECB") ||
                name.equalsIgnoreCase("3DES") ||
                name.equalsIgnoreCase("TripleDES/ECB/PKCS5Padding") ||
                name.equalsIgnoreCase("TripleDES/ECB") ||
                name.equalsIgnoreCase("TripleDES") ||
                name.equalsIgnoreCase("DES-ede/ECB/PKCS5Padding") ||
                name.equalsIgnoreCase("DES-ede/ECB") ||
                name.equalsIgnoreCase("DES-ede") ||
                name.equalsIgnoreCase("3-DES/ECB/PKCS5Padding") ||
                name.equalsIgnoreCase("3-DES/ECB") ||
                name.equalsIgnoreCase("3-DES") ||
                name.equalsIgnoreCase("Triple-DES/ECB/PKCS5Padding") ||
                name.equalsIgnoreCase("Triple-DES/ECB") ||
                name.equalsIgnoreCase("Triple-DES") ||
                name.equalsIgnoreCase("DES3/ECB/PKCS5Padding") ||
                name.equalsIgnoreCase("DES3/ECB") ||
                name.equalsIgnoreCase("DES3") ||
                name.equalsIgnoreCase("DES-3/ECB/PKCS5Padding") ||
                name.equalsIgnoreCase("DES-3/ECB") ||
                name.equalsIgnoreCase("DES-3")) return des_EDE3;
        else if(name.equalsIgnoreCase("DES/CBC") ||
                name.equalsIgnoreCase("DES/CBC/PKCS5Padding")) {
            return des_CBC; 
        } else if(name.equalsIgnoreCase("DES") ||	
                name.equalsIgnoreCase("DES/ECB") ||	
                name.equalsIgnoreCase("DES/ECB/NoPadding")) {
            log.writeTrace(30, "returning des_ECB_NoPadding: " + des_ECB_NoPadding);
            return des_ECB_NoPadding;
        } else if(name.equalsIgnoreCase("DES") ||	
                name.equalsIgnoreCase("DES/ECB") ||	
                name.equalsIgnoreCase("DES/ECB/NoPadding")) {
            log.writeTrace(30, "returning des_ECB_NoPadding: " + des_ECB_NoPadding);
            return des_ECB_NoPadding;
        } else if(name.equalsIgnoreCase("DES/PKCS5Padding") ||	
                name.equalsIgnoreCase("DES/ECB/PKCS5Padding")) return des_ECB_PKCS5Padding;
        else if(name.equalsIgnoreCase("RC2/CBC")) return rc2_CBC;
        else if(name.equalsIgnoreCase("RC2Wrap") ||
                name.equalsIgnoreCase("RC2WrapRC2")) return cms_rc2_wrap;
        else if(name.equalsIgnoreCase("IDEA/CBC")) return idea_CBC;
        else if(name.equalsIgnoreCase("IDEA/ECB")) return idea_ECB;
        else if(name.toUpperCase().indexOf("AES") >= 0 ||
                name.toUpperCase().indexOf("RIJNDAEL") >= 0) {
            // Any name containing AES or RIJNDAEL ends here: "AES/ECB/PKCS5Padding" gives
            // aes128_CBC, while getAlgOIDByName would send that name on to the table search.
            return name.toUpperCase().indexOf("128") >= 0 ?	aes128_CBC : 
                name.toUpperCase().indexOf("192") >= 0 ? aes192_CBC : 
                name.toUpperCase().indexOf("256") >= 0 ? aes256_CBC : 
                aes128_CBC;
        }
        else {				
            // Carga una sola vez los alias OID declarados por los proveedores instalados
            if (!initImplementations) {
                // Same one-time provider alias scan as in getAlgOIDByName, sharing the same flag
                // and table.
                Provider[] providers = Security.getProviders();
                for (int p=0; p<providers.length;p++) {
                    
                    for (Enumeration e=providers[p].keys(); e.hasMoreElements();) {
                        String alg = (String)e.nextElement();
                        if (alg.toUpperCase().startsWith("ALG.ALIAS")){
                            
                            int i = alg.toUpperCase().indexOf("OID.",0);
                            if (i != -1){	//Algoritmo aparece con OID registrado ...
                                i += "OID.".length();
                                if (i == alg.length())
                                    break;
                                if (implementations==null){
                                    implementations = new Hashtable(11);
                                }
                                String oid = alg.substring(i);
                                String impl = providers[p].getProperty(alg).toUpperCase();
                                if (implementations.get(oid)==null)
                                    implementations.put(oid, impl);
                            }
                        }
                    }
                }
                initImplementations = true;
            }
            Enumeration enumImplementations = implementations.keys();
            while(enumImplementations.hasMoreElements()) {
                String oid = (String)enumImplementations.nextElement();
                // Case-sensitive match against the table; the result is a new,
                // unregistered-by-this-call AlgorithmID, and null follows when nothing matches.
                if (implementations.get(oid).equals(name))
                    return new AlgorithmID(oid);
            }
            return null;
        }			
        
    }

   /**
    * With default providers, tries the raw name and then the OID; with a provider set, passes both
    * to Util.getInstance. For rsaSignatureWithRipemd160, registered as "RSA/RIPEMD160", the raw
    * name tried is "RSA".
    */
   public Signature getSignatureInstance(ProviderInfoSet provInfoSet) throws NoSuchAlgorithmException
   {
       Signature sig = null;
       log.writeTrace(30, "Entrando en getSignatureInstance");
       
       String olgNames[] = {getRawImplementationName(), objectID};
       
       try
       {
         	// A failure here, including in the trace call, is dropped and the OID is tried next.
         	if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
         		sig = Signature.getInstance(getRawImplementationName());
         		log.writeTrace(30, "sig.getProvider(): " + sig.getProvider().toString());
         		return sig;
         	}  
       }catch(Throwable e){
       }
	       
       try
       {
         	if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
         		return Signature.getInstance(objectID);
         	}
         	else
         		return (java.security.Signature)Util.getInstance(Class.forName("java.security.Signature"), olgNames, provInfoSet);
       }
       catch(Throwable e)
       {
       }

       // Reached when both attempts fail.
       throw new NoSuchAlgorithmException((new StringBuffer()).append("No implementation for ").append(objectID).toString());
      
   }


   /**
    * A null or uninstalled provider name leaves the set null, which falls back to the default
    * providers.
    */
   public Signature getSignatureInstance(String providerName) throws NoSuchAlgorithmException
   {
       log.writeTrace(20, "Entrando en getSignatureInstance(string)");

       ProviderInfo provInfo = null;
       ProviderInfoSet provInfoSet = null;
       Provider prov=null;

       
       if (providerName != null){
       	if ((prov = Security.getProvider(providerName))!=null){
       		provInfo = new ProviderInfo();
       		provInfo.setProviderName(providerName);
       		provInfo.setProviderClassName(prov.getClass().getName());

       		ArrayList<ProviderInfo> al = new ArrayList<ProviderInfo>();
       		al.add(provInfo);
       		provInfoSet = new ProviderInfoSet(al);

       	}
       }
	      
       return getSignatureInstance(provInfoSet);
   }

   public Signature getSignatureInstance() throws NoSuchAlgorithmException
   {
       log.writeTrace(20, "Entrando en getSignatureInstance()");

	   return getSignatureInstance((String)null);
   }

   /**
    * Tries raw name, OID and full name in that order against the default providers, or all three
    * through Util.getInstance when a set is given.
    */
   public SecretKeyFactory getSecretKeyFactoryInstance(ProviderInfoSet provInfoSet) throws NoSuchAlgorithmException
   {
       
       String olgNames[] = {getRawImplementationName(), objectID, getImplementationName()};
       
       try
       {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return SecretKeyFactory.getInstance(getRawImplementationName());
	        }
       }catch(Throwable e){
       }

       try
       {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return SecretKeyFactory.getInstance(objectID);
	        }
       }catch(Throwable e){
       }

       try
       {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return SecretKeyFactory.getInstance(getImplementationName());
	        }
	        else{
	        	return (SecretKeyFactory)Util.getInstance(Class.forName("javax.crypto.SecretKeyFactory"), olgNames, provInfoSet);
	        }
       }catch(Throwable e){
       }
       
       throw new NoSuchAlgorithmException((new StringBuffer()).append("No implementation for ").append(objectID).toString());
   }

   /**
    * Same one-provider wrapping as the other String overloads; unknown names fall back to the
    * defaults.
    */
   public SecretKeyFactory getSecretKeyFactoryInstance(String providerName) throws NoSuchAlgorithmException
   {
       ProviderInfo provInfo = null;
       ProviderInfoSet provInfoSet = null;
       Provider prov=null;

       
       if (providerName != null){
       	if ((prov = Security.getProvider(providerName))!=null){
       		provInfo = new ProviderInfo();
       		provInfo.setProviderName(providerName);
       		provInfo.setProviderClassName(prov.getClass().getName());

       		ArrayList<ProviderInfo> al = new ArrayList<ProviderInfo>();
       		al.add(provInfo);
       		provInfoSet = new ProviderInfoSet(al);

       	}
       }

       return getSecretKeyFactoryInstance(provInfoSet);
   }

   public SecretKeyFactory getSecretKeyFactoryInstance() throws NoSuchAlgorithmException
   {
       return getSecretKeyFactoryInstance((String)null);
   }

   /**
    * Tries the full registered name first, not the raw one, then the OID; for sha256 that is
    * "SHA-256", then "2.16.840.1.101.3.4.2.1".
    */
   public MessageDigest getMessageDigestInstance(ProviderInfoSet provInfoSet) throws NoSuchAlgorithmException
   {
       
       String olgNames[] = {getImplementationName(), objectID};
       
       try
       {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return MessageDigest.getInstance(getImplementationName());
	        }
       }catch(Throwable e){
       }

       try
       {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return MessageDigest.getInstance(objectID);
	        }
	        else{
	        	return (MessageDigest)Util.getInstance(Class.forName("java.security.MessageDigest"), olgNames, provInfoSet);
	        }
       }catch(Throwable e){
       }
       
       throw new NoSuchAlgorithmException((new StringBuffer()).append("No implementation for ").append(objectID).toString());
   }

   /**
    * Wraps an installed provider into a one-element set, or uses the defaults when the name is
    * null or unknown.
    */
   public MessageDigest getMessageDigestInstance(String providerName) throws NoSuchAlgorithmException
   {
       ProviderInfo provInfo = null;
       ProviderInfoSet provInfoSet = null;
       Provider prov=null;

       
       if (providerName != null){
       	if ((prov = Security.getProvider(providerName))!=null){
       		provInfo = new ProviderInfo();
       		provInfo.setProviderName(providerName);
       		provInfo.setProviderClassName(prov.getClass().getName());

       		ArrayList<ProviderInfo> al = new ArrayList<ProviderInfo>();
       		al.add(provInfo);
       		provInfoSet = new ProviderInfoSet(al);

       	}
       }
       return getMessageDigestInstance(provInfoSet);
   }

   public MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException
   {
       return getMessageDigestInstance((String)null);
   }

   /**
    * Full name first, then OID; hMAC_SHA1 is therefore requested as "HMAC/SHA-1" before its OID.
    */
   public Mac getMacInstance(ProviderInfoSet provInfoSet) throws NoSuchAlgorithmException
   {
       
       String olgNames[] = {getImplementationName(), objectID};
       
       try
       {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return Mac.getInstance(getImplementationName());
	        }
       }catch(Throwable e){
       }

       try
       {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return Mac.getInstance(objectID);
	        }
	        else{
	        	return (Mac)Util.getInstance(Class.forName("javax.crypto.Mac"), olgNames, provInfoSet);
	        }
       }catch(Throwable e){
       }
       
       throw new NoSuchAlgorithmException((new StringBuffer()).append("No implementation for ").append(objectID).toString());
   }

   public Mac getMacInstance(String providerName) throws NoSuchAlgorithmException
   {
       ProviderInfo provInfo = null;
       ProviderInfoSet provInfoSet = null;
       Provider prov=null;

       
       if (providerName != null){
       	if ((prov = Security.getProvider(providerName))!=null){
       		provInfo = new ProviderInfo();
       		provInfo.setProviderName(providerName);
       		provInfo.setProviderClassName(prov.getClass().getName());

       		ArrayList<ProviderInfo> al = new ArrayList<ProviderInfo>();
       		al.add(provInfo);
       		provInfoSet = new ProviderInfoSet(al);

       	}
       }
       return getMacInstance(provInfoSet);
   }

   public Mac getMacInstance() throws NoSuchAlgorithmException
   {
       return getMacInstance((String)null);
   }

   /**
    * Full name first, then OID, or both through Util.getInstance with a provider set.
    */
   public KeyPairGenerator getKeyPairGeneratorInstance(ProviderInfoSet provInfoSet) throws NoSuchAlgorithmException
   {
       
       String olgNames[] = {getImplementationName(), objectID};
       
       try
       {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return KeyPairGenerator.getInstance(getImplementationName());
	        }
       }catch(Throwable e){
       }

       try
       {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return KeyPairGenerator.getInstance(objectID);
	        }
	        else{
	        	return (KeyPairGenerator)Util.getInstance(Class.forName("java.security.KeyPairGenerator"), olgNames, provInfoSet);
	        }
       }catch(Throwable e){
       }
       
       throw new NoSuchAlgorithmException((new StringBuffer()).append("No implementation for ").append(objectID).toString());
   }

   public KeyPairGenerator getKeyPairGeneratorInstance(String providerName) throws NoSuchAlgorithmException
   {
       ProviderInfo provInfo = null;
       ProviderInfoSet provInfoSet = null;
       Provider prov=null;

       
       if (providerName != null){
       	if ((prov = Security.getProvider(providerName))!=null){
       		provInfo = new ProviderInfo();
       		provInfo.setProviderName(providerName);
       		provInfo.setProviderClassName(prov.getClass().getName());

       		ArrayList<ProviderInfo> al = new ArrayList<ProviderInfo>();
       		al.add(provInfo);
       		provInfoSet = new ProviderInfoSet(al);

       	}
       }
       return getKeyPairGeneratorInstance(provInfoSet);
   }

   public KeyPairGenerator getKeyPairGeneratorInstance() throws NoSuchAlgorithmException
   {
       return getKeyPairGeneratorInstance((String)null);
   }

   /**
    * Unlike most getters, the OID comes first: for des_EDE3_CBC the order is the OID, "DESede",
    * then "DESede/CBC/PKCS5Padding". Each failure with the default providers is logged at level
    * 10.
    */
   public KeyGenerator getKeyGeneratorInstance(ProviderInfoSet provInfoSet) throws NoSuchAlgorithmException
   {
       log.writeTrace(20, "Entrando en getKeyGeneratorInstance.");

       String olgNames[] = {objectID, getRawImplementationName(), getImplementationName()};
       
       try
       {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return KeyGenerator.getInstance(objectID);
	        }
       }catch(Throwable e){
	        log.writeTrace(10, "No encontrado algoritmo de cifrado por OID: " + objectID);
       }

       try
       {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return KeyGenerator.getInstance(getRawImplementationName());
	        }
       }catch(Throwable e){
	        log.writeTrace(10, "No encontrado algoritmo de cifrado por nombre de (puro) implementación: " + getRawImplementationName());
       }

      try
       {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return KeyGenerator.getInstance(getImplementationName());
	        }
	        else{
	        	return (KeyGenerator)Util.getInstance(Class.forName("javax.crypto.KeyGenerator"), olgNames, provInfoSet);
	        }
       }catch(Throwable e){
       }
       
       throw new NoSuchAlgorithmException((new StringBuffer()).append("No implementation for ").append(objectID).toString());
   }

   public KeyGenerator getKeyGeneratorInstance(String providerName) throws NoSuchAlgorithmException
   {
       log.writeTrace(20, "Entrando en getKeyGeneratorInstance.");

       ProviderInfo provInfo = null;
       ProviderInfoSet provInfoSet = null;
       Provider prov=null;

       
       if (providerName != null){
       	if ((prov = Security.getProvider(providerName))!=null){
       		provInfo = new ProviderInfo();
       		provInfo.setProviderName(providerName);
       		provInfo.setProviderClassName(prov.getClass().getName());

       		ArrayList<ProviderInfo> al = new ArrayList<ProviderInfo>();
       		al.add(provInfo);
       		provInfoSet = new ProviderInfoSet(al);

       	}
       }
       return getKeyGeneratorInstance(provInfoSet);
   }

   public KeyGenerator getKeyGeneratorInstance() throws NoSuchAlgorithmException
  {
       return getKeyGeneratorInstance((String)null);
  }

  /**
   * Raw name first, so a registered name with mode or padding is reduced to its algorithm part,
   * then the OID.
   */
  public KeyFactory getKeyFactoryInstance(ProviderInfoSet provInfoSet) throws NoSuchAlgorithmException
  {
      
      String olgNames[] = {getRawImplementationName(), objectID};
      
      try
      {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return KeyFactory.getInstance(getRawImplementationName());
	        }
      }catch(Throwable e){
      }

      try
      {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return KeyFactory.getInstance(objectID);
	        }
	        else{
	        	return (KeyFactory)Util.getInstance(Class.forName("java.security.KeyFactory"), olgNames, provInfoSet);
	        }
      }catch(Throwable e){
      }
      
      throw new NoSuchAlgorithmException((new StringBuffer()).append("No implementation for ").append(objectID).toString());
  }

  public KeyFactory getKeyFactoryInstance(String providerName) throws NoSuchAlgorithmException
  {
      // The trace text names getKeyGeneratorInstance although this method builds a KeyFactory.
      log.writeTrace(20, "Entrando en getKeyGeneratorInstance.");

      ProviderInfo provInfo = null;
      ProviderInfoSet provInfoSet = null;
      Provider prov=null;

      
      if (providerName != null){
      	if ((prov = Security.getProvider(providerName))!=null){
      		provInfo = new ProviderInfo();
      		provInfo.setProviderName(providerName);
      		provInfo.setProviderClassName(prov.getClass().getName());

      		ArrayList<ProviderInfo> al = new ArrayList<ProviderInfo>();
      		al.add(provInfo);
      		provInfoSet = new ProviderInfoSet(al);

      	}
      }
      return getKeyFactoryInstance(provInfoSet);
  }

  public KeyFactory getKeyFactoryInstance() throws NoSuchAlgorithmException
 {
      return getKeyFactoryInstance((String)null);
 }

  /**
   * Full name first, then OID; dhKeyAgreement is requested as "DH".
   */
  public KeyAgreement getKeyAgreementInstance(ProviderInfoSet provInfoSet) throws NoSuchAlgorithmException
  {
      
      String olgNames[] = {getImplementationName(), objectID};
      
      try
      {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return KeyAgreement.getInstance(getImplementationName());
	        }
      }catch(Throwable e){
      }

      try
      {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return KeyAgreement.getInstance(objectID);
	        }
	        else{
	        	return (KeyAgreement)Util.getInstance(Class.forName("javax.crypto.KeyAgreement"), olgNames, provInfoSet);
	        }
      }catch(Throwable e){
      }
      
      throw new NoSuchAlgorithmException((new StringBuffer()).append("No implementation for ").append(objectID).toString());
  }

  public KeyAgreement getKeyAgreementInstance(String providerName) throws NoSuchAlgorithmException
  {
      ProviderInfo provInfo = null;
      ProviderInfoSet provInfoSet = null;
      Provider prov=null;

      
      if (providerName != null){
      	if ((prov = Security.getProvider(providerName))!=null){
      		provInfo = new ProviderInfo();
      		provInfo.setProviderName(providerName);
      		provInfo.setProviderClassName(prov.getClass().getName());

      		ArrayList<ProviderInfo> al = new ArrayList<ProviderInfo>();
      		al.add(provInfo);
      		provInfoSet = new ProviderInfoSet(al);

      	}
      }
      return getKeyAgreementInstance(provInfoSet);
  }

  public KeyAgreement getKeyAgreementInstance() throws NoSuchAlgorithmException
  {
      return getKeyAgreementInstance((String)null);
  }

   /**
    * Tries five engine types in a fixed order, MessageDigest, Signature, Cipher, KeyAgreement,
    * KeyFactory, and returns the first that resolves, so callers must test the result with
    * instanceof. Mac and the key and secret-key generator types are not tried.
    */
   public Object getInstance(ProviderInfoSet provInfoSet) throws NoSuchAlgorithmException
   {
      
   		try{
	        // With no usable set, the no-argument overloads are called, which reach the same
	        // getters with a null set.
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return getMessageDigestInstance();	
	        }
	        else{
		 	    return getMessageDigestInstance(provInfoSet);
    	    }
   		}
   		catch(Exception e){}

   		try{
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return getSignatureInstance();	
	        }
	        else{
		 	    return getSignatureInstance(provInfoSet);
    	    }
   		}
   		catch(Exception e){}
   		
   		try{
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return getCipherInstance();	
	        }
	        else{
		 	    return getCipherInstance(provInfoSet);
    	    }
   		}
   		catch(Exception e){}
       
   		try{
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return getKeyAgreementInstance();	
	        }
	        else{
		 	    return getKeyAgreementInstance(provInfoSet);
    	    }
   		}
   		catch(Exception e){}
       
   		try{
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return getKeyFactoryInstance();	
	        }
	        else{
		 	    return getKeyFactoryInstance(provInfoSet);
    	    }
   		}
   		catch(Exception e){}

   		// Reached only when all five getters have thrown.
   		throw new NoSuchAlgorithmException((new StringBuffer()).append("No implementation for ").append(objectID).toString());
   }

   public Object getInstance(String providerName) throws NoSuchAlgorithmException
   {
       ProviderInfo provInfo = null;
       ProviderInfoSet provInfoSet = null;
       Provider prov=null;

       
       if (providerName != null){
       	if ((prov = Security.getProvider(providerName))!=null){
       		provInfo = new ProviderInfo();
       		provInfo.setProviderName(providerName);
       		provInfo.setProviderClassName(prov.getClass().getName());

       		ArrayList<ProviderInfo> al = new ArrayList<ProviderInfo>();
       		al.add(provInfo);
       		provInfoSet = new ProviderInfoSet(al);

       	}
       }
       return getInstance(provInfoSet);
   }

   public Object getInstance() throws NoSuchAlgorithmException
   {
      return getInstance((String)null);
   }

   /**
    * Tries the OID first, then the full transformation, since Cipher accepts mode and padding in
    * the name: des_EDE3_CBC falls back to "DESede/CBC/PKCS5Padding". With a provider set, both go
    * to Util.getInstance.
    */
   public Cipher getCipherInstance(ProviderInfoSet provInfoSet) throws NoSuchAlgorithmException
   {
       log.writeTrace(20, "Entrando en getCipherInstance.");
  
       String olgNames[] = {objectID, getImplementationName()};
       
       try
       {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return Cipher.getInstance(objectID);
	        }
       }catch(Throwable e){
	        log.writeTrace(10, "No encontrado algoritmo de cifrado por OID: " + objectID);
	        // getImplementationName already succeeded when olgNames was built, so this log call
	        // does not throw.
	        log.writeTrace(10, "Buscamos por " + getImplementationName());
       }

      try
       {
	        if ((provInfoSet==null) || (provInfoSet.getArrayList()==null) || (provInfoSet.getArrayList().size()==0)){
	        	return Cipher.getInstance(getImplementationName());
	        }
	        else{
	        	return (Cipher)Util.getInstance(Class.forName("javax.crypto.Cipher"), olgNames, provInfoSet);
	        }
       }catch(Throwable e){
	        log.writeTrace(10, "No encontrado algoritmo de cifrado por nombre de implementación: " + getImplementationName());
       }
       
       throw new NoSuchAlgorithmException((new StringBuffer()).append("No implementation for ").append(objectID).toString());
   }

   public Cipher getCipherInstance(String providerName) throws NoSuchAlgorithmException
   {
       ProviderInfo provInfo = null;
       ProviderInfoSet provInfoSet = null;
       Provider prov=null;

       
       if (providerName != null){
       	if ((prov = Security.getProvider(providerName))!=null){
       		provInfo = new ProviderInfo();
       		provInfo.setProviderName(providerName);
       		provInfo.setProviderClassName(prov.getClass().getName());

       		ArrayList<ProviderInfo> al = new ArrayList<ProviderInfo>();
       		al.add(provInfo);
       		provInfoSet = new ProviderInfoSet(al);

       	}
       }
       return getCipherInstance(provInfoSet);
   }

   public Cipher getCipherInstance() throws NoSuchAlgorithmException
   {
      return getCipherInstance((String)null);
   }

       /**
        * Turns ClassNotFoundException into NoClassDefFoundError with the original as its cause,
        * letting the static initializer use it without a checked exception.
        */
       private static Class classForName(String s)
       {
    	   try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
        }



       
   
   static
   {
       // The log is set up first so it exists before any method of the class can run.
       log = Util.getLog(cachedClass == null ? (cachedClass = classForName("rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.AlgorithmID")) : cachedClass);
       // The table must exist before the constructors below run, because the two- and
       // three-argument constructors put their names into it.
       implementations = new Hashtable();
  
       dhKeyAgreement = new AlgorithmID("1.2.840.113549.1.3.1", "DH");
       esdhKeyAgreement = new AlgorithmID("1.2.840.113549.1.9.16.3.5", "ESDH");
       esdh = new AlgorithmID("1.2.840.10046.2.1", "ESDH");
       ssdhKeyAgreement = new AlgorithmID("1.2.840.113549.1.9.16.3.10", "DH");
       // The true flag makes these constants encode their parameters as ASN.1 NULL when none are
       // set.
       rsaEncryption = new AlgorithmID("1.2.840.113549.1.1.1", "RSA", true);
       rsa = new AlgorithmID("2.5.8.1.1", "RSA", true);
       rsaoaep = new AlgorithmID("1.2.840.113549.1.1.7", "RSA/ECB/OAEPWITHSHA1ANDMGF1PADDING", false);
       mgf1 = new AlgorithmID("1.2.840.113549.1.1.8", "MGF1", false);
       pSpecified = new AlgorithmID("1.2.840.113549.1.1.9", "pSpecified", false);
       rc2_CBC = new AlgorithmID("1.2.840.113549.3.2", "RC2/CBC/PKCS5Padding");
       rc4 = new AlgorithmID("1.2.840.113549.3.4", "RC4/ECB/NoPadding");
       des_EDE3 = new AlgorithmID("1.3.14.3.2.17", "DESede/ECB/PKCS5Padding", false);
       des_EDE3_CBC = new AlgorithmID("1.2.840.113549.3.7", "DESede/CBC/PKCS5Padding", false);
       des_ECB_NoPadding = new AlgorithmID("1.3.14.3.2.6.1", "DES/ECB/NoPadding", false);
       des_ECB_PKCS5Padding = new AlgorithmID("1.3.14.3.2.6", "DES/ECB/PKCS5Padding", false);
       des_CBC = new AlgorithmID("1.3.14.3.2.7", "DES/CBC/PKCS5Padding", false);
       idea_CFB = new AlgorithmID("1.3.6.1.4.1.188.7.1.1.3", "IDEA/CFB", false);
       idea_CBC = new AlgorithmID("1.3.6.1.4.1.188.7.1.1.2", "IDEA/CBC/PKCS5Padding", false);
       idea_ECB = new AlgorithmID("1.3.6.1.4.1.188.7.1.1.1", "IDEA/ECB/PKCS5Padding", false);
       // The three AES constants share one name, so the name does not tell them apart. Looking up
       // "Rijndael/CBC/PKCS5Padding" by name contains "/CBC" but no key size and gives aes128_CBC.
       aes128_CBC = new AlgorithmID("2.16.840.1.101.3.4.1.2", "Rijndael/CBC/PKCS5Padding");
       aes192_CBC = new AlgorithmID("2.16.840.1.101.3.4.1.22", "Rijndael/CBC/PKCS5Padding");
       aes256_CBC = new AlgorithmID("2.16.840.1.101.3.4.1.42", "Rijndael/CBC/PKCS5Padding");
       cast5_CBC = new AlgorithmID("1.2.840.113533.7.66.10", "CAST5/CBC/PKCS5Padding");
       rc5_CBC = new AlgorithmID("1.2.840.113549.3.8", "RC5/CBC/PKCS5Padding");
       // The wrap names feed the "Wrap" cuts in findParameters: "3DESWrap3DES" is tried as "3DES",
       // then "3DESWrap", then whole.
       cms_3DES_wrap = new AlgorithmID("1.2.840.113549.1.9.16.3.6", "3DESWrap3DES");
       cms_rc2_wrap = new AlgorithmID("1.2.840.113549.1.9.16.3.7", "RC2WrapRC2");
       cms_idea_wrap = new AlgorithmID("1.3.6.1.4.1.188.7.1.1.6", "IDEAWrapIDEA");
       cms_cast5_wrap = new AlgorithmID("1.2.840.113533.7.66.15", "CAST128WrapCAST128");
       // Built with the one-argument constructor, so no name is registered and
       // getImplementationName throws for it unless register or the provider scan adds one; the
       // same holds for the other one-argument constants below.
       md4WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.3");
       // Registers "SHA1withRSA" under its own OID, while sha1WithRSAEncryption below uses
       // "sha1WithRSA"; getAlgOIDByName sends "SHA1WithRSA" here and "sha1WithRSAEncryption" to
       // the other constant.
       sha1WithRSAEncryption_ = new AlgorithmID("1.3.14.3.2.29", "SHA1withRSA", true);
       sha256WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.11", "sha256WithRSAEncryption");
       sha384WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.12", "sha384WithRSAEncryption");
       sha512WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.13", "sha512WithRSAEncryption");
       dsa = new AlgorithmID("1.2.840.10040.4.1", "DSA");
       dsa_ = new AlgorithmID("1.3.14.3.2.12", "DSA");
       dsaWithSHA = new AlgorithmID("1.2.840.10040.4.3", "DSAWithSHA1", false);
       md2WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.2", "MD2WithRSA");
       md5WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.4", "MD5WithRSA");
       md5WithDSAEncryption = new AlgorithmID("1.3.6.1.4.1.4929.2.3", "MD5WithDSA");
       sha1WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.5", "sha1WithRSA", true);
       dsaWithSHA1 = new AlgorithmID("1.3.14.3.2.27", "SHA1withDSA", false);
       dsa_With_SHA1 = new AlgorithmID("1.3.14.3.2.13", "SHA1withDSA", false);
       ecdsa = new AlgorithmID("1.2.840.10045.2.1", "ECDSA");
       ecdsa_With_SHA1 = new AlgorithmID("1.2.840.10045.4.1", "ECDSA", false);
       rsaSignatureWithRipemd160 = new AlgorithmID("1.3.36.3.3.1.2", "RSA/RIPEMD160");
       rsaSignatureWithRipemd128 = new AlgorithmID("1.3.36.3.3.1.3", "RSA/RIPEMD128");
       pbeWithMD5AndDES_CBC = new AlgorithmID("1.2.840.113549.1.5.3", "PbeWithMD5AndDES_CBC");
       pbeWithSHAAnd128BitRC4 = new AlgorithmID("1.2.840.113549.1.12.1.1");
       pbeWithSHAAnd40BitRC4 = new AlgorithmID("1.2.840.113549.1.12.1.2");
       pbeWithSHAAnd3_KeyTripleDES_CBC = new AlgorithmID("1.2.840.113549.1.12.1.3", "PbeWithSHAAnd3_KeyTripleDES_CBC");
       pbeWithSHAAnd2_KeyTripleDES_CBC = new AlgorithmID("1.2.840.113549.1.12.1.4");
       pbeWithSHAAnd128BitRC2_CBC = new AlgorithmID("1.2.840.113549.1.12.1.5");
       pbeWithSHAAnd40BitRC2_CBC = new AlgorithmID("1.2.840.113549.1.12.1.6", "PbeWithSHAAnd40BitRC2_CBC");
       // Its raw name "PBKDF2" is the one findParameters handles before all other names.
       pbkdf2 = new AlgorithmID("1.2.840.113549.1.5.12", "PBKDF2");
       md2 = new AlgorithmID("1.2.840.113549.2.2", "MD2");
       md4 = new AlgorithmID("1.2.840.113549.2.4", "MD4");
       md5 = new AlgorithmID("1.2.840.113549.2.5", "MD5", true);
       // sha1 and sha are the same object, so a change through either field is seen through both.
       sha1 = sha = new AlgorithmID("1.3.14.3.2.26", "SHA", true);
       sha256 = new AlgorithmID("2.16.840.1.101.3.4.2.1", "SHA-256");
       sha384 = new AlgorithmID("2.16.840.1.101.3.4.2.2", "SHA-384");
       sha512 = new AlgorithmID("2.16.840.1.101.3.4.2.3", "SHA-512");
       ripeMd160 = new AlgorithmID("1.3.36.3.2.1", "RIPEMD160");
       ripeMd128 = new AlgorithmID("1.3.36.3.2.2", "RIPEMD128");
       // These names contain '/', and getMacInstance passes them whole to Mac.getInstance before
       // trying the OID.
       hMAC_MD5 = new AlgorithmID("1.3.6.1.5.5.8.1.1", "HMAC/MD5");
       hMAC_SHA1 = new AlgorithmID("1.3.6.1.5.5.8.1.2", "HMAC/SHA-1");
       hMAC_SHA1_ = new AlgorithmID("1.2.840.113549.2.7", "HMAC/SHA-1");
       hMAC_RIPEMD160 = new AlgorithmID("1.3.6.1.5.5.8.1.4", "HMAC/RIPEMD160");
 }
}
