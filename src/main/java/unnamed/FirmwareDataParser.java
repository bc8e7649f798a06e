/*
 * Reads one Firmware element from the parser and streams its Data chunks into a file that the
 * FirmwareStore opens for the Version read earlier. It then asks the store to rename that file
 * with the Checksum value. Child tags can come in any order, but Data is written only when Version
 * has already been read. Unknown children are skipped.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class FirmwareDataParser {
   private FirmwareStore storage;

   public FirmwareDataParser(FirmwareStore storage) {
      this.storage = storage;
   }

   public final void parse(SttXmlParser parser) throws IOException {
      parser.expectTag(2, "Firmware");
      OutputStream outputStream = null;
      int checksum = 0;
      int length = 0;
      String version = null;

      try {
      while(parser.nextEvent() == 2) {
         String tagName = parser.currentTag;
         if("Version".equals(tagName)) {
            version = parser.readText();
         } else if("DataLength".equals(tagName)) {
            // DataLength is the number of readDataChunk calls made below. If DataLength is
            // missing, length stays 0 and no chunk is written.
            length = Integer.parseInt(parser.readText());
         } else if("DecodedDataLength".equals(tagName)) {
            // The value is thrown away, but a non-numeric value still throws NumberFormatException
            // and ends the parse.
            Integer.parseInt(parser.readText());
         } else if("Data".equals(tagName)) {
            if(version != null) {
               outputStream = this.storage.openFirmwareOutputStream(version);

               // The loop stops early if the parser reports the end of the data before DataLength
               // chunks have been read.
               for(int i = 0; i < length && !parser.endOfData; ++i) {
                  outputStream.write(parser.readDataChunk());
               }

               parser.finishData();
            }
         } else if("Checksum".equals(tagName)) {
            checksum = Integer.parseInt(parser.readText());
         } else {
            parser.skip();
         }
      }

      parser.expectTag(3, "Firmware");
      this.storage.renameFirmware(version, checksum);
      } finally {
         if(outputStream != null) {
            outputStream.close();
         }
      }
   }
}
