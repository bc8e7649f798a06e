package unnamed;

public final class SectionHeaderItem implements SectionListItem {

    public char sectionLetter;

	
	//This method is required by interface SectionListItem.
	//Returns true, as this item is used for displaying as section header.
	@Override
    public final boolean isSectionItem() {return true;}
 
    //A section header is never the last item of a section.
	@Override
    public final boolean isLastItemInSection() {return false;}

	//Access to sectionletter, which is char representation of this SectionHeaderItem
	public final char getSectionLetter() { return      this.sectionLetter; }

	//Set/ change sectionLetter of this SectionHeaderItem
	public final void setSectionLetter(char c) { sectionLetter = c; }

    
}
