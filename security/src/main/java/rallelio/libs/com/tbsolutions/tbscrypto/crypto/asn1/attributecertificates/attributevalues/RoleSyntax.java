/*
 * Encodes a RoleSyntax in reverse: roleName wrapped in a constructed [1], an optional
 * roleAuthority list wrapped in [0] placed before it, and an outer SEQUENCE. roleName is required,
 * since encode uses it without a null check.
 */
package rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.attributecertificates.attributevalues;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.DerCoder;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.compiler.structures.GeneralName;
import rallelio.libs.com.tbsolutions.tbscrypto.crypto.asn1.util.BAOSInvertido;

/**
 * Valor RoleSyntax de un certificado de atributos (RFC 3281): nombre del rol y autoridad
 * del rol opcional (Vector de GeneralName).
 */
public class RoleSyntax {

   private Vector roleAuthority;
   private GeneralName roleName;

   public RoleSyntax(GeneralName roleName) {
      this.roleName = roleName;
   }

   public void setRoleAuthority(Vector roleAuthority) {
      this.roleAuthority = roleAuthority;
   }

   public GeneralName getRoleName() {
      return this.roleName;
   }

   /**
    * Codifica el SEQUENCE (escritura invertida): roleName [1] y, si hay, roleAuthority [0].
    */
   public void encode(OutputStream stream) throws IOException {
      int start = ((BAOSInvertido)stream).size();
      this.roleName.encode(stream);
      // The [1] length is measured from start because roleName is the first thing written. Its
      // header bytes still fall inside the outer SEQUENCE length taken at the end.
      DerCoder.longitud(((BAOSInvertido)stream).size() - start, stream);
      stream.write(0xA1);
      if (this.roleAuthority != null && this.roleAuthority.size() > 0) {
         int sectionStart = ((BAOSInvertido)stream).size();
         // The reverse loop keeps the GeneralName order. The [0] header is prepended after the
         // names, so it precedes them in the output.
         for (int i = this.roleAuthority.size() - 1; i >= 0; --i) {
            ((GeneralName)this.roleAuthority.elementAt(i)).encode(stream);
         }
         DerCoder.longitud(((BAOSInvertido)stream).size() - sectionStart, stream);
         stream.write(0xA0);
      }
      DerCoder.encodeSEQ(((BAOSInvertido)stream).size() - start, stream);
   }
}
