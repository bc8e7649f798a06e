package unnamed;

/*
 Item that can be shown in a sectioned list.

 -  isSectionItem():boolean : true if this item instance is a section header

 -  isLastItemInSection():boolean : true if this is the last item of its section.
 */
public interface SectionListItem {
    /**
     * SectionHeaderItem returns true here and false from isLastItemInSection.
     */
    abstract boolean isSectionItem();
    abstract boolean isLastItemInSection();
}
