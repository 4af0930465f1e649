/*
 * Formats trace lines with a timestamp, a level name and the caller's class and method, and sends
 * them to standard output or a file according to the mode. writeTrace finds the caller on the
 * stack. write filters by level, trims the text, rewrites its newlines, pads the caller column and
 * picks the destination. writeToFile opens the file on first use and keeps the stream. init must
 * run before writeTrace, because mode, level and separator are set only there.
 */
package rallelio.libs.com.tbsolutions.tbsutil.logs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import rallelio.libs.com.tbsolutions.tbsutil.stream.FileOutputStream;

public class WebSignerLogImpl implements Log {
    public static final int FILE_LOG = 0;
    public static final int SYSTEMOUT_LOG = 1;
    public static final int DAILY_FILE_LOG = 2;
    /**
     * NO_LOG suppresses everything; INITIAL_LOG writes to standard output, like SYSTEMOUT_LOG.
     */
    public static final int NO_LOG = -1;

    public static final int INITIAL_LOG = -5;

    /**
     * Lower numbers are more severe. A line is written when its level is at or below the
     * configured one, so DEBUG lets all three levels through and ERROR lets only errors through.
     */
    public static final int ERROR = 10;
    public static final int TRACE = 20;
    public static final int DEBUG = 30;

    /**
     * Stays null until the first file write opens it, unless init supplies a stream. Once set, it
     * is reused for every later line and the file name is never computed again.
     */
    private FileOutputStream outputStream = null;
    private String logPath;
    private int level;
    private String lineSeparator;

    private int mode;

    /**
     * A null or empty separator leaves the current value in place.
     */
    public void init(FileOutputStream out, String eslineSeparator, int mode, int level, String logPath){
        setLineSeparator(eslineSeparator);
        this.outputStream = out;
        this.mode = mode;
        this.level = level;
        this.logPath = logPath;

    }

    public void setClassLog(String clase) {
    }

    /**
     * Obtiene la clase desde la que se le llama, el peso y la operación que se quieren registrar
     * y lo escribe en la traza configurada.
     *
     * @param level        nivel de la traza
     * @param mensaje      texto, objeto o exception a escribir en la traza
     */
    public void writeTrace(int level, String mensaje) {
        Throwable tr = new Throwable();
        StackTraceElement[] elementos = tr.getStackTrace();
        // Index 1 is the method that called writeTrace; only the simple class name, after the last
        // dot, is kept.
        StackTraceElement elemento = elementos[1];

        String clase = elemento.getClassName();

        clase = clase.substring(clase.lastIndexOf(".") + 1, clase.length());
        write(level, clase, elemento.getMethodName(), mensaje);
    }

