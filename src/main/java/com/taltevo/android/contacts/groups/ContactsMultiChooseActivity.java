/*
 * Runs a screen for picking contacts and returns the picks to the caller. The static launchers
 * pack options into Intent extras, and onCreate reads them back through parseArgument before
 * initViews builds the pick-result bar, so that call order matters. onCreate then loads
 * ContactsMultiChooseFragment into the container. mAddedMemberList holds the current picks and
 * each one is shown in the bar through addView; when the bar drops an element, every registered
 * ContainerListener is told about it. Confirming in NORMAL type returns apartments and contacts as
 * two JSON strings, while SHARE type asks for confirmation first and then returns a ShareContact
 * list.
 */
package com.taltevo.android.contacts.groups;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.taltevo.android.R;
import com.taltevo.android.app.Constant;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.contacts.fragment.ContactsMultiChooseFragment;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.contacts.widget.view.PickResultBarView;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.dialog.ShareToContactsActivity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.address.ApartmentDTO;
import com.taltevo.rest.ui.user.SceneType;

import java.util.ArrayList;
import java.util.List;

/*
 * <ul>
 * <li>不可选择对象：针对已在列表中的对象</li>
 * <li>可选择对象：已经不在列表里的对象</li>
 * <li>选择：将对象加入已选择列表</li>
 * <li>反选：将对象从已选择列表中移除</li>
 * <li>确认：将已选择列表返回调用方</li>
 * </ul>
 */
public class ContactsMultiChooseActivity extends BaseFragmentActivity {
    private static final String TAG = ContactsMultiChooseActivity.class.getSimpleName();

    /**
     * Extra keys shared by the launchers and parseArgument; a key renamed on one side only makes
     * parseArgument fall back to its defaults.
     */
    private static final String KEY_CHOOSE_MODE = "key_choose_mode";
    private static final String KEY_ACTIONBAR_TITLE = "key_actionbar_title";
    private static final String KEY_ATTACH_LIST = "key_attach_list";
    private static final String KEY_SELF_CHECKABLE = "key_self_checkable";

    /**
     * Only the initial value; parseArgument overwrites it from KEY_CHOOSE_MODE, which defaults to
     * MULTI.
     */
    private ChooseMode mChooseMode = ChooseMode.MULTI;
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_IS_SIGNED_UP = "key_is_signed_up";
    /**
     * Read from KEY_IS_SIGNED_UP with 0 as the default when the extra is absent, as with the
     * Fragment launchers; the Activity launchers default it to 1 instead.
     */
    private byte mIsSignedup;

    /**
     * Public result keys; each value is a JSON string built by GsonHelper in returnChoose.
     */
    public static final String KEY_APARTMENT_CHOOSE_LIST = "key_apartment_choose_list";
    public static final String KEY_CONTACT_CHOOSE_LIST = "key_contact_choose_list";
    /**
     * Carries the caller's preselected list as a Serializable extra, which parseArgument casts
     * back to ArrayList<Contact>.
     */
    private static final String KEY_CHOOSE_LIST = "key_choose_list";  //选中的扎入值

    private String mActionBarTitle;

    public ContactsMultiChooseFragment fragmentContacts;

    /**
     * Replaced in parseArgument by the list from KEY_CHOOSE_LIST, or by a new empty list when that
     * extra is missing, so it is non-null after onCreate.
     */
    private ArrayList<Contact> mAddedMemberList = new ArrayList<Contact>(); //所有已经选择的集合
    /**
     * Ids handed over by the caller; this class only copies them in and exposes them through
     * getAttachMemberIdList.
     */
    private ArrayList<String> mAttachMemberIds = new ArrayList<String>();
    private FrameLayout mNeContainerView;
    private PickResultBarView mPickResultBarView;
    /**
     * The false here is overwritten by parseArgument, whose default is true when the extra is
     * absent.
     */
    private boolean mSelfCheckable = false;

    private Type mType;
    private static final String KEY_CAN_CHOOSES_SIGNUP = "key_can_choose_signup"; //控制是否可以选择 未注册用户
    /**
     * Read from KEY_CAN_CHOOSES_SIGNUP and defaults to false; only the last Activity launcher ever
     * sets it.
     */
    private boolean mCanChooseSignup;

