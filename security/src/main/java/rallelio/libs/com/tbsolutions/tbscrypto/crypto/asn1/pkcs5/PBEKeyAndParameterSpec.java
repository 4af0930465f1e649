/*
 * Holds the inputs for password-based key derivation (password, salt, iteration count and derived
 * key length), filled by the constructor and read back through getters.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.pkcs5;

import java.security.spec.AlgorithmParameterSpec;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 *  Parámetros para derivar una clave a partir de una contraseña (PBE):<BR>
 *  contraseña, salt, número de iteraciones y longitud de la clave derivada.<BR>
 */

public class PBEKeyAndParameterSpec implements AlgorithmParameterSpec {

	 private byte[] salt = null;
	 private byte[] password = null;
	 private int iterationCount = 0;
	 private int derivedKeyLength = 0;
	 
	 private Log logger = Util.getLog(PBEKeyAndParameterSpec.class);

	 /**
	  * Returns the stored array itself, not a copy, so a caller's changes alter this spec.
	  */
	 public final byte[] getSalt (){

	  return this.salt;
	 }


	 public final byte[] getPassword (){

      return this.password;
     }

	 public final int getIterationCount() {

	  return this.iterationCount;
	 }

	 public final int getDerivedKeyLength(){

	  return this.derivedKeyLength;
	 }
	 
	 /**
	  * Stores the caller's array reference directly, unlike the constructor, which copies it.
	  */
	 public final void setPassword(byte[] password){

	  this.password=password;
	 }
	 
	 
	 public PBEKeyAndParameterSpec ( final byte[] pass, final byte[] salt, final int iC, final int dKl ){
	  
	  logger.writeTrace(20,"Entrando en constructor de PBEKeyAndParameterSpec");
	  // A null password is allowed and stays null, but salt is cloned unconditionally, so a null
	  // salt throws NullPointerException.
	  if(pass!=null){
	    this.password = pass.clone();
	   }
	  this.salt = salt.clone();
	  this.iterationCount = iC;
	  this.derivedKeyLength = dKl;
	  logger.writeTrace(20,"Saliendo de constructor de PBEKeyAndParameterSpec");
	 }
    }
