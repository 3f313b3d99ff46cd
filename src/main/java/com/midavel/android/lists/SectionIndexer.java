/*
 * Section index for a list. It walks the items in display order and records each distinct section
 * when it first appears, along with the position where that section starts. It answers Android's
 * SectionIndexer queries from these parallel lists, and the titles are served as an array cached
 * until the next change.
 */
package com.midavel.android.lists;

import com.midavel.tools.MathUtils;
import com.midavel.tools.functional.Cached;
import com.midavel.tools.functional.Fn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class SectionIndexer implements android.widget.SectionIndexer {
    private final Set<ListSection> sections;
    private final List<String> sectionTitles;
    private final Cached<Object[]> sectionTitleArray;
    private final List<Integer> sectionPositions;
    private int currentPosition;

    SectionIndexer() {
        sections = new HashSet<>();
        sectionTitles = new ArrayList<>();
        sectionTitleArray = new Cached<>(sectionTitles::toArray);
        sectionPositions = new ArrayList<>();
        currentPosition = 0;
    }

    public boolean isSectionStartAt(int position) {
        // This works because positions are appended in rising order, which keeps the list sorted
        // for binary search.
        int itemIndex = Collections.binarySearch(sectionPositions, position);
        return itemIndex >= 0;
    }

    public void add(ListItem item) {
        // A section already recorded is ignored even when its items reappear after other sections,
        // so only its first position counts.
        Fn.ifSome(
                item.section().filter(this::isNewSection),
                section -> {
                    sections.add(section);
                    sectionTitles.add(section.title());
                    // Clearing the cache makes the next getSections call rebuild the array with
                    // the new title.
                    sectionTitleArray.clear();
                    sectionPositions.add(currentPosition);
                }
        );

        // Every item advances the position, including items that have no section.
        currentPosition += 1;
    }

    public void index(Iterable<ListItem> items) {
        clear();

        for (ListItem item : items) {
            add(item);
        }
    }

    public void clear() {
        sections.clear();
        sectionTitles.clear();
        sectionTitleArray.clear();
        sectionPositions.clear();
        currentPosition = 0;
    }

    @Override
    public Object[] getSections() {
        return sectionTitleArray.get();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // With no sections recorded, every section index maps to position 0.
        return !sectionPositions.isEmpty()
                ? sectionPositions.get(MathUtils.constrain(sectionIndex, 0, sectionPositions.size() - 1))
                : 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        int minPosition = sectionPositions.isEmpty()
                ? -1
                : sectionPositions.get(0);

        // Scans backwards and returns the last section that starts at or before the position. For
        // example, starts 0, 4 and 9 with position 6 give section 1, and positions before the
        // first start fall through to 0.
        for (int sectionIndex = sectionPositions.size() - 1; sectionIndex >= 0; sectionIndex -= 1) {
            int sectionPosition = sectionPositions.get(sectionIndex);

            if (position >= sectionPosition) {
                return sectionIndex;
            }

            minPosition = Math.min(minPosition, sectionPosition);
        }

        return 0;
    }

    final boolean isNewSection(ListSection section) {
        return !sections.contains(section);
    }
}
