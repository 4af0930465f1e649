package rallelio.libs.com.tbsolutions.tbscertificateinfoextraction;

import java.lang.reflect.Method;
import java.security.cert.X509Certificate;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.configs.PropertyConfig;
import rallelio.libs.com.tbsolutions.tbscertificateinfoextraction.util.Util;
import rallelio.libs.com.tbsolutions.tbsutil.logs.Log;

/**
 * Clase encargada de obtener los datos de un certificado. Tanto los campos primarios
 * del propio certificado como las extensiones. Además permite aplicar patrones
 * y obtener campos múltiples
 */
public class Extractor{

	/**
	 * Log de la clase.
	 */
	private static Log log = Util.getLog(Extractor.class);		
    /**
     * Constante que representa el separador entre los tipos de un campo
     */
	private static final String TOKEN_SEPARATOR = "|";



    /**
     * Nombre del campo especial que representa las extensiones.
     */
    public static final String EXTENSION_FIELD = "Extension";
    
    /**
     * Caracteres con el que se separa en cada campo la parte correspondiente a cada
     * valor posible de un campo múltiple.
     */
    private static final String FIELD_SEPARATOR = "$$$";

    /**
     * Carácter que se introducirá en el resultado final como separador entre
     * los términos obtenidos mediante el uso de $$$
     */
	private static final String SPACE = " ";

	private Config config;	
	
	/**
     * Constructor que crea un nuevo objeto Extractor
     */
	public Extractor(){
		this(null);
	}

    /**
     * Constructor que crea un nuevo objeto Extractor
     * @conf configuración a utilizar.
     */
	public Extractor(Config conf){
		if(conf==null){
			config = new PropertyConfig();
		}
		else{
			config=conf;
		}
	}

    /**
     * Obtiene los posibles valores de un campo dentro de un certificado
     * @x509cert el certificado
     * @field campo a obtener
     * @pattern patrón que se aplicará al valor obtenido. Puede ser nulo
     * @constant cadena empleada para indicar que el valor del campo sea siempre
     * la constante dada y no el valor obtenido. Este parámetro puede ser nulo.
     * @return una matriz con los valores extraidos
     */
	public String[] getField( X509Certificate x509cert , String field,String pattern,String constant){
        // field, pattern and constant are split in step on "$$$". Each pass extracts one
        // sub-field, and the loop ends on the pass where field holds no separator.
        String[] retValues = null;
        String[] retAux;
        int i_field,i_patron,i_constante;
        log.writeTrace(20,"Entrando en getField(cert, field, pattern, constant)");
        log.writeTrace(30,"field: "+field+", pattern: "+pattern+", constant: "+constant);

        do{
        	//miro a ver si multiple o simple
        	i_field=field.indexOf(FIELD_SEPARATOR);
        	
        	if(pattern==null){
        		i_patron=-1;
        	}
        	else{
        		i_patron=pattern.indexOf(FIELD_SEPARATOR);	
        	}
        	
        	if(constant==null){
        		i_constante=-1;
        	}
        	else{
        		i_constante=constant.indexOf(FIELD_SEPARATOR);	
        	}
        	
        
	        // Both field and pattern must be multiple, or both must be single. If only one has a
	        // "$$$", an empty array is returned and nothing is extracted.
	        if(((i_field==-1)&&(i_patron!=-1))||((i_field!=-1)&&(i_patron==-1))){
	        	log.writeTrace(10,"Campo o patrón incorrecto");
	        	log.writeTrace(20,"Saliendo de getField(cert, field, pattern, constant) con error");
	        	return new String[0];
	        }
	        else{
		        if(i_field!=-1){
		        	// When constant has fewer "$$$" parts than field, i_constante is -1. The
		        	// substring(0,-1) call then throws StringIndexOutOfBoundsException.
		        	if((constant==null)||(constant.equals(""))){
		        		//no hay constante, no la tengo en cuenta
		        		retAux = getSingleField( x509cert ,field.substring(0,i_field),pattern.substring(0,i_patron), constant);
		       			//cambio field y demas para la siguiente pasada
			        	field=field.substring(i_field+FIELD_SEPARATOR.length(), field.length());
			        	pattern=pattern.substring(i_patron+FIELD_SEPARATOR.length(), pattern.length());  
		        	}
		        	else{
		        		//tengo que coger solo el primer campo del array constante, y mover todo hacia la izquierda
		        		retAux = getSingleField( x509cert ,field.substring(0,i_field),pattern.substring(0,i_patron), constant.substring(0,i_constante));
		        		constant=constant.substring(i_constante+FIELD_SEPARATOR.length(), constant.length());
		        		//cambio field y demas para la siguiente pasada
			        	field=field.substring(i_field+FIELD_SEPARATOR.length(), field.length());
			        	pattern=pattern.substring(i_patron+FIELD_SEPARATOR.length(), pattern.length());  
		        	}
		        	
		        }
		        else{
		        	//campo simple-> hago como si fuera multiple
		        	retAux = getSingleField( x509cert ,field,pattern, constant);
		        }
		        
	        	//ahora hay que juntar los valores de pos i en 1 y en 2 uno debajo de otro si field y pattern tienen
	        	//longitudes distintas
	        	if(retValues==null){
	        		retValues=retAux;
	        	}
	        	else{
	        		//ambos deberían contener el mismo numero de campos!!!
	        		if((retAux != null)&&(retAux.length != 0)){
		        		if (retValues.length != retAux.length){
		        			log.writeTrace(10,"Campo múltiple con distinto número de ocurrencias de cada subcampo");
		        			log.writeTrace(20,"Saliendo de getField(cert, field, pattern, constant) con error");
		        			return new String[0];
		        		}
		        		else{
		        			for(int ii=0;ii<retValues.length;ii++){
		        				if (retValues[ii] == null){
		        					retValues[ii]=retAux[ii];
		        				}
		        				else{
		        					if(retAux[ii]!=null){
		        						retValues[ii]=retValues[ii]+SPACE+retAux[ii];	
		        					}
		        					
		        				}
		        				
		        			}
		        		}
	        		}
	        		
	        	}        	
        	}
        }while(i_field!=-1);
        log.writeTrace(20,"Saliendo de getField(cert, field, pattern, constant)");

        return retValues;    
	}

