/*
 * Maps each main-screen combo code to the fragment that shows it. For each code it also holds a
 * toolbar alpha, an action bar flag, icon and label resources, a preload flag and a parameter
 * string. Every constant builds its fragment and reads its parameters once, when the enum class
 * initializes, so getNewInstance hands back that stored fragment rather than a new one. Parameters
 * come from BuildConfig.COMBOS, a '%'-separated list whose entries may carry a '{...}' block.
 * parseArguments finds the entry for a code, and getParam does the same extraction on a single
 * entry. fromCode turns a code string back into a constant, falling back to UNSUPPORT.
 */
package com.taltevo.android.vendor.main;

import android.support.v4.app.Fragment;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.TodoFragment;
import com.taltevo.android.browser.ui.WebViewFragment;
import com.taltevo.android.contacts.fragment.NewContactsFragment;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.forum.fragment.ForumIndexFragment;
import com.taltevo.android.group.ClubTabFragment;
import com.taltevo.android.plugin.accesscontrol.fragment.QrAccessFragment;
import com.taltevo.android.statistics.EventIdentifier;
import com.taltevo.android.vendor.main.fragment.AccountFragment;
import com.taltevo.android.vendor.main.fragment.ActivitiesScrollableTabFragment;
import com.taltevo.android.vendor.main.fragment.AssetManagementFragment;
import com.taltevo.android.vendor.main.fragment.InfoFlowFragment;
import com.taltevo.android.vendor.main.fragment.LaunchpadFragment;
import com.taltevo.android.vendor.main.fragment.NewsFlashListFragment;
import com.taltevo.android.vendor.modual.associationindex.fragment.AssociationIndexFragment;
import com.taltevo.android.vendor.modual.enterprisesettled.fragment.EnterpriseSettledBaseFragment;
import com.taltevo.android.vendor.modual.servicealliance.fragment.NewServiceAllianceFragment;

