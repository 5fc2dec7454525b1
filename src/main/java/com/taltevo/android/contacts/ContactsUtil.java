/*
 * Builds the colour styles for contact section lists and groups contacts by section. A style is a
 * ContactSectionList whose five colour fields are set from arguments, from the app's colour
 * resources, or copied from another SectionList.
 */
package com.taltevo.android.contacts;

import android.content.Context;
import android.content.res.Resources;

import com.taltevo.android.R;
import com.taltevo.android.contacts.widget.module.Contact;
import com.taltevo.android.contacts.widget.module.ContactSectionList;
import com.taltevo.android.contacts.widget.module.SectionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactsUtil {

    private static final String TAG = ContactsUtil.class.getSimpleName();

    /**
     * The colours map by position onto createSectionList's parameters: headerItemTextColor becomes
     * defaultTextColor, headerTextColor becomes selectedItemColor, footerItemTextColor becomes
     * selectedTextColor, and defaultItemColor is 0.
     */
    public static ContactSectionList createSectionListRank1(Context context){
        Resources resources = context.getResources();
        int backgroundColor = resources.getColor(R.color.sdk_color_001);
        int headerItemTextColor = resources.getColor(R.color.sdk_color_008);
        int headerTextColor = resources.getColor(R.color.sdk_color_003);
        int footerItemTextColor = resources.getColor(R.color.sdk_color_008);
        return createSectionList(backgroundColor, 0, headerItemTextColor, headerTextColor, footerItemTextColor);
    }

    /**
     * The LinkedHashMap keeps sections in the order they first appear in the input. Each section's
     * list is then sorted by Contact's natural ordering. An empty input gives an empty map.
     */
    public static Map<String, List<Contact>> parseContactBySection(List<Contact> contacts){
        Map<String, List<Contact>> map = new LinkedHashMap<String, List<Contact>>();
        for(Contact dto : contacts){
            List<Contact> list;
            if(map.containsKey(dto.getSection())){
                list = map.get(dto.getSection());
            }else{
                list = new ArrayList<>();
                map.put(dto.getSection(), list);
            }

            list.add(dto);
        }

        Set<String> sectionSet = map.keySet();
        for (String section : sectionSet){
            List<Contact> list = map.get(section);

            Collections.sort(list);
        }

        return map;
    }

    public static ContactSectionList createSectionList(int listBackgroundColor, int defaultItemColor, int defaultTextColor, int selectedItemColor, int selectedTextColor) {
        ContactSectionList sectionList = new ContactSectionList();
        sectionList.listBackgroundColor = listBackgroundColor;
        sectionList.defaultItemColor = defaultItemColor;
        sectionList.defaultTextColor = defaultTextColor;
        sectionList.selectedItemColor = selectedItemColor;
        sectionList.selectedTextColor = selectedTextColor;
        return sectionList;
    }

    /**
     * Copies only the five colour fields into a new ContactSectionList and leaves the source
     * untouched.
     */
    public static ContactSectionList copyStyle(SectionList dirty){
        ContactSectionList clean = new ContactSectionList();
        clean.listBackgroundColor = dirty.listBackgroundColor;
        clean.defaultItemColor = dirty.defaultItemColor;
        clean.defaultTextColor = dirty.defaultTextColor;
        clean.selectedItemColor = dirty.selectedItemColor;
        clean.selectedTextColor = dirty.selectedTextColor;
        return clean;
    }
}
