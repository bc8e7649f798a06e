package unnamed;

import java.util.Date;

/**
 * One log record; timestamp, level and code are public fields, while name has only a private
 * getter.
 */
public final class LockLogEntry {
   public Date timestamp;
   private String name;
   public int level;
   public int code;

   public LockLogEntry(Date timestamp, String name, int level, int code) {
      this.timestamp = timestamp;
      this.name = name;
      this.level = level;
      this.code = code;
   }

   public final Date getTimestamp() {
      return this.timestamp;
   }

   private String getName() {
      return this.name;
   }

   public final int getLevel() {
      return this.level;
   }

   public final int getCode() {
      return this.code;
   }
}
