/*
 * Maps a ComboType constant to the string held in the EventIdentifier annotation on its enum
 * field, found by reflection.
 */
package com.taltevo.android.statistics;

import com.taltevo.android.vendor.main.ComboType;

import java.lang.reflect.Field;

public class ComboWrapper {

    public static String getBottomNavigationIdentifier(ComboType comboType) {
        String identifier = "";
        if (comboType != null) {
            try {
                // getField finds the public enum constant field by its name; a null type, a
                // missing annotation or a NoSuchFieldException all yield the empty string.
                Field field = ComboType.class.getField(comboType.name());
                if(field!=null){
                    EventIdentifier eventIdentifier = field.getAnnotation(EventIdentifier.class);
                    if (eventIdentifier != null) {
                        identifier = eventIdentifier.value();
                    }
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        return identifier;
    }
}
