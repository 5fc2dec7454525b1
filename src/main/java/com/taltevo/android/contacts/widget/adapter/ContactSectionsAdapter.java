/*
 * Shows contacts grouped into lettered sections in a list, built from a map of section keys to
 * contact lists. setData keeps the map and copies its keys, in the map's own iteration order, into
 * the section list that every lookup indexes by section number. It then starts a background task
 * that works out the first list row of each section and hands those rows to the index bar once the
 * task finishes. Row views are created by reflection from the current contact type. Each new row
 * gets the choose controller, and recycled rows are kept only while their type tag still matches.
 */
package com.taltevo.android.contacts.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.contacts.widget.ContactViewType;
import com.taltevo.android.contacts.widget.controller.BaseChooseController;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.contacts.widget.view.BaseView;
import com.taltevo.android.sdk.widget.lettersectionslistview.BaseSectionsAdapter;
import com.taltevo.android.sdk.widget.lettersectionslistview.LetterSectionCell;
import com.taltevo.android.sdk.widget.lettersectionslistview.LetterSectionsListView;
import com.taltevo.android.sdk.widget.pinnedsectionlistview.IndexBarView;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSectionsAdapter extends BaseSectionsAdapter{

	private static final String TAG = ContactSectionsAdapter.class.getSimpleName();
	private Context mContext;
	private IndexBarView mIndexBarView;
	private BaseChooseController mChooseController;
	/**
	 * The contact type picks which row class getItemView builds. Each built row is tagged with
	 * this code, so changing the type makes recycled rows of the old type get rebuilt.
	 */
	private int mContactType = ContactViewType.ENTERPRISECONTACT.getCode();
	private ArrayList<String> mSectionsArray = new ArrayList<>();
	private Map<String, List<Contact>> mSectionsDict = new HashMap<>();
	private boolean mSectionHeaderEnable = false;
	private ViewGroup mHeader;
	private LetterSectionsListView mListView;
	
	// Constructor
	public ContactSectionsAdapter(Context context, LetterSectionsListView listView, ViewGroup header, IndexBarView indexBarView) {
		mContext = context;
		mListView = listView;
		mIndexBarView = indexBarView;
		mHeader = header;
	}
	
	/**
	 * Synchronized so a stored map and its key list are always replaced together. A null map keeps
	 * the previous data but still rebuilds the index bar.
	 */
	public synchronized void setData(Map<String, List<Contact>> dataMap) {
		if (null != dataMap) {
			mSectionsDict = dataMap;
			mSectionsArray = new ArrayList<>(mSectionsDict.keySet());
		}
		
		if (null == mSectionsDict) {
			mSectionsDict = new HashMap<>();
		}
		
		if (null == mSectionsArray) {
			mSectionsArray = new ArrayList<>();
		}
		
		updateIndexBarView();
	}
	
	/**
	 * Positions are gathered in doInBackground and applied only in onPostExecute. For example, one
	 * header view with children and sections A (3 contacts) and B (2) give labels ↑, A, B at rows
	 * 0, 1, 4.
	 */
	public void updateIndexBarView() {
		ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(mContext) {

			int previousCount = 0;
			ArrayList<String> sectionValues = new ArrayList<>();
			ArrayList<Integer> sectionPosition = new ArrayList<>();

			@Override
			protected Object doInBackground(Object ref, Object... params) {
				if (mSectionsArray != null) {
					int headerViewCount = mListView.getHeaderViewsCount();
					// The arrow entry is added only when the header actually holds children.
					// Otherwise header views just shift every section's start row.
					if (headerViewCount > 0 && mHeader.getChildCount() > 0) {
						sectionValues.add("↑");
						sectionPosition.add(0);
						previousCount += headerViewCount;
					} else if (headerViewCount > 0) {
						previousCount += headerViewCount;
					}
					for (String key : mSectionsArray) {
						sectionValues.add(key);
						sectionPosition.add(previousCount < 0 ? 0 : previousCount);
						// A section key mapped to null still gets an index entry but adds no rows.
						if (mSectionsDict.get(key) != null) {
							previousCount += mSectionsDict.get(key).size();
						}
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object ref, Object o) {
				super.onPostExecute(ref, o);
				// Both views are checked before use, and invalidate redraws the list with the new
				// index.
				if (null != mIndexBarView && null != mListView) {
					mIndexBarView.setData(mListView, sectionValues, sectionPosition);
					mListView.invalidate();
				}
			}
		});
	}

	public void setChooseController(BaseChooseController controller){
		this.mChooseController = controller;
	}
	
	public void setContactType(int type) {
		this.mContactType = type;
	}

	// BaseSectionsAdapter

	@Override
	public Contact getItem(int section, int position) {
		// Returns null when the section or position is past the end of the data.
		if (section < mSectionsArray.size()) {
			List<Contact> arr = this.mSectionsDict.get(this.mSectionsArray.get(section));
		
			if (position < arr.size()) {
				return arr.get(position);
			}
		}

		return null;
	}
	
	//return whether the section row can be chosen
	@Override
	public boolean isRowEnabled(int section, int row) {
		return true;
	}

	@Override
	public int getSectionCount() {
		if (null == mSectionsArray)
			return 0;
		return mSectionsArray.size();
	};

	@Override
	public int getCountForSection(int section) {
		// Negative or out-of-range sections count as empty, as do keys missing from the map or
		// mapped to null.
		if (null == mSectionsArray || null == mSectionsDict
				|| section < 0 || section >= mSectionsArray.size())
			return 0;
		String sectionKey = mSectionsArray.get(section);
		if (mSectionsDict.containsKey(sectionKey)) {
			List<Contact> list = mSectionsDict.get(sectionKey);
			return null == list ? 0 : list.size();
		}
		return 0;
	};

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		// A recycled header cell has its letter reset every time, so it is blank whenever section
		// headers are disabled.
		if (convertView == null) {
			convertView = new LetterSectionCell(mContext);
		}
		if (mSectionHeaderEnable && section < mSectionsArray.size()) {
			((LetterSectionCell) convertView).setLetter(mSectionsArray.get(section));
		} else {
			((LetterSectionCell) convertView).setLetter("");
		}
		return convertView;
	};

	/**
	 * Holds whether the latest getItemView call built a fresh row. It is read only to decide the
	 * left padding.
	 */
	private boolean newView;

	@Override
	public View getItemView(final int section, final int position, View convertView,
			ViewGroup parent) {
		BaseView baseView;
		if (null == convertView) {
			baseView = getItemView();
			newView = true;
		} else {
			baseView = (BaseView) convertView.getTag();
			// The row object is stored as the tag of its own view. It is reused when it carries no
			// type tag or carries the current type, and rebuilt otherwise.
			if(null != baseView && (null == baseView.getTag() || (Integer)baseView.getTag() == mContactType)) {
				newView = false;
			} else {
				baseView = getItemView();
				newView = true;
			}
		}
		View view = baseView.getView();
		view.setTag(baseView);
		baseView.bindView(getItem(section, position));
		// Only a section's first row receives the section key. The last row hides its divider, so
		// a one-row section shows a key and no divider.
		if (position == 0) {
			baseView.setSection(this.mSectionsArray.get(section));
		} else {
			baseView.setSection(null);
		}
		if (position == getCountForSection(section) - 1) {
			baseView.setDividerVisibility(View.GONE);
		} else {
			baseView.setDividerVisibility(View.VISIBLE);
		}
		// The 45 dp left padding is set only on freshly built rows, so recycled rows keep the
		// padding they already have.
		if (mSectionHeaderEnable && newView) {
			view.setPadding(StaticUtils.dpToPixel(45), 0, 0, 0);
		}
		return view;
	};

	@Override
	public int getItemViewType(int section, int position) {
		return 1;
	};

	@Override
	public int getViewTypeCount() {
		return 1;
	};

	/**
	 * Looks up the row class for the current contact type and calls its public (Context)
	 * constructor. It then attaches the controller and tags the row with the type. Any reflection
	 * failure prints the stack trace and returns null.
	 */
	private BaseView getItemView() {
		BaseView mBaseView = null;
		try {
			ContactViewType viewType = ContactViewType.fromCode(mContactType);
			Class<? extends BaseView> clazz = viewType.getClazz();
			Constructor<? extends BaseView> constructor = clazz.getConstructor(Context.class);
			mBaseView = constructor.newInstance(mContext);
			mBaseView.setChooseController(mChooseController);
			mBaseView.setTag(mContactType);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return mBaseView;
	}

	public boolean isSectionHeaderEnable() {
		return mSectionHeaderEnable;
	}

	public void setSectionHeaderEnable(boolean mSectionHeaderEnable) {
		this.mSectionHeaderEnable = mSectionHeaderEnable;
	}

	/**
	 * Adds up section sizes and returns the first section whose running total reaches position.
	 * With A (3) and B (2), position 3 gives A, 4 gives B and 6 gives null.
	 */
	public String getSection(int position) {
		String section = null;
		int count = mSectionsArray.size();
		int temp = 0;
		for (int i = 0; i < count; i++) {
			section = mSectionsArray.get(i);
			List<Contact> list = mSectionsDict.get(section);
			if (null != list) {
				temp += list.size();
			}
			if (temp >= position) {
				return section;
			}
		}
		return null;
	}
}