public enum ComboType{
    /**
     * UNSUPPORT is what fromCode returns for a null or unknown code, and its event identifier is
     * empty.
     */
    @EventIdentifier(value = "")
    UNSUPPORT("todo", TodoFragment.class.getName(), TodoFragment.newInstance(), false, true, R.drawable.selector_combo_infoflow, R.string.combo_todo, false, ""),
    /**
     * LAUNCHPAD and ACCOUNT are the only constants built with a transparent toolbar, so their
     * toolbarAlphas starts at 0 while all others start at 255.
     */
    @EventIdentifier(value = "ServiceMarketMain")
    LAUNCHPAD("launchpad", LaunchpadFragment.class.getName(), LaunchpadFragment.newInstance(null), true, true, R.drawable.selector_combo_launchpad, R.string.combo_launchpad, false, ""),
    /**
     * STATION is the only constant with preload set to true.
     */
    @EventIdentifier(value = "Biz")
    STATION("station", WebViewFragment.class.getName(), WebViewFragment.newInstance(null, "key_biz_entry_cache", false), false, false, R.drawable.selector_combo_station, R.string.combo_station, true, ""),
    @EventIdentifier(value = "Forum")
    INFOMATION_FLOW("infomation_flow", InfoFlowFragment.class.getName(), InfoFlowFragment.newInstance(), false, false, R.drawable.selector_combo_infoflow, R.string.combo_infomation_flow, false, ""),
    @EventIdentifier(value = "Me")
    ACCOUNT("account", AccountFragment.class.getName(), AccountFragment.newInstance(), true, false, R.drawable.selector_combo_account, R.string.combo_account, false, ""),
    /**
     * parseArguments runs twice here, once for the fragment and once for param; both read the same
     * BuildConfig value, so they yield the same string.
     */
    @EventIdentifier(value = "Activity")
    ACTIVITIES("activities", ActivitiesScrollableTabFragment.class.getName(), ActivitiesScrollableTabFragment.newInstance(parseArguments("activities"), true), false, true, R.drawable.selector_combo_activities, R.string.combo_activities, false, parseArguments("activities")),
    @EventIdentifier(value = "OfficialActivity")
    OFFICIAL_ACTIVITIES("official_activities", ActivitiesScrollableTabFragment.class.getName(), ActivitiesScrollableTabFragment.newInstance(parseArguments("official_activities"), true), false, true, R.drawable.selector_combo_official_activities, R.string.combo_official_activities, false, parseArguments("official_activities")),
    @EventIdentifier(value = "DoorAccess")
    ACCESS_CONTROL("access_control", QrAccessFragment.class.getName(), QrAccessFragment.newInstance(), false, false, R.drawable.selector_combo_access_control, R.string.combo_access_control, false, ""),
    @EventIdentifier(value = "Contacts")
    CONTACTS("contacts", NewContactsFragment.class.getName(), NewContactsFragment.newInstance(), false, true, R.drawable.selector_combo_contacts, R.string.combo_contacts, false, ""),
    @EventIdentifier(value = "ServiceAlliance")
    SERVICE_ALLIANCE("service_alliance", NewServiceAllianceFragment.class.getName(), NewServiceAllianceFragment.newInstance(parseArguments("service_alliance")), false, true, R.drawable.selector_combo_service_alliance, R.string.combo_service_alliance, false, parseArguments("service_alliance")),
    @EventIdentifier(value = "Club")
    CLUB("club", ClubTabFragment.class.getName(), ClubTabFragment.newInstance(), false, true, R.drawable.selector_combo_club, R.string.combo_club, false, ""),
    @EventIdentifier(value = "Association")
    ASSOCIATION("association", AssociationIndexFragment.class.getName(), AssociationIndexFragment.newInstance(true), false, false, R.drawable.selector_combo_association, R.string.combo_association, false, parseArguments("association")),
    @EventIdentifier(value = "ServiceMarket")
    ASSET_MANAGEMENT("asset_management", AssetManagementFragment.class.getName(), AssetManagementFragment.newInstance(null), false, false, R.drawable.selector_combo_asset_management, R.string.combo_asset_management, false, ""),
    /**
     * ICON_CLASSIFY shares LaunchpadFragment and the ServiceMarketMain event identifier with
     * LAUNCHPAD, but has its own code, icon, label and parameters and keeps an opaque toolbar.
     */
    @EventIdentifier(value = "ServiceMarketMain")
    ICON_CLASSIFY("icon_classify", LaunchpadFragment.class.getName(), LaunchpadFragment.newInstance(null), false, true, R.drawable.selector_combo_icon_classify, R.string.combo_icon_classify, false, parseArguments("icon_classify")),
    @EventIdentifier(value = "CommunityNews")
    NEWSFLASH("newsflash", NewsFlashListFragment.class.getName(), NewsFlashListFragment.newInstance(true, parseArguments("newsflash")), false, true, R.drawable.selector_combo_newsflash, R.string.combo_newsflash, false, parseArguments("newsflash")),
    @EventIdentifier(value = "EnterpriseSettled")
    ENTERPRISE_SETTLED("enterprise_settled", EnterpriseSettledBaseFragment.class.getName(), EnterpriseSettledBaseFragment.newInstance(true, parseArguments("enterprise_settled")), false, true, R.drawable.selector_combo_enterprise_settled, R.string.combo_enterprise_settled, false, parseArguments("enterprise_settled")),
    /**
     * FORUM reuses the icon, label and event identifier of INFOMATION_FLOW, so only its code and
     * fragment tell the two apart.
     */
    @EventIdentifier(value = "Forum")
    FORUM("forum", ForumIndexFragment.class.getName(), ForumIndexFragment.newInstance(true), false, false, R.drawable.selector_combo_infoflow, R.string.combo_infomation_flow, false, ""),
    ;

    private static final String TAG = ComboType.class.getSimpleName();