    /**
     * The int code is what travels in the Intent; fromCode maps it back.
     */
    public enum ChooseMode {
        SINGLE(1), MULTI(2);
        private int code;

        private ChooseMode(int code) {
            this.code = code;
        }

        /**
         * An unknown code falls back to MULTI; for example, 3 matches neither 1 nor 2 and so
         * yields MULTI.
         */
        public static ChooseMode fromCode(int code) {
            ChooseMode[] modes = ChooseMode.values();
            for (ChooseMode mode : modes) {
                if (mode.getCode() == code) {
                    return mode;
                }
            }
            return MULTI;
        }

        public int getCode() {
            return code;
        }
    }

    public enum Type {
        NORMAL(0), SHARE(1);
        private int code;

        private Type(int code) {
            this.code = code;
        }

        /**
         * An unknown code falls back to NORMAL; for example, 7 yields NORMAL.
         */
        public static Type fromCode(int code) {
            Type[] types = Type.values();
            for (Type t : types) {
                if (t.getCode() == code) {
                    return t;
                }
            }
            return NORMAL;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Called from the pick bar's onDelElement with the object that was just removed from the
     * selection.
     */
    public interface ContainerListener {
        public void onContainerItemClick(Object object);  //根据点击头像返回对应物体根据object 来判断 是 用户还是家庭选择了需要删除的item
    }

    /**
     * Initialised at declaration, so the null branch in addContactContainerListener runs only if
     * the field is later set to null.
     */
    private ArrayList<ContainerListener> mOnContactsContainerListener = new ArrayList<ContactsMultiChooseActivity.ContainerListener>();

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice for each removal.
     */
    public void addContactContainerListener(ContainerListener listener) {
        if (mOnContactsContainerListener == null) {
            synchronized (listener) {
                mOnContactsContainerListener = new ArrayList<ContactsMultiChooseActivity.ContainerListener>();
            }
        }
        mOnContactsContainerListener.add(listener);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice needs two
     * calls to remove.
     */
    public void removeContactsContainerListener(ContainerListener listener) {
        if (mOnContactsContainerListener != null) {
            mOnContactsContainerListener.remove(listener);
        }
    }

    /**
     * Shortcut for multi mode with no title, selfCheckable false and no attach list.
     */
    public static void actionActivityForResult(Fragment fragment, int requestCode) {
        actionActivityForResult(fragment, "", requestCode, ChooseMode.MULTI.getCode(), false);
    }

    public static void actionActivityForResult(Fragment fragment, String actionBarTitle, int requestCode, int chooseMode, boolean selfCheckable) {
        actionActivityForResult(fragment, actionBarTitle, requestCode, chooseMode, selfCheckable, null);
    }

    /**
     * Fragment launchers never put KEY_TYPE, KEY_CHOOSE_LIST, KEY_IS_SIGNED_UP or
     * KEY_CAN_CHOOSES_SIGNUP. parseArgument therefore gets NORMAL, an empty selection, 0 and
     * false. The title is put only when non-empty, so getActionBarTitle returns null otherwise.
     * Unlike the Activity launchers, this path passes the caller's chooseMode through, so it is
     * the only way to reach SINGLE.
     */
    public static void actionActivityForResult(Fragment fragment, String actionBarTitle, int requestCode, int chooseMode, boolean selfCheckable, ArrayList<String> attach) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), ContactsMultiChooseActivity.class);
        intent.putStringArrayListExtra(KEY_ATTACH_LIST, attach);
        if (!TextUtils.isEmpty(actionBarTitle)) {
            intent.putExtra(KEY_ACTIONBAR_TITLE, actionBarTitle);
        }
        intent.putExtra(KEY_CHOOSE_MODE, chooseMode);
        intent.putExtra(KEY_SELF_CHECKABLE, selfCheckable);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void actionActivityForResult(Fragment fragment, int requestCode, ArrayList<String> attach) {
        actionActivityForResult(fragment, "", requestCode, ChooseMode.MULTI.getCode(), false, attach);
    }

    /**
     * Defaults through the chain: type 0 (NORMAL), canEditChosen true, isSignedUp 1, no
     * preselected list and canChooseSignUp false.
     */
    public static void actionActivityForResult(Activity activity, int requestCode, ArrayList<String> attach) {
        actionActivityForResult(activity, requestCode, attach, 0);
    }