    /**
     * Obtiene un campo de un certificado
     * @x509cert el certificado
     * @field campo a obtener
     * @pattern patrón que se aplicará al valor obtenido. Puede ser nulo
     * @constant cadena empleada para indicar que el valor del campo sea siempre
     * la constante dada y no el valor obtenido. Este parámetro puede ser nulo.
     * @return una matriz con el valor extraido encapsulado en un array
     */
	public String[] getSingleField( X509Certificate x509cert  , String field,String pattern,String constant){
        String[] retValues = null;
        log.writeTrace(20,"Entrando en getSingleField(cert, field, pattern, constant)");
        log.writeTrace(30,"field: "+field+", pattern: "+pattern+", constant: "+constant);

        //obtengo todos los valores del campo
        retValues = locateField(x509cert , field);
        
        if(retValues==null){
        	retValues=new String[0];
        }
        
        
        //aplico el patrón
		retValues = applyPattern(pattern,retValues);
		

		if(retValues != null){
			log.writeTrace(30,"2º analisis, retValues tiene "+retValues.length+" valores");
			for (int i=0;i<retValues.length;i++){
				log.writeTrace(30,"valor "+i+": "+retValues[i]);
			}
		}
		else{
			log.writeTrace(30,"retValues es nulo");
		}

		
		//Nos hemos cargado todos los valores si hay constante
		if ((retValues != null) && (retValues.length > 0) && (constant != null) && (!constant.equals("") ) ){
			String[] s;
			s= new String[1];
			s[0]=constant;
			retValues=s;

		}
		log.writeTrace(20,"Saliendo de getSingleField(cert, field, pattern, constant)");
		return retValues;      
	}

    /**
     * Localiza un campo complejo dentro de un certificado
     * @x509cert el certificado
     * @field campo a localizar
     * @return una matriz con los valores extraídos dentro del certificado
     */
	public String[] locateField(X509Certificate x509cert, String field){
		// The path is split on "|", and its first token must exist; an empty field makes nextToken
		// throw. "Extension|oid|..." starts from an extension looked up by OID. Any other first
		// token names a certificate method.
		StringTokenizer stk = new StringTokenizer(field,TOKEN_SEPARATOR);
		String currentToken = stk.nextToken();
		Object oLocatedField;
		String nextType, label_nextchain;
		Getter getter;
		if (currentToken.equals(EXTENSION_FIELD)){
			label_nextchain=stk.nextToken();//OID
			nextType= config.getSubType(EXTENSION_FIELD,label_nextchain);
			getter=config.getGetter(nextType);
			oLocatedField= getter.extractExtension(x509cert,label_nextchain);	
		} 
		else{

			oLocatedField=invokeCertificateMethod(x509cert,currentToken);
			nextType = config.getSubType("-",currentToken);
			getter = config.getGetter(nextType);
		}
		// The path is walked one token at a time, with config giving each child type. The walk
		// stops early when a type is unknown, and the current object is then returned as text.
		while (stk.hasMoreTokens() && nextType!=null){
			// Tipo hijo
			currentToken = stk.nextToken();
			oLocatedField = getter.next(oLocatedField,currentToken,stk);
			nextType = config.getSubType(nextType,currentToken);
			getter = config.getGetter(nextType);
		}

		String[] ret;
		// A typed end value is formatted by its getter. An untyped one is wrapped into a
		// one-element array, so single and composite fields have the same shape.
		if(nextType!=null){
			ret= getter.end(oLocatedField);
		}
		else{
			if(oLocatedField==null){
				ret=new String[0];	
			}
			else{
				//los elementos sueltos quiero que me salgan como arrays como los compuestos.
				if(oLocatedField instanceof String[]){
					ret =(String[])oLocatedField;
				}
				else if (oLocatedField instanceof String) {
						ret = new String[1];
						ret[0]=(String)oLocatedField;
				}
				else{
					ret = new String[1];
					ret[0]=oLocatedField.toString(); 
				}
			}
		}
		return ret;
	}

