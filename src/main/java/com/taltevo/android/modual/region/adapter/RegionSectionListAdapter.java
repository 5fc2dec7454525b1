/*
 * Builds a region list split into letter sections for a pinned-header list view with a side index
 * bar. The constructor wraps each region in a row item of type 0. distributeDataSet then groups
 * these rows by the first letter of their pinyin name and puts a type 1 header before each group
 * in dataSet. It also hands the index labels and their start positions to the index bar. getView,
 * getItemViewType and isItemViewTypePinned read the type, so headers get their own layout and stay
 * pinned. The SectionIndexer methods translate between letter codes and dataSet positions.
 */
package com.taltevo.android.modual.region.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.pinnedsectionlistview.IndexBarView;
import com.taltevo.android.sdk.widget.pinnedsectionlistview.PinnedSectionListView;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.region.RegionDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RegionSectionListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer {
    private Context mContext;
    private LayoutInflater mInflater;

    private PinnedSectionListView mListView;
    private IndexBarView mIndexBarView;

    /**
     * With a single color, sectionPosition % 1 is always 0, so every header gets the same
     * background; adding colors makes headers cycle through them.
     */
    private final int[] COLORS = new int[] {
            R.color.activity_bg
    };
    /**
     * initialSet keeps every region row in input order. dataSet is rebuilt from it on each
     * distribution and holds headers and rows in display order.
     */
    private ArrayList<RegionItem> initialSet = new ArrayList<RegionItem>();

    private ArrayList<RegionItem> dataSet = new ArrayList<RegionItem>();
    private ArrayList<Integer> mListSectionPos = new ArrayList<Integer>();

    public RegionSectionListAdapter(Context mContext, List<RegionDTO> regionDTOs, PinnedSectionListView mListView, IndexBarView mIndexBarView) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mListView = mListView;
        this.mIndexBarView = mIndexBarView;

        if (null != regionDTOs) {
            for (RegionDTO dto : regionDTOs) {
                RegionItem region = new RegionItem(0, null, dto);
                initialSet.add(region);
            }
        }
        distributeDataSet(false);
    }

    public void distributeDataSet(boolean filter) {
        int sectionnumber = 0;
        int listPosition = 0;

        // A LinkedHashMap keeps groups in the order their letter first appears in initialSet, so
        // sections are not sorted here; the input order decides them.
        Map<String, ArrayList<RegionItem>> map = new LinkedHashMap<String, ArrayList<RegionItem>>();

        for (RegionItem item : initialSet) {
            RegionDTO dto = item.region;
            if (null != dto) {
                String firstLtr = "#";
                // Only pinyin names longer than one character use their first character. Null,
                // empty or one-character names go into the "#" group, e.g. "beijing" goes under
                // "b" but "a" goes under "#".
                if (dto.getPinyinName() != null && dto.getPinyinName().length() > 1) {
                    firstLtr = dto.getPinyinName().substring(0, 1);
                }
                if (!map.containsKey(firstLtr)) {
                    map.put(firstLtr, new ArrayList<RegionItem>());
                }
                map.get(firstLtr).add(item);
            }
        }

        int realCount = 0;
        Set<String> keys = map.keySet();
        Iterator<String> keyList = keys.iterator();

        ArrayList<String> indexers = new ArrayList<String>();
        dataSet.clear();
        mListSectionPos.clear();
        // The index bar always starts with a fixed label at position -1, ahead of the letter
        // sections, so indexers and mListSectionPos keep the same length.
        indexers.add("热门");
        mListSectionPos.add(-1);
        while(keyList.hasNext()){
            String key = keyList.next();
            ArrayList<RegionItem> itemlist = map.get(key);
            realCount += itemlist.size() + 1;
            if (itemlist.size() > 0) {
                RegionItem sectionItem = new RegionItem(1, key, null);
                sectionItem.sectionPosition = sectionnumber;
                sectionItem.listPosition = listPosition++;
                onSectionAdded(sectionItem, sectionnumber);
                dataSet.add(sectionItem);
                indexers.add(key);
                // listPosition has already moved past the header, so the index bar gets the first
                // row's position. For example, a header at 0 records 1; with two rows at 1 and 2,
                // the next header sits at 3 and records 4.
                mListSectionPos.add(listPosition);

                for (RegionItem item : itemlist) {
                    item.sectionPosition = sectionnumber;
                    item.listPosition = listPosition++;
                    dataSet.add(item);
                }
                sectionnumber++;
            }
        }
        prepareSections(realCount);
        mIndexBarView.setData(mListView, indexers, mListSectionPos);
    }

    /**
     * prepareSections and onSectionAdded do nothing here; a subclass can override them to react to
     * the total count and to each new header.
     */
    protected void prepareSections(int sectionsNumber) {

    }
    protected void onSectionAdded(RegionItem sectionItem, int sectionPosition) {

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RegionItem item = getItem(position);
        switch (item.type) {
            case 0:
                // A fresh view is inflated for every row and convertView is not reused, so a
                // header view is never bound as a region row or the reverse.
                convertView = mInflater.inflate(R.layout.simple_list_item_text, parent, false);
                break;
            case 1:
                convertView = mInflater.inflate(R.layout.list_section_text, parent, false);
                break;
        }

        Holder holder = getHolder(convertView);

        if (item.type == 1) {
            holder.tvDisplayName.setBackgroundColor(ContextCompat.getColor(parent.getContext(), COLORS[item.sectionPosition % COLORS.length]));
            holder.tvDisplayName.setText(item.desc);
        } else {
            holder.tvCityName.setText(item.region.getName());
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public RegionItem getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public long getItemId(int position) {
        RegionItem item = getItem(position);
        return item == null ? 0 : item.hashCode();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows (type 1) stay pinned at the top while scrolling.
        return viewType == 1;
    }

    public Holder getHolder(View v) {
        Holder h = (Holder) v.getTag();
        if (h == null) {
            h = new Holder(v);
            v.setTag(h);
        }
        return h;
    }


    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int iSection) {
        // Scans dataSet for the first header whose upper-cased first character equals iSection as
        // a character code, and returns the position just below that header. For example, iSection
        // 66 ('B') matching header "b" at position 3 returns 4; -1 means no header matched.
        int pos = -1;

        int size = dataSet.size();
        for(int i=0; i<size; i++){
            RegionItem item = dataSet.get(i);
            if(item == null){
                continue;
            }
            if(item.type == 1 && !Utils.isNullString(item.desc)){
                if(item.desc.toUpperCase().charAt(0) == iSection) {
                    pos = item.listPosition + 1;
                    return pos;
                }
            }
        }

        return pos;
    }

    @Override
    public int getSectionForPosition(int pos) {
        if (getItem(pos) != null) {
            RegionItem item = getItem(pos);
            // Only region rows have a region, so headers and rows with an empty pinyin name yield
            // 0. Otherwise the first character of the pinyin prefix is returned as its character
            // code.
            if (null != item && item.region != null && !Utils.isNullString(item.region.getPinyinName())) {
                return dataSet.get(pos).region.getPinyinPrefix().charAt(0);
            }
        }
        return 0;
    }
}