    private void write(int level, Object object, String metodo, String texto) {
        if (mode != WebSignerLogImpl.NO_LOG) {
            if (level <= getLevel()) {
                // DEBUG text longer than 7800 characters is cut to its first 7800, followed by the
                // separator and an ellipsis.
                if (level == WebSignerLogImpl.DEBUG && texto.length() > 7800) {
                    texto = texto.substring(0, 7800) + lineSeparator + "...";
                }
                // Se sustituyen los NL por el separador de línea configurado
                int tamano = texto.length();
                // tamano is updated after each substitution, so the whole text is scanned.
                for (int i = 0; i < tamano; i++) {
                    if (texto.charAt(i) == '\n') {
                        // A newline at the very end is replaced and ends the scan. Any other
                        // newline is replaced in place. With separator "\r\n", "a\nb" becomes
                        // "a\r\nb" and i skips past the inserted pair to 'b'.
                        if (i + 1 != tamano) {
                            texto = texto.substring(0, i) +
                                    lineSeparator +
                                    texto.substring(i + 1);
                            tamano = texto.length();
                            // Together with the loop increment this steps over the whole separator,
                            // so a NL inside it (as in "<br>\n") is not replaced again.
                            i += String.valueOf(lineSeparator).length() - 1; // así no entra donde acaba de colocarlo
                        }
                        else {
                            texto = texto.substring(0, i) + lineSeparator;
                        }
                    }
                }

                // Uses the fixed Date.toString format in the default time zone.
                String date = (new java.util.Date(System.currentTimeMillis())).toString();
                String nivel =
                        date + " ___ " + WebSignerLogImpl.levelName(level) + " ______ ";

                // The caller column is cut to 50 characters and padded with underscores to 52 plus
                // a space on each side, so messages line up. For example, "Foo.bar" (7 characters)
                // gets 45 underscores.
                String datos = object + "." + metodo;
                if (datos.length() > 50)
                    datos = datos.substring(0, 50);
                String relleno = " ";
                for (int i = 0; i < 52 - datos.length(); i++) {
                    relleno += "_";
                }
                relleno += " ";

                if (mode == WebSignerLogImpl.SYSTEMOUT_LOG || mode == WebSignerLogImpl.INITIAL_LOG)
                    System.out.println(nivel + datos + relleno + texto);
                else {
                    if (mode == WebSignerLogImpl.FILE_LOG) {
                        this.writeToFile(nivel + datos + relleno + texto, false);
                    }
                    else if (mode == WebSignerLogImpl.DAILY_FILE_LOG) {
                        this.writeToFile(nivel + datos + relleno + texto, true);
                    }
                }
            }
        }
    }

    private int getLevel() {
        return this.level;
    }

    private int getMode() {
        return this.mode;
    }

    private void setLineSeparator(String eslineSeparator) {
        System.out.println("Entrando en setLineSeparator(String eslineSeparator)");
        if (eslineSeparator != null && (!"".equals(eslineSeparator))) {
            this.lineSeparator = eslineSeparator;
        }
        System.out.println("Saliendo de setLineSeparator(String eslineSeparator)");

    }

    private static String levelName(int level) {
        String name = "undefined";
        switch (level) {
            case WebSignerLogImpl.ERROR:
                name = "ERROR";
                break;
            case WebSignerLogImpl.DEBUG:
                name = "DEBUG";
                break;
            case WebSignerLogImpl.TRACE:
                name = "TRACE";
                break;
            default:
                ;
        }
        return name;
    }

   /**
    * When no stream is open, appends the file name directly to logPath, so logPath must end with
    * its own separator to act as a directory. Daily mode names the file Log_yyyyMMdd.txt and
    * appends to it; the plain mode truncates Log_Websigner.txt. Missing parent directories are
    * created first.
    */
   private void writeToFile(String cadena, boolean diario) {
        if (outputStream == null) {
            String completeFileName = logPath;
            Date date = new Date();
            String masc = "";
            if (diario) {
                SimpleDateFormat formatoDeFecha = new SimpleDateFormat("yyyyMMdd");
                masc = formatoDeFecha.format(date);
                masc = "Log_" + masc + ".txt";
            }
            else {
                masc = "Log_Websigner.txt";
            }

            completeFileName = completeFileName + masc;
            File fichero = new File(completeFileName);
            File parent = fichero.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try{
                if (diario){
                    outputStream = new FileOutputStream(fichero,true);
                    outputStream.excludeManaged();
                } else {
                    outputStream = new FileOutputStream(fichero);
                    outputStream.excludeManaged();
                }
            } catch (FileNotFoundException fnfe){
                // The line is dropped and outputStream stays null, so the next call tries to open
                // the file again.
                fnfe.printStackTrace();
                return;
            }
        }

        try{
            // Each line is preceded by a newline rather than followed by one, and it is encoded
            // with the platform default charset.
            cadena = "\n" + cadena;
            // If opening failed, the method has already returned, so outputStream is set here.
            outputStream.write(cadena.getBytes());
            outputStream.flush();
        } catch (IOException ioe){
            ioe.printStackTrace();
        }
    }

}