    public static void actionActivityForResult(Activity activity, int requestCode, ArrayList<String> attach, int type) {
        actionActivityForResult(activity, requestCode, attach, type, true);
    }

    public static void actionActivityForResult(Activity activity, int requestCode, ArrayList<String> attach, int type, boolean canEditChosen) {
        actionActivityForResult(activity, requestCode, attach, type, canEditChosen, (byte) 1);
    }

    public static void actionActivityForResult(Activity activity, int requestCode, ArrayList<String> attach, int type, boolean canEditChosen, byte isSignedUp) {
        actionActivityForResult(activity, requestCode, attach, type, canEditChosen, isSignedUp, null);
    }

    //可以传递已扎入的用户
    public static void actionActivityForResult(Activity activity, int requestCode, ArrayList<String> attach, int type, boolean canEditChosen, byte isSignedUp, ArrayList<Contact> chooseList) {
        actionActivityForResult(activity, requestCode, attach, type, canEditChosen, isSignedUp, chooseList, false);
    }


    /**
     * Always forces MULTI mode whatever the caller wants. canEditChosen is stored under
     * KEY_SELF_CHECKABLE, and null attach or chooseList arguments are replaced by empty lists.
     */
    public static void actionActivityForResult(Activity activity, int requestCode, ArrayList<String> attach, int type, boolean canEditChosen, byte isSignedUp, ArrayList<Contact> chooseList, boolean canChooseSignUp) {
        Intent intent = new Intent();
        intent.setClass(activity, ContactsMultiChooseActivity.class);
        intent.putStringArrayListExtra(KEY_ATTACH_LIST, (null == attach) ? new ArrayList<String>() : attach);
        intent.putExtra(KEY_CHOOSE_LIST, (null == chooseList) ? new ArrayList() : chooseList);
        intent.putExtra(KEY_CAN_CHOOSES_SIGNUP, canChooseSignUp);
        intent.putExtra(KEY_CHOOSE_MODE, ChooseMode.MULTI.getCode());
        intent.putExtra(KEY_SELF_CHECKABLE, canEditChosen);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_IS_SIGNED_UP, isSignedUp);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * parseArgument runs before initViews because initViews reads mChooseMode and
     * mAddedMemberList. The fragment is added under its class name as the tag.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_multi_choose);

        parseArgument();
        initViews();

