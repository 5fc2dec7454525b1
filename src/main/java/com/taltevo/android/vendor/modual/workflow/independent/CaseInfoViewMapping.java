/*
 * Links a workflow module id to a case info view class and a workflow button listener class, and
 * builds instances of those classes by reflection. A caller gets an entry with fromCode and passes
 * it to newInstanceView or newIntanceListener. Either class may be null for an entry, and then the
 * matching factory returns null. View classes need a public constructor taking (Context, Bundle),
 * and listener classes need a public no-argument constructor.
 */
package com.taltevo.android.vendor.modual.workflow.independent;

import android.content.Context;
import android.os.Bundle;

import com.taltevo.android.vendor.modual.workflow.independent.listener.BaseOnWorkflowButtonListener;
import com.taltevo.android.vendor.modual.workflow.independent.listener.OnApplyProgressDetailsTopWorkflowButtonListener;
import com.taltevo.android.vendor.modual.workflow.independent.listener.OnRelocationWorkflowButtonListener;
import com.taltevo.android.vendor.modual.workflow.independent.listener.OnReservationWorkflowButtonListener;
import com.taltevo.android.vendor.modual.workflow.independent.view.ApplyProgressDetailsTopView;
import com.taltevo.android.vendor.modual.workflow.independent.view.BaseCaseInfoView;
import com.taltevo.android.vendor.modual.workflow.independent.view.DefaultCaseInfoView;
import com.taltevo.android.vendor.modual.workflow.independent.view.RelocationInfoView;
import com.taltevo.rest.flow.FlowConstants;
import com.taltevo.rest.parking.ParkingFlowConstant;
import com.taltevo.rest.techpark.expansion.ExpansionConst;

import java.lang.reflect.Constructor;

public enum  CaseInfoViewMapping {
    /**
     * Code 0L; fromCode also returns this entry for any non-null code that no entry matches, and
     * it has no listener.
     */
    DEFAULT(0L,
            DefaultCaseInfoView.class,
            null),
    PARKING(ParkingFlowConstant.PARKING_RECHARGE_MODULE,
            ApplyProgressDetailsTopView.class,
            OnApplyProgressDetailsTopWorkflowButtonListener.class),
    /**
     * This entry has no view class, so newInstanceView returns null for it and only a listener can
     * be created.
     */
    RESOURCE_RESERVATION(40400L,
            null,
            OnReservationWorkflowButtonListener.class),
    ENTERPRISE_SETTLED(ExpansionConst.MODULE_ID,
             DefaultCaseInfoView.class,
             null),
    RELOCATION(FlowConstants.RELOCATION_MODULE, RelocationInfoView.class, OnRelocationWorkflowButtonListener.class),
    ;



    private Long code;
    private Class<? extends BaseCaseInfoView> clazz;
    private Class<? extends BaseOnWorkflowButtonListener> listener;

    CaseInfoViewMapping(Long code, Class<? extends BaseCaseInfoView> clazz, Class<? extends BaseOnWorkflowButtonListener> listener) {
        this.code=code;
        this.clazz = clazz;
        this.listener = listener;
    }

    /**
     * Scans the entries in declaration order, so if two entries share a code the first one wins. A
     * null code gives null, not DEFAULT. Example: fromCode(40400L) returns RESOURCE_RESERVATION,
     * and fromCode(0L) returns DEFAULT.
     */
    public static CaseInfoViewMapping fromCode(Long code) {
        if (null != code) {
            CaseInfoViewMapping[] values = CaseInfoViewMapping.values();
            for (CaseInfoViewMapping value : values) {
                // Compares primitive values because == on two Long objects compares references.
                if (value.getCode().longValue() == code.longValue()) {
                    return value;
                }
            }
            return DEFAULT;
        }
        return null;
    }

    public Long getCode () {
        return this.code;
    }

    public Class<? extends BaseCaseInfoView> getCaseInfoViewClazz() {
        return this.clazz;
    }

    public Class<? extends BaseOnWorkflowButtonListener> getListenerClazz() {
        return this.listener;
    }

    public static int getSize() {
        return CaseInfoViewMapping.values().length;
    }

    /**
     * 获取caseContentView实例
     * @param civm CaseInfoViewMapping
     */
    public static BaseCaseInfoView newInstanceView(CaseInfoViewMapping civm, Context context, Bundle bundle) {
        // A null mapping or a null view class gives null.
        if (null != civm) {
            Class<? extends BaseCaseInfoView> clazz = civm.getCaseInfoViewClazz();
            if (null != clazz) {
                Constructor<? extends BaseCaseInfoView> constructor = null;
                try {
                    // getConstructor finds only public constructors. A missing constructor, or an
                    // exception thrown inside it, is printed and the method returns null.
                    constructor = clazz.getConstructor(Context.class, Bundle.class);
                    return constructor.newInstance(context, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 获取按钮监听实例
     * @param civm CaseInfoViewMapping
     */
    public static BaseOnWorkflowButtonListener newIntanceListener(CaseInfoViewMapping civm) {
        if (null != civm) {
            Class<? extends BaseOnWorkflowButtonListener> listenerClazz = civm.getListenerClazz();
            if (null != listenerClazz) {
                Constructor<? extends BaseOnWorkflowButtonListener> constructor = null;
                try {
                    // Needs a public no-argument constructor; any failure is printed and null is
                    // returned.
                    constructor = listenerClazz.getConstructor();
                    return constructor.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
