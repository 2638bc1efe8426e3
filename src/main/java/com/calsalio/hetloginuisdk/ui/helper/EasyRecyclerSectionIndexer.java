/*
 * Declares two-way lookups between item positions and section indexes, and access to the list of
 * sections, typed to EasySection subclasses.
 */
package com.calsalio.hetloginuisdk.ui.helper;

import com.calsalio.hetloginuisdk.ui.sections.EasySection;

import java.util.List;

public interface EasyRecyclerSectionIndexer<T extends EasySection> {

    int getSectionForPosition(int position);

    int getPositionForSection(int section);

    List<T> getSections();

}