    /**
     * Invoca un método del certificado
     * @x509cert el certificado
     * @field campo a localizar
     * @return el objeto obtenido al invocar al método. Puede ser nulo.
     */
	private Object invokeCertificateMethod(X509Certificate x509cert,String label){
		// The method is looked up by name with no parameters and invoked reflectively. Any failure
		// is printed and gives null, which locateField turns into an empty result.
		String label_tomethod=config.getRefField(label);		
		Object ret=null;//puede ser un array de cadenas
		
		try{
			Class clazz = X509Certificate.class;
			Method method = clazz.getMethod(label_tomethod);
	
			//se invoca al metodo	
			//devuelve null si no existe
			ret = (Object)method.invoke( x509cert, null);
		}
		catch(Throwable e){
			e.printStackTrace();
		}
		return ret;
	}

    /**
     * Aplica un patrón a los resultados obtenidos
     * @valores_field valores a los que se aplicara el patrón
     * @pattern patrón que se va a aplicar
     * @return los nuevos valores tras aplicar el patrón
     */
	//Hace la busqueda de todos los valores posibles para un campo/patrón especificados (de un solo campo)
	public String[] applyPattern(String pattern,String[] valores_field){

		String[] appliedValues=null;
		Pattern p; 

		//Si hay patrón, lo meto
		if ( ( pattern != null ) && (! pattern.equals("") ) ){
			// This compiled pattern is never used for matching. Each value is matched by a pattern
			// recompiled with flags that depend on that value.
			p = Pattern.compile(pattern);

			Pattern p_t;
			Matcher m_t;
			
			// Matches are written back into valores_field from index 0, so the caller's array is
			// modified in place. Only the first validos entries are copied out.
			int validos=0;
			//saco todos los que concuerdan
			for (int i = 0;i!=valores_field.length;i++){ // Bucle de todos los valores a los que aplicarles el patrón, y si cumplen lo guardo.
				//Tenemos que tener especial cuidado con los '\n', ya que es curioso encontrar un patrón que para un cert sale y para otro no, dependiendo de si este caracter esta al principio o el patron al final.
				//Esto es especialmente critico en el DNI. Así que lo controlamos poniendo Dotall si valores_field[i] contiene '\n'
				int indice = valores_field[i].indexOf('\n');
				int flags;
				// DOTALL lets "." cross line breaks, but only for values that contain '\n'.
				// Matching is always case-insensitive, and the whole value must match.
				if (indice>=0){
					flags=Pattern.DOTALL | Pattern.CASE_INSENSITIVE;
				}
				else{
					flags=Pattern.CASE_INSENSITIVE;
				}
				p_t=Pattern.compile(pattern,flags);
				m_t=p_t.matcher(valores_field[i]);
				if( m_t.matches()){ //si concuerdan busco el seleccionado y lo meto.
					//Nos quedamos con el agrupamiento 1
					valores_field[validos]=m_t.group(1);
					validos++;
				}
				else{ //Hay casos especiales sobre todo en nombres con acentos y dobles apellidos que son formatos de patrones en ingles (ape1, ape2, nombre) que incluyen la coma entre ape2 y nombre.
					//Como en algunos casos no aparecia, en vez de meterlo en el patron que leemos como string, lo añado siempre programaticamente.
					String patron_alt = ".+, ";
					p_t=Pattern.compile(patron_alt+pattern,flags);
					m_t=p_t.matcher(valores_field[i]);
					if( m_t.matches()){ //si concuerdan busco el seleccionado y lo meto.
						valores_field[validos]=m_t.group(1);
						validos++;
					} 
				}

			}
			//por fin tengo en validos una cantidad, y al principio de valores_field las entradas que han concordado
			//ya podemos montar el array final 
			String[] f = new String[validos];
			for(int i=0;i<validos;i++){
				f[i]=valores_field[i];
			}
			appliedValues=f;
		}else{
			appliedValues=valores_field;
		}
		
		return appliedValues;
	}
}
