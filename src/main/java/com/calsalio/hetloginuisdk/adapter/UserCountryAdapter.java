/*
 * Feeds a RecyclerView list of UserCountryBean rows and builds the section index used by a side
 * indexer. bindItem shows a row's header text only where it differs from the row above it.
 * getSections rebuilds three caches in one pass: the section list, the first position of each
 * section and the section of each position. Top items each become their own image section; other
 * items are grouped by header. The two lookup methods read those caches, so getSections must run
 * after the data changes and before they are used.
 */
package com.calsalio.hetloginuisdk.adapter;

import android.content.Context;
import android.util.SparseIntArray;

import com.calsalio.hetloginbizsdk.bean.UserCountryBean;
import com.calsalio.hetloginuisdk.R;
import com.calsalio.hetloginuisdk.ui.helper.EasyRecyclerSectionIndexer;
import com.calsalio.hetloginuisdk.ui.sections.EasyImageSection;
import com.calsalio.hetloginuisdk.ui.sections.EasySection;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewAdapter;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UserCountryAdapter extends HelperRecyclerViewAdapter implements EasyRecyclerSectionIndexer<EasySection> {

    /**
     * Rebuilt in place by getSections; the returned list is this same object.
     */
    private List<EasySection> sections;
    private SparseIntArray itemSectionIndexes; // the section index for each item in the array
    private SparseIntArray sectionPositions;   // the starting position of a section in the array

    @Override
    protected void HelperBindData(HelperRecyclerViewHolder helperRecyclerViewHolder, int position, Object itemData) {
        bindItem(helperRecyclerViewHolder,position, (UserCountryBean) itemData);
    }


    public UserCountryAdapter(Context context) {
        super(context, R.layout.item_user_country);
    }

    // this gets called for every item, so don't do much in here

    protected void bindItem(HelperRecyclerViewHolder holder, int position, UserCountryBean item) {
        // The bean is read through getData(position), not from the item argument.
        UserCountryBean userCountryBean = (UserCountryBean) getData(position);
        holder.setText(R.id.tv_section_name, userCountryBean.getName());
        // The first row never shows a header; any later row shows one only when its header text
        // differs from the previous row's.
        if (position == 0) {
            holder.setVisible(R.id.tv_section_header, false);
        } else {
            UserCountryBean lastCountryBean = (UserCountryBean) getData(position - 1);
            if (!userCountryBean.getHeader().equals(lastCountryBean.getHeader())) {
                holder.setText(R.id.tv_section_header, userCountryBean.getHeader());
                holder.setVisible(R.id.tv_section_header, true);
            } else {
                holder.setVisible(R.id.tv_section_header, false);
            }
        }
    }

    @Override
    public List<EasySection> getSections() {

        // All three caches are cleared first, so repeated calls never accumulate stale sections.
        resetSectionCache();

        int count = getItemCount();

        // With no items, an empty list is returned and both lookup maps stay empty.
        if (count < 1) {
            return sections;
        }

        for (int i = 0; i < count; i++) {
            UserCountryBean userCountryBean = (UserCountryBean) getData(i);

            // Starts each pass at the index of the last section added, or 0 while the list is
            // empty.
            int currSectionPosition = sections.size() == 0 ? 0 : sections.size() - 1;

            // Each top item opens an image section of its own. Trace [top, top, "A", "A", "B"]:
            // image sections 0 and 1 start at positions 0 and 1, "A" opens section 2 at position
            // 2, the second "A" joins it, and "B" opens section 3 at position 4.
            if (userCountryBean.isTop()) {
                if (i == 0) {
                    currSectionPosition = currSectionPosition;
                } else {
                    currSectionPosition = currSectionPosition + 1;
                }
                sectionPositions.put(currSectionPosition, i);
                sections.add(new EasyImageSection(userCountryBean.getResId(), getImageSectionType(), i));
            } else {
                // True whenever at least one section exists; the else-if below handles a list
                // whose first item is not a top item.
                if (currSectionPosition < sections.size()) {
                    EasySection easySection = sections.get(currSectionPosition);
                    // 上一个分组为图片分组
                    if (easySection instanceof EasyImageSection) {
                        String header = userCountryBean.getHeader();
                        sections.add(new EasySection(header));
                        currSectionPosition = currSectionPosition + 1;
                        sectionPositions.put(currSectionPosition, i);
                    } else {
                        String header = userCountryBean.getHeader();
                        // A new text section is opened only when the header changes, so
                        // consecutive items with equal headers share one section.
                        if (!sections.get(currSectionPosition).title.equals(header)) {
                            sections.add(new EasySection(header));
                            currSectionPosition = currSectionPosition + 1;
                            sectionPositions.put(currSectionPosition, i);
                        }
                    }
                } else if (currSectionPosition == 0) {
                    String header = userCountryBean.getHeader();
                    sections.add(new EasySection(header));
                    sectionPositions.put(currSectionPosition, i);
                }
            }

            // Every position is mapped to the section that is current after this item is handled.
            itemSectionIndexes.put(i, currSectionPosition);

        }

        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // SparseIntArray.get returns 0 for a key it lacks, so an unknown section index maps to
        // position 0.
        return sectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // An unknown position likewise maps to section 0.
        return itemSectionIndexes.get(position);
    }

    private void resetSectionCache() {
        if (null == sections) sections = new ArrayList<>();
        if (sections.size() > 0) sections.clear();

        if (null == itemSectionIndexes) itemSectionIndexes = new SparseIntArray();
        if (itemSectionIndexes.size() > 0) itemSectionIndexes.clear();

        if (null == sectionPositions) sectionPositions = new SparseIntArray();
        if (sectionPositions.size() > 0) sectionPositions.clear();
    }


    /**
     * Passed as the type of each EasyImageSection that getSections creates.
     */
    public int getImageSectionType() {
        // section type used for image sections
        return 2602;
    }

}
