/*
 * Carries a section title by passing it to BaseEntry.
 */
package unnamed;

public final class SectionHeader extends BaseEntry {

   public SectionHeader(String title) {
      super(title);
   }
}
