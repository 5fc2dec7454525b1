/*
 * Turns an action code into a handler by constructing the ActionBase subclass chosen by
 * ActionMapping. The created object is discarded, so any effect must come from the handler's
 * constructor. If the mapping or class is null, an ActionUnsupport is constructed instead and true
 * is returned.
 */
package com.taltevo.android.dispatcher;

import android.app.Activity;

import com.taltevo.android.dispatcher.actions.ActionBase;
import com.taltevo.android.dispatcher.actions.ActionUnsupport;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class DispatchingController {

    public static boolean forward(Activity context, byte actionType, String actionName, String actionJson) {

        boolean result = false;
        ActionMapping actionMapping = ActionMapping.fromCode(actionType);

        if(null != actionMapping) {
            Class<? extends ActionBase> clazz = actionMapping.getClazz();
            if(null != clazz) {
                Constructor<?> constructor = null;
                try {
                    // The handler must declare a public constructor taking exactly (Activity,
                    // byte, String, String, ArrayList). Any reflection or constructor failure is
                    // printed and returns false without reaching the ActionUnsupport fallback.
                    constructor = clazz.getConstructor(new Class[]{Activity.class, Byte.TYPE, String.class, String.class, new ArrayList<>().getClass()});
                    constructor.newInstance(new Object[]{context, actionType, actionName, actionJson, actionMapping.getAccesses()});
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return result;
                }
            }
        }

        if(!result) {
            new ActionUnsupport(context, actionType, actionName, actionJson, null);
            result = true;
        }

        return result;
    }
}
