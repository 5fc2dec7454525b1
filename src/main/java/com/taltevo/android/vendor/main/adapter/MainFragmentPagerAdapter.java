/*
 * Builds the main screen's pages from the build-time combo string. Each '%'-separated code becomes
 * a ComboType, and each combo with a non-empty code gets one page position. That position holds
 * its fragment, tab item, toolbar alpha and action-bar flag in parallel sparse arrays. The pager
 * reads pages through getItem and getCount, and callers look up the per-page extras by the same
 * position. The default section and off-screen page limit are static, so each new adapter
 * overwrites what the static getters return.
 */
package com.taltevo.android.vendor.main.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.base.FragmentDelayer;
import com.taltevo.android.vendor.main.ComboType;
import com.taltevo.android.vendor.main.fragment.AccountFragment;
import com.taltevo.android.vendor.main.fragment.LaunchpadFragment;

import java.util.ArrayList;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = MainFragmentPagerAdapter.class.getSimpleName();

    private SparseArray<Fragment> fragments;
    private SparseArray<MainPagerHelper.TabItem> tabItems;
    private SparseArray<Integer> toolbarAlphas;
    private SparseArray<Boolean> actionBarArray;
    private ArrayList<ComboType> comboTypes;
    private static int mOffScreenPageLimit = 0;
    private static int mDefaultSection  = 0;

    private static final String KEY_PARAM = "param";

    public MainFragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        fragments = new SparseArray<>();
        tabItems = new SparseArray<>();
        toolbarAlphas = new SparseArray<>();
        actionBarArray = new SparseArray<>();
        comboTypes = new ArrayList<>();
        // Text from '{' onward is dropped before the lookup, and a code starting with an uppercase
        // letter marks the default section; if several do, the last one wins. For example
        // "home%Shop{x}%me" gives codes home, Shop and me, with a default section of 1.
        String[] split = BuildConfig.COMBOS.split("%");
        if (split != null) {
            String code;
            ComboType comboType;
            for (int i = 0; i < split.length; i++) {
                code = split[i];
                if (code.contains("{")) {
                    code = code.substring(0, code.indexOf("{"));
                }
                comboType = ComboType.fromCode(code);
                comboTypes.add(comboType);
                if (Character.isUpperCase(code.charAt(0))) {
                    mDefaultSection = i;
                }
            }
        }
        // index is the page position: a skipped combo does not advance it, and neither does the
        // final entry. With no skipped combo it ends at the last page index, so three kept combos
        // give a limit of 2.
        int index = 0;
        fragments.clear();
        for (int i = 0; i < comboTypes.size(); i++) {
            ComboType comboType = comboTypes.get(i);
            if (TextUtils.isEmpty(comboType.getCode())) {
                continue;
            }

            toolbarAlphas.append(index, comboType.getToolbarAlphas());
            actionBarArray.append(index, comboType.isShowActionBar());
            tabItems.append(index, new MainPagerHelper.TabItem(comboType.getSelectorResId(), context.getString(comboType.getDisplayResId())));
            // mDefaultSection counts raw list entries, so it matches this page index only while no
            // earlier combo was skipped. Only that page and preloaded combos are created now; the
            // rest are wrapped by FragmentDelayer with the combo's param under the "param" key.
            if (index == mDefaultSection || comboType.isPreload()) {
                fragments.append(index, comboType.getNewInstance());
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_PARAM, comboType.getParam());
                fragments.append(index, FragmentDelayer.newInstance(comboType.getClazz(), bundle));
            }
            if (i < comboTypes.size() - 1) {
                index++;
            }
        }
        mOffScreenPageLimit = index;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public MainPagerHelper.TabItem getTabItem(int position) {
        return tabItems.get(position);
    }

    public SparseArray<Fragment> getFragments() {
        return fragments;
    }

    public int getToolBarAlpha(int position) {
        // Positions with no stored alpha read as 0.
        return toolbarAlphas.get(position) == null ? 0 : toolbarAlphas.get(position);
    }

    public void setToolbarAlphas(int position, int alpha) {
        // SparseArray.append falls back to a normal put when the key is not above the largest key,
        // so this replaces the alpha of an existing position.
        toolbarAlphas.append(position, alpha);
    }

    public boolean isShowActionBar(int position) {
        return actionBarArray.get(position);
    }

    public static int getOffScreenPageLimit(){
        return mOffScreenPageLimit;
    }

    public static int getDefaultSection(){
        return mDefaultSection;
    }

    public ComboType getComboType(int position) {
        // Indexed by the raw combo list, which lines up with page positions only when no combo was
        // skipped.
        return comboTypes == null ? null : comboTypes.get(position);
    }

    /**
     * Matches by comparing the combo's class name string with the fragment class's fully qualified
     * name.
     */
    public boolean isLaunchPadFragment(int position){
        return getComboType(position).getClazz().equals(LaunchpadFragment.class.getName());
    }
    public boolean isAccountFragment(int position){
        return getComboType(position).getClazz().equals(AccountFragment.class.getName());
    }
}