        fragmentContacts = (ContactsMultiChooseFragment) Fragment.instantiate(this, ContactsMultiChooseFragment.class.getName());
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        fragmentTransaction.replace(R.id.container, fragmentContacts, ContactsMultiChooseFragment.class.getName());
        fragmentTransaction.commit();
    }

    /**
     * In SINGLE mode the pick bar and its confirm action are hidden, so the menu is cleared and
     * given a confirm item instead.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mChooseMode == ChooseMode.SINGLE) {
            menu.clear();
            getMenuInflater().inflate(R.menu.menu_confirm, menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home finishes without a result. menu_confirm calls confirmAdd directly, which skips the
     * SHARE confirmation dialog even when mType is SHARE.
     */
    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            back();
        } else if (item.getItemId() == R.id.menu_confirm) {
            confirmAdd();
        } else {
            result = super.onOptionsItemMildSelected(item);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * No setResult is called, so the caller sees the default cancelled result.
     */
    private void back() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //解析参数设置值
    public void parseArgument() {
        // Calling this more than once appends the attach ids again, because addAll adds to the
        // existing list.
        Intent intent = getIntent();
        mActionBarTitle = intent.getStringExtra(KEY_ACTIONBAR_TITLE);
        mChooseMode = ChooseMode.fromCode(intent.getIntExtra(KEY_CHOOSE_MODE, ChooseMode.MULTI.getCode()));
        mSelfCheckable = intent.getBooleanExtra(KEY_SELF_CHECKABLE, true);
        if (null != intent.getStringArrayListExtra(KEY_ATTACH_LIST)) {
            mAttachMemberIds.addAll(intent.getStringArrayListExtra(KEY_ATTACH_LIST));
        }
        mAddedMemberList = (ArrayList<Contact>) intent.getSerializableExtra(KEY_CHOOSE_LIST);
        mAddedMemberList = (null == mAddedMemberList) ? new ArrayList<Contact>() : mAddedMemberList;
        mCanChooseSignup = intent.getBooleanExtra(KEY_CAN_CHOOSES_SIGNUP, false);
        mType = Type.fromCode(intent.getIntExtra(KEY_TYPE, 0));
        mIsSignedup = intent.getByteExtra(KEY_IS_SIGNED_UP, (byte) 0);
    }


    /**
     * The bar is created in code and placed in the container view. In SINGLE mode it is hidden and
     * addView returns early, so preselected contacts appear only in MULTI mode.
     */
    private void initViews() {
        mNeContainerView = (FrameLayout) findViewById(R.id.ne_choosen_container_layout);
        mPickResultBarView = new PickResultBarView(this);
        mPickResultBarView.setOnPickBarListener(mOnPickBarListener);
        mNeContainerView.addView(mPickResultBarView.getView());
        if (mChooseMode == ChooseMode.SINGLE) {
            mPickResultBarView.hide();
        }
        if (null != mAddedMemberList) {
            for (Contact contact : mAddedMemberList) {
                addView(contact);
            }
        }
    }


    private PickResultBarView.OnPickBarListener mOnPickBarListener = new PickResultBarView.OnPickBarListener() {

        @Override
        public void onConfirm() {
            // For SHARE, builds a summary of at most three names separated by "、", adds a total
            // count when there are more than three entries, and waits for the dialog before
            // returning anything.
            switch (mType) {
                case SHARE:
                    StringBuffer text = new StringBuffer();
                    int size = mAddedMemberList.size();
                    int count = 0;
                    // Trace with five entries A to E and no nulls: after A count is 1 and a
                    // separator is added, after B count is 2 and another is added, after C count
                    // is 3 and none is added. The next pass breaks, leaving "A、B、C", and because
                    // size 5 is greater than 3 the formatted count string with "5" is appended.
                    // With two entries the result is "A、B".
                    for (int i = 0; i < size; i++) {
                        Object o = mAddedMemberList.get(i);
                        if (null == o) {
                            continue;
                        }
                        if (count >= 3) {//不超过三个
                            break;
                        }
                        count++;

                        if (o instanceof ApartmentDTO) {
                            ApartmentDTO object = (ApartmentDTO) o;
                            text.append(object.getApartmentName());
                        } else if (o instanceof Contact) {
                            Contact object = (Contact) o;
                            text.append(object.getDisplayName());
                        }

                        if (count < size && count < 3) {
                            text.append("、");
                        }
                    }

                    if (size > 3) {
                        text.append(String.format(getString(R.string.contacts_share_user_num), String.valueOf(size)));
                    }

                    // Cancel only closes the dialog and keeps the screen open; confirm returns the
                    // share result.
                    new AlertDialog.Builder(ContactsMultiChooseActivity.this)
                            .setTitle(R.string.contacts_send_to)
                            .setMessage(text.toString())
                            .setNegativeButton(R.string.button_cancel, null)
                            .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    confirmShare();
                                }
                            })
                            .show();
                    break;

                case NORMAL:
                default:
                    confirmAdd();
                    break;
            }
        }

        @Override
        public void onDelElement(Object obj) {
            //当删除时需要调用 删除界面上的选择
            mAddedMemberList.remove(obj);

            //判断 container 不为空
            if (mOnContactsContainerListener != null) {
                for (ContainerListener listener : mOnContactsContainerListener) {
                    listener.onContainerItemClick(obj);
                }
            }
        }
    };

    /**
     * Each non-null entry produces one ShareContact, returned under the ShareToContactsActivity
     * class name as the extra key.
     */
    private void confirmShare() {
        ArrayList<ShareToContactsActivity.ShareContact> list = new ArrayList<>();
        for (Object o : mAddedMemberList) {
            if (o == null) continue;
            ShareToContactsActivity.ShareContact sc = new ShareToContactsActivity.ShareContact();

            if (o instanceof ApartmentDTO) {
                // apartments are added without id and type
            } else if (o instanceof Contact) {
                Contact c = (Contact) o;
                sc.id = c.getUserId();
                // A Contact contributes its user id with type 5; other objects still add a
                // ShareContact with these fields left unset.
                sc.type = 5;
            }
            list.add(sc);
        }

        Intent intent = new Intent();
        intent.putExtra(ShareToContactsActivity.class.getName(), list);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * With an empty selection, only the FAMILY scene shows a toast and keeps the screen open. Any
     * other scene, or a null SceneType, returns the empty result.
     */
    private void confirmAdd() {
        //用户 家庭系数为0 表示没有选择 需要询问 用户
        if (mAddedMemberList.isEmpty()) {
            SceneType sceneType = SceneType.fromCode(SceneHelper.getSceneType());
            if (sceneType != null) {
                switch (sceneType) {
                    case FAMILY:
                        ToastManager.showToastShort(this, R.string.toast_add_family_introduce);
                        return;
                }
            }
        }

        returnChoose();
    }

    /**
     * Shows one model in the pick bar; it does not add the model to mAddedMemberList.
     */
    public void addView(Object model) {

        if (mChooseMode == ChooseMode.SINGLE)
            return;
        if (model == null) return;

        long elementId = 0;
        String avatar = "";
        int defaultId = R.drawable.default_avatar_person;

        if (model instanceof ApartmentDTO) {
            elementId = ((ApartmentDTO) model).getAddressId();
            defaultId = R.drawable.default_avatar_family;
        } else if (model instanceof Contact) {
            elementId = ((Contact) model).getId();
            avatar = ((Contact) model).getAvatar();
            defaultId = R.drawable.default_avatar_person;
        }

        // The background index is the element id modulo the table length. For example, id 7 with
        // five backgrounds gives index 2. A model that is neither type keeps id 0, so it always
        // gets the first background with an empty avatar and the person placeholder.
        mPickResultBarView.addElement(model, avatar, Constant.BACKGROUNDS[(int) (elementId % Constant.BACKGROUNDS.length)], defaultId);
    }

    /**
     * Removes the model from the bar only; mAddedMemberList is left unchanged here.
     */
    public void subViewByModel(Object model) {
        mPickResultBarView.delElement(model);
    }

    /**
     * Returns the live list rather than a copy, so changes made by callers affect this activity's
     * state.
     */
    public ArrayList<String> getAttachMemberIdList() {
        return (null == mAttachMemberIds) ? new ArrayList<String>() : mAttachMemberIds;
    }

    //所有选中的对象集合 ，集合中的对象要分为Apartment和Contact两类进行添加
    public ArrayList<Contact> getAddedMemberList() {
        return mAddedMemberList;
    }

    /**
     * Filled by inviteToJoinGroup and never cleared, so each call appends to what the lists
     * already hold.
     */
    List<ApartmentDTO> apartmentList = new ArrayList<>();
    ArrayList<Contact> ContactList = new ArrayList<>();

    /**
     * inviteToJoinGroup must run first, or both JSON strings would be built from empty lists. Both
     * keys are always put, even when nothing is selected.
     */
    private void returnChoose() {
        // 返回 找到 添加 到小组的一些方法，并将相应的添加到小组的的返回的结果带回去
        inviteToJoinGroup();
        Intent intent = new Intent();
        Bundle bun = new Bundle();
        bun.putString(KEY_APARTMENT_CHOOSE_LIST, GsonHelper.toJson(apartmentList));
        bun.putString(KEY_CONTACT_CHOOSE_LIST, GsonHelper.toJson(ContactList));
        intent.putExtras(bun);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Sorts each non-null entry into apartmentList or ContactList by its runtime type; entries of
     * any other type are dropped.
     */
    public void inviteToJoinGroup() {
        for (Object object : mAddedMemberList) {
            if (object == null) continue;
            if (object instanceof ApartmentDTO) {
                apartmentList.add((ApartmentDTO) object);
            } else if (object instanceof Contact) {
                ContactList.add(((Contact) object));
            }
        }
    }

    public ChooseMode getChooseMode() {
        return mChooseMode;
    }

    /**
     * Holds the canEditChosen or selfCheckable value the launcher passed in.
     */
    public boolean isSelfCheckable() {
        return mSelfCheckable;
    }

    public String getActionBarTitle() {
        return mActionBarTitle;
    }

    public Type getType() {
        return mType;
    }

    public byte getSignedup() {
        return mIsSignedup;
    }

    /**
     * Returns mCanChooseSignup, which comes from KEY_CAN_CHOOSES_SIGNUP.
     */
    public boolean getCanChooseUnsignup() {
        return mCanChooseSignup;
    }


}
