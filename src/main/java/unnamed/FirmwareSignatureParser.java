/*
 * Reads one FirmwareSignature element, collecting the device address, the Base64-decoded signature
 * and the firmware version, and hands them to FirmwareStorage.storeSignature. Unknown child tags
 * are skipped. Address and version are required, and a missing one throws IOException once the
 * element's end has been read.
 */
package unnamed;

import java.io.IOException;

import se.jalrizo.mobile.commonlock.FirmwareVersion;

public final class FirmwareSignatureParser {
   private FirmwareStorage storage;

   public FirmwareSignatureParser(FirmwareStorage storage) {
      this.storage = storage;
   }

   public final void parse(SttXmlParser parser) throws IOException {
      parser.expectTag(2, "FirmwareSignature");
      String address = null;
      byte[] signature = null;
      String version = null;

      while(parser.nextEvent() == 2) {
         String tagName = parser.currentTag;
         if("DeviceAddress".equals(tagName)) {
            address = parser.readText();
         } else if("Signature".equals(tagName)) {
            signature = Base64Codec.decode(parser.readText());
         } else if("FirmwareVersion".equals(tagName)) {
            version = parser.readText();
         } else {
            parser.skip();
         }
      }

      parser.expectTag(3, "FirmwareSignature");
      // Signature is not checked, so a missing Signature tag reaches storeSignature as null.
      if(address == null) {
         throw new IOException("Missing DeviceAddress in FirmwareSignature.");
      } else if(version == null) {
         throw new IOException("Missing FirmwareVersion in FirmwareSignature.");
      } else {
         this.storage.storeSignature(address, FirmwareVersion.parse(version), signature);
      }
   }
}
