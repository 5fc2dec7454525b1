/*
 * Backs a lettered, sectioned list of regions. A caller hands setData a map from section key to
 * the RegionCodeDTO rows under it. The list view then asks for section counts, per-section row
 * counts and row views through the BaseSectionsAdapter overrides. Section order follows the map's
 * key iteration order, so a sorted map gives sorted sections. Each setData also works out, on a
 * background task, the flat start index of every section and gives the keys and indices to the
 * index bar. Row clicks reach the caller through OnItemListener.
 */
package com.taltevo.android.user.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.lettersectionslistview.BaseSectionsAdapter;
import com.taltevo.android.sdk.widget.lettersectionslistview.LetterSectionCell;
import com.taltevo.android.sdk.widget.lettersectionslistview.LetterSectionsListView;
import com.taltevo.android.sdk.widget.pinnedsectionlistview.IndexBarView;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.region.RegionCodeDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryAndRegionAdapter extends BaseSectionsAdapter {

    private Context mContext;

    private LetterSectionsListView mListView;
    private IndexBarView mIndexBarView;
    private LayoutInflater mInflater;

    /**
     * Section keys in display order; index i here is section i in every position-based method
     * below.
     */
    private ArrayList<String> mSectionsArray = new ArrayList<>();
    /**
     * Rows per section key; getCountForSection treats a missing key or a null list as zero rows.
     */
    private Map<String, List<RegionCodeDTO>> mSectionsDict = new HashMap<>();
    private OnItemListener mOnItemListener;

    public CountryAndRegionAdapter(Context context, LetterSectionsListView listView, IndexBarView indexBarView) {
        this.mContext = context;
        this.mListView = listView;
        this.mIndexBarView = indexBarView;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * A null map keeps the current data but still refreshes the index bar. A non-null map is held
     * by reference, but its key list is copied now, so keys added to the map later are not shown
     * until setData runs again.
     */
    public synchronized void setData(Map<String, List<RegionCodeDTO>> sectionsDict) {
        if (sectionsDict != null) {
            mSectionsDict = sectionsDict;
            mSectionsArray = new ArrayList<>(mSectionsDict.keySet());
        }

        if (mSectionsDict == null) {
            mSectionsDict = new HashMap<>();
        }

        if (mSectionsArray == null) {
            mSectionsArray = new ArrayList<>();
        }

        updateIndexBarView();
    }

    /**
     * Start indices count only the item rows of earlier sections, not header rows. With sections A
     * (3 rows), B (2) and C (4), the positions are 0, 3 and 5. The results reach the index bar and
     * list only in onPostExecute.
     */
    public void updateIndexBarView() {
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(mContext) {
            int previousCount = 0;
            ArrayList<String> sectionValues = new ArrayList<>();
            ArrayList<Integer> sectionPosition = new ArrayList<>();

            @Override
            protected Object doInBackground(Object param, Object... params) {
                if (mSectionsArray != null) {
                    for (String section : mSectionsArray) {
                        sectionValues.add(section);
                        sectionPosition.add(previousCount < 0 ? 0 : previousCount);

                        if (mSectionsDict.get(section) != null) {
                            previousCount += mSectionsDict.get(section).size();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object param, Object result) {
                super.onPostExecute(param, result);

                // Both views are optional; if either is missing, the computed positions are
                // dropped.
                if (mIndexBarView != null && mListView != null) {
                    mIndexBarView.setData(mListView,
                            sectionValues, sectionPosition);
                    mListView.invalidate();
                }
            }
        });
    }

    @Override
    public int getSectionCount() {
        return mSectionsArray == null ? 0 : mSectionsArray.size();
    }

    @Override
    public int getCountForSection(int section) {
        if (mSectionsArray != null && mSectionsDict != null) {
            if (section >= 0 && section < mSectionsArray.size()) {
                String key = mSectionsArray.get(section);
                if (mSectionsDict.containsKey(key)) {
                    int count = 0;
                    List<RegionCodeDTO> arr = mSectionsDict.get(key);
                    if (arr != null) {
                        count = arr.size();
                    }
                    return count;
                }
            }
        }
        return 0;
    }

    @Override
    public boolean isRowEnabled(int section, int row) {
        return true;
    }

    @Override
    public int getItemViewType(int section, int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public void setOnItemListener(OnItemListener onItemListener) {
        this.mOnItemListener = onItemListener;
    }

    /**
     * Returns null when section or position is past the end of the data.
     */
    @Override
    public RegionCodeDTO getItem(int section, int position) {
        if (section < mSectionsArray.size()) {
            List<RegionCodeDTO> arr = mSectionsDict.get(mSectionsArray.get(section));
            if (position < arr.size()) {
                return arr.get(position);
            }
        }
        return null;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_country_and_region, parent, false);
        }

        TextView tvSection = (TextView) convertView.findViewById(R.id.include_section);

        if (position == 0) {
            tvSection.setVisibility(View.VISIBLE);
            tvSection.setText(mSectionsArray.get(section));
        } else {
            tvSection.setVisibility(View.GONE);
        }
        ViewHolder holder = getHolder(convertView);

        RegionCodeDTO regionCodeDTO = getItem(section, position);
        holder.setData(regionCodeDTO);

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new LetterSectionCell(mContext);
        }
        ((LetterSectionCell) convertView).setLetter("");

        return convertView;
    }

    public interface OnItemListener {
        public void onItemClick(RegionCodeDTO regionCodeDTO);
        public void onItemLongClick(RegionCodeDTO regionCodeDTO);
    }

    /**
     * Caches the holder in the view's tag so findViewById runs once per inflated row; the tag of
     * these row views must not be used for anything else.
     */
    public ViewHolder getHolder(View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    private class ViewHolder {
        TextView tvRegionName;
        TextView tvRegionCode;
        /**
         * Rebound on every setData, so the single click listener of a recycled row reports the
         * item it currently shows.
         */
        RegionCodeDTO regionCodeDTO;

        public ViewHolder(View itemView) {
            tvRegionName = (TextView) itemView.findViewById(R.id.tv_region_name);
            tvRegionCode = (TextView) itemView.findViewById(R.id.tv_region_code);
            itemView.setOnClickListener(mMildClickListener);
        }

        public void setData(RegionCodeDTO regionCodeDTO) {
            this.regionCodeDTO = regionCodeDTO;

            tvRegionName.setText(regionCodeDTO.getName());
            tvRegionCode.setText(regionCodeDTO.getRegionCode());
        }

        private MildClickListener mMildClickListener = new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // The listener is attached to the row's root view, so the callback fires only when
                // the inflated layout's root has the id top_layout.
                switch (v.getId()) {
                    case R.id.top_layout:
                        if (mOnItemListener != null) {
                            mOnItemListener.onItemClick(regionCodeDTO);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

    }


}
