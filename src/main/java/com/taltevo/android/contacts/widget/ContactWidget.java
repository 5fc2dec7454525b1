/*
 * Builds a sectioned contact list with an index bar, a floating section label, header and footer
 * containers and optional check selection. Construction inflates the layout, wires a
 * ContactSectionsAdapter, then setContactType chooses the row mode and creates a choose controller
 * by reflection. Whether a controller exists decides everything else: with one, a tap toggles a
 * check and calls onItemCheck; without one, it is passed on as a plain click and the check methods
 * do nothing. Data comes in as a flat list stored under the "#" key or as a ready section map, and
 * each check change invalidates the adapter so rows redraw.
 */
package com.taltevo.android.contacts.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.contacts.widget.adapter.ContactSectionsAdapter;
import com.taltevo.android.contacts.widget.controller.BaseChooseController;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.lettersectionslistview.LetterSectionsListView;
import com.taltevo.android.sdk.widget.pinnedsectionlistview.IndexBarView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录控件
 */
public class ContactWidget implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = ContactWidget.class.getSimpleName();

    /**
     * Activity used for inflation and for reading the current user id when a row is tapped.
     */
    private Activity mContext;

    /**
     * Own list filled by setData(List), so later changes to the caller's list do not reach the
     * adapter.
     */
    private List<Contact> mList = new ArrayList<>();

    /**
     * Single-section map rebuilt by setData(List); cleared before each fill so only the newest
     * list is shown.
     */
    private Map<String, List<Contact>> dataMap = new HashMap<>();

    private LayoutInflater mInflater;

    private View mView;

    private TextView mTvSection;

    private ContactSectionsAdapter mAdapter;

    private LetterSectionsListView mListView;

    private IndexBarView mIndexBarView;

    private View mPreviewTextView;

    private OnItemListener mOnItemListener;

    /**
     * Container added once as the list header; addHeader places caller views inside it, and the
     * adapter also receives it.
     */
    private LinearLayout mHeader;

    private LinearLayout mFooter;

    /**
     * 通讯录的类型，默认
     */
    private ContactViewType mContactViewType = ContactViewType.ENTERPRISECONTACT;

    /**
     * 通讯录选择控制器
     */
    private BaseChooseController mChooseController = null;

    /**
     * 是否允许自己选择
     */
    private boolean mSelfCheckable = true;

    /**
     * A null type keeps the default ENTERPRISECONTACT. selfCheckable is stored before initView
     * because the controller created there copies it.
     */
    public ContactWidget(Activity activity, ContactViewType contactViewType, boolean selfCheckable) {
        mContext = activity;
        if (contactViewType != null) {
            this.mContactViewType = contactViewType;
        }
        this.mSelfCheckable = selfCheckable;
        initView();
    }

    public ContactWidget(Activity activity, ContactViewType contactViewType) {
        this(activity, contactViewType, true);
    }

    private void initView() {
        mInflater = LayoutInflater.from(mContext);

        mView = mInflater.inflate(R.layout.layout_contact_widget, null);
        mTvSection = (TextView) mView.findViewById(R.id.include_section);
        mListView = (LetterSectionsListView) mView.findViewById(R.id.listView);

        // The index bar and preview use the list only for layout parameters (attach is false) and
        // are given to it through setIndexBarView and setPreviewView rather than added as
        // children.
        mIndexBarView = (IndexBarView) mInflater.inflate(R.layout.layout_index_bar_view, mListView, false);
        mPreviewTextView = mInflater.inflate(R.layout.layout_sectionlistview_preview, mListView, false);
        mListView.setIndexBarView(mIndexBarView);
        mListView.setPreviewView(mPreviewTextView);

        mHeader = new LinearLayout(mContext);
        mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mHeader.setOrientation(LinearLayout.VERTICAL);
        // Header and footer are added before setAdapter, which older Android releases require for
        // ListView headers and footers.
        mListView.addHeaderView(mHeader);

        mFooter = new LinearLayout(mContext);
        mFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mFooter.setOrientation(LinearLayout.VERTICAL);
        mListView.addFooterView(mFooter);

        mAdapter = new ContactSectionsAdapter(mContext, mListView, mHeader, mIndexBarView);
        mListView.setAdapter(mAdapter);

        // Runs after the adapter exists, since setContactType dereferences mAdapter.
        setContactType(mContactViewType);

        initListeners();
    }

    private void initListeners() {
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Last first-visible index; the label is only changed when it moves. Index 0 hides the
            // label, any other, say 5, shows mAdapter.getSection(5).
            private int position = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (position != firstVisibleItem) {
                    position = firstVisibleItem;
                    if (position > 0) {
                        String section = mAdapter.getSection(firstVisibleItem);
                        mTvSection.setVisibility(View.VISIBLE);
                        mTvSection.setText(section);
                    } else {
                        mTvSection.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public View getView() {
        return mView;
    }

    public void show() {
        if (mView != null)
            mView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (mView != null)
            mView.setVisibility(View.GONE);
    }

    /**
     * A null type is ignored. Each call builds a fresh controller, so earlier checks, attach and
     * choose lists are gone and must be set again afterwards.
     */
    public void setContactType(ContactViewType contactViewType) {
        if (contactViewType != null) {
            mContactViewType = contactViewType;
            mAdapter.setContactType(mContactViewType.getCode());
            mAdapter.setChooseController(generateChooseController());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据不同通讯录类型生成对应的不同的choose控制器
     */
    private BaseChooseController generateChooseController() {
        try {
            Class cls = ContactViewType.fromCode(mContactViewType.getCode()).getChooseController();
            if (cls != null) {
                // Needs a public no-argument constructor; if reflection fails the exception is
                // printed and mChooseController keeps its previous value, which is then returned.
                Constructor constructor = cls.getConstructor();
                mChooseController = (BaseChooseController) constructor.newInstance();
                // The controller copies the flag now; changing mSelfCheckable later has no effect
                // on it.
                mChooseController.setSelfCheckable(mSelfCheckable);
            } else {
                mChooseController = null;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return mChooseController;
    }

    /**
     * A null list is ignored; a non-null one, even empty, replaces everything with one section
     * keyed "#".
     */
    public void setData(List<Contact> list) {
        if (list != null) {
            mList.clear();
            mList.addAll(list);

            dataMap.clear();
            dataMap.put("#", mList);
            mAdapter.setData(dataMap);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The map goes to the adapter as given; mList and dataMap are left unchanged.
     */
    public void setData(Map<String, List<Contact>> map) {
        if (map != null) {
            mAdapter.setData(map);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 勾选联系人
     */
    public void checkContact(Contact contact) {
        // Ignored for display-only types, which have no controller, and for a null contact.
        if (mChooseController != null && contact != null) {
            mChooseController.check(contact);
            /** 通知界面刷新*/
            mAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * 取消选中联系人
     */
    public void unCheckContact(Contact contact) {
        if (mChooseController != null && contact != null) {
            mChooseController.unCheck(contact);
            /** 通知界面刷新*/
            mAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * 选中联系人
     */
    public void checkContact(List<Contact> contactList) {
        // One invalidate after the loop redraws rows once for the whole batch.
        if (mChooseController != null && contactList != null) {
            for (Contact contact : contactList) {
                mChooseController.check(contact);
            }
            /** 通知界面刷新*/
            mAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * 取消选中联系人
     */
    public void unCheckContact(List<Contact> contactList) {
        if (mChooseController != null && contactList != null) {
            for (Contact contact : contactList) {
                mChooseController.unCheck(contact);
            }
            /** 通知界面刷新*/
            mAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * 不可用的联系人列表，这些人在列表中不可用，一般是对于附属人员的编辑不能用该人
     */
    public void setAttachList(ArrayList<String> attachList) {
        // Goes to the current controller only, so call it after setContactType; a later type
        // change drops it.
        if (mChooseController != null) {
            mChooseController.setAttachList(attachList);
        }
    }

    /**
     * 传入当前被选中的列表
     */
    public void setChooseList(List<Contact> chooseList) {
        if (mChooseController != null) {
            mChooseController.addChooseList(chooseList);
        }
    }

    public void setCanChooseUnsignup(boolean canChooseUnsignup) {
        if (mChooseController != null) {
            mChooseController.setCanChooseUnsignup(canChooseUnsignup);
        }
    }

    /**
     * 反勾选所有选中的联系人
     */
    public void unCheckAll() {
        // The chosen values are copied into a new list first so unchecking does not walk the
        // controller's own map.
        if (mChooseController != null) {
            Map<String, Contact> chooseList = mChooseController.getChoosenList();
            if (chooseList != null) {
                unCheckContact(new ArrayList<>(chooseList.values()));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For a header or footer row the list returns that view's data, null when added as here,
        // so such taps do nothing.
        Object object = mListView.getItemAtPosition(position);
        if (mChooseController != null) {
            if (object != null) {
                Contact contact = (Contact) object;
                // Attached contacts cannot be toggled. If self checking is off and the contact's
                // user id equals the stored uid, the tap is dropped with no callback.
                if (!mChooseController.isAttached(contact)) {
                    if (mChooseController.isSelfCheckable() || contact.getUserId() != LocalPreferences.getUid(mContext)) {
                        if (mChooseController.isChecked(contact)) {
                            mChooseController.unCheck(contact);
                        } else {
                            mChooseController.check(contact);
                        }
                        mAdapter.notifyDataSetInvalidated();
                        if (mOnItemListener != null) {
                            // The controller is asked again so the callback reports the state
                            // after the toggle.
                            mOnItemListener.onItemCheck(position, contact, mChooseController.isChecked(contact));
                        }
                    }
                }
            }
        } else if (mOnItemListener != null && object != null) {
            // Without a controller a tap is a plain click, forwarded only for a real contact row.
            mOnItemListener.onItemClick(position, id, (Contact) object);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object object = mListView.getItemAtPosition(position);
        if (mOnItemListener != null && object != null) {
            mOnItemListener.onItemLongClick(position, id, (Contact) object);
        }
        // Returns false, so the long press is reported as not consumed.
        return false;
    }

    /**
     * Null for display-only types; otherwise the controller's own map of chosen contacts.
     */
    public Map<String, Contact> getChooseMap() {
        if (mChooseController != null) {
            return mChooseController.getChoosenList();
        }
        return null;
    }

    public void setIndexBarVisibility(boolean isVisiable) {
        if (mListView != null) {
            mListView.setIndexBarVisibility(isVisiable);
            mListView.invalidate();
        }
    }

    public void setOnItemListener(OnItemListener listener) {
        this.mOnItemListener = listener;
    }

    public int getCount() {
        // Counts what the adapter reports, zero if it is absent.
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public ListView getListView() {
        return mListView;
    }

    public void setSectionHeaderEnable(boolean sectionHeaderEnable) {
        if (mAdapter != null) {
            mAdapter.setSectionHeaderEnable(sectionHeaderEnable);
        }
    }

    /**
     * Views added here stack vertically in the header container, in call order.
     */
    public void addHeader(View header) {
        if (mHeader != null && header != null) {
            mHeader.addView(header);
        }
    }

    public void removeHeader(View header) {
        if (mHeader != null && header != null) {
            mHeader.removeView(header);
        }
    }

    public void addFooter(View footer) {
        if (mFooter != null && footer != null) {
            mFooter.addView(footer);
        }
    }

    public void removeFooter(View footer) {
        if (mFooter != null && footer != null) {
            mFooter.removeView(footer);
        }
    }

    public interface OnItemListener {
        void onItemCheck(int position, Contact contact, boolean isCheck);

        void onItemClick(int position, long id, Contact contact);

        void onItemLongClick(int position, long id, Contact contact);
    }
}
