/*
 * Row of the wizard's review list, holding a label, the entered value, the full key of the page it
 * came from and an input type. The wizard pages in this code pass -1 as the input type.
 */
package unnamed;

public final class SummaryItem {
   private static int counter;
   public String key;
   public String value;
   public String pageKey;
   public int inputType;

   /**
    * The three-argument form defaults the input type to 0.
    */
   private SummaryItem(String key, String value, String pageKey) {
      this(key, value, pageKey, 0);
   }

   public SummaryItem(String key, String value, String pageKey, int inputType) {
      this.key = key;
      this.value = value;
      this.pageKey = pageKey;
      this.inputType = inputType;
   }

   public final String getValue() {
      return this.value;
   }

   private void setValue(String value) {
      this.value = value;
   }

   public final String getPageKey() {
      return this.pageKey;
   }

   private void setPageKey(String pageKey) {
      this.pageKey = pageKey;
   }

   public final String getKey() {
      return this.key;
   }

   private void setKey(String key) {
      this.key = key;
   }

   public final int getInputType() {
      return this.inputType;
   }

   private void setInputType(int inputType) {
      this.inputType = inputType;
   }
}