    String code;
    String clazz;
    Fragment newInstance;
    /**
     * These initial values are always replaced: the constructor assigns every field, and it sets
     * isToolbarTransparent and toolbarAlphas through setToolbarTransparent.
     */
    boolean isToolbarTransparent = false;
    boolean isShowActionBar = true;
    int toolbarAlphas = 255;
    int selectorResId = R.drawable.selector_combo_account;
    int displayResId = R.string.combo_account;
    boolean preload = false;
    String param;

    ComboType(String code, String clazz, Fragment newInstance, boolean isToolbarTransparent, boolean isShowActionBar, int selectorResId, int displayResId, boolean preload, String param) {
        this.code = code;
        this.clazz = clazz;
        this.newInstance = newInstance;
        this.isShowActionBar = isShowActionBar;
        // Goes through the setter so that toolbarAlphas is derived from the flag instead of being
        // passed in separately.
        setToolbarTransparent(isToolbarTransparent);
        this.selectorResId = selectorResId;
        this.displayResId = displayResId;
        this.preload = preload;
        this.param = param;
    }

    public String getCode() {
        return code;
    }

    public String getClazz() {
        return clazz;
    }

    public Fragment getNewInstance() {
        return newInstance;
    }

    public int getSelectorResId() {
        return selectorResId;
    }

    public int getDisplayResId() {
        return displayResId;
    }

    public boolean isPreload() {
        return preload;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches
     * ignoring case, so "NewsFlash" gives NEWSFLASH. Null or unmatched input gives UNSUPPORT,
     * never null.
     */
    public static synchronized ComboType fromCode(String code) {
        if (code != null) {
            for (ComboType value : ComboType.values()) {
                if (value.getCode().equalsIgnoreCase(code)) {
                    return value;
                }
            }
        }
        return UNSUPPORT;
    }

    public int getToolbarAlphas() {
        return toolbarAlphas;
    }

    /**
     * Changes the shared enum constant, so every user of that constant sees the new alpha: true
     * sets 0 (fully transparent) and false sets 255 (fully opaque).
     */
    public void setToolbarTransparent(boolean toolbarTransparent) {
        this.isToolbarTransparent = toolbarTransparent;
        if (toolbarTransparent) {
            toolbarAlphas = 0x00;
        } else {
            toolbarAlphas = 0xff;
        }
    }

    public boolean isShowActionBar() {
        return this.isShowActionBar;
    }

    public String getParam() {
        return this.param;
    }
    /**
     * Returns the text between the first ':' and the last '}' of one combo entry, so "news{id:5}"
     * gives "5", and without a '{' it returns "". combo must be non-null. With no ':' the index is
     * -1 + 1 = 0, so "news{5}" gives "news{5".
     */
    public static String getParam (String combo) {
        String params = "";
        ELog.i(TAG, "combo = " + combo);
        if(combo.contains("{")){
            params = combo.substring(combo.indexOf(":")+1, combo.lastIndexOf("}"));

            ELog.i(TAG, "params = " + params);
        }
        return params;
    }

    public static String parseArguments (String target) {
        // Splits the build-time combo list on '%'. Entries without '{' are skipped below because
        // they carry no parameter block.
        String[] combos = BuildConfig.COMBOS.split("%");
        if(combos != null && combos.length != 0) {
            for (int i = 0; i < combos.length; i++) {
                String combo = combos[i];
                if(combo.contains("{")) {
                    ELog.d(TAG, "" +  combos[i].substring(0, combos[i].indexOf("{")).equalsIgnoreCase(target));
                    // Compares the text before the first '{' with target, ignoring case, so
                    // "activities{type:2}" matches "activities" and returns "2". If a code appears
                    // twice, the first entry wins.
                    if(combos[i].substring(0, combos[i].indexOf("{")).equalsIgnoreCase(target)){
                        ELog.i(TAG, "combo = " + combo);
                        String params = combo.substring(combo.indexOf(":")+1, combo.lastIndexOf("}"));
                        ELog.i(TAG, "params = " + params);
                        return params;
                    }
                }
            }
        }

        // No matching entry gives an empty string rather than null, and neither do entries that
        // have no '{'.
        return "";
    }
}
