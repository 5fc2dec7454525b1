/*
 * Maps each contact-list mode to an integer code, the row view class that draws it, and an
 * optional selection controller class; display-only modes carry a null controller. ContactWidget
 * sends the code to its adapter and builds the controller by reflection, finding the entry through
 * fromCode. The codes run 0 to 9 with none repeated, so a lookup matches at most one constant.
 */
package com.taltevo.android.contacts.widget;

import com.taltevo.android.contacts.widget.controller.BaseChooseController;
import com.taltevo.android.contacts.widget.controller.MultiChooseController;
import com.taltevo.android.contacts.widget.controller.SingleChooseController;
import com.taltevo.android.contacts.widget.controller.SuperAdminAddController;
import com.taltevo.android.contacts.widget.controller.TransferSuperAdminController;
import com.taltevo.android.contacts.widget.view.BaseView;
import com.taltevo.android.contacts.widget.view.ContactCheckableView;
import com.taltevo.android.contacts.widget.view.EnterpriseContactCheckableView;
import com.taltevo.android.contacts.widget.view.EnterpriseContactView;
import com.taltevo.android.contacts.widget.view.EnterpriseContactWithCallView;
import com.taltevo.android.contacts.widget.view.NeighborCheckableView;
import com.taltevo.android.contacts.widget.view.NeighborView;
import com.taltevo.android.contacts.widget.view.SuperAdminAddView;
import com.taltevo.android.contacts.widget.view.TransferSuperAdminView;

/**
 * 通讯录类型
 */
public enum ContactViewType {

    /**
     * 标准企业通讯录
     */
    ENTERPRISECONTACT(0, EnterpriseContactView.class, null),

    /**
     * 带打电话功能的企业通讯录
     */
    ENTERPRISECONTACT_WITH_CALL(1, EnterpriseContactWithCallView.class, null),

    /**
     * 单选企业通讯录
     */
    ENTERPRISECONTACT_SINGLECHOOSE(2, EnterpriseContactCheckableView.class, SingleChooseController.class),

    /**
     * 多选企业通讯录
     */
    ENTERPRISECONTACT_MULTICHOOSE(3, EnterpriseContactCheckableView.class, MultiChooseController.class),

    /**
     * 标准小区邻里通讯录
     */
    NEIGHBOR(4, NeighborView.class, null),

    /**
     * 单选小区邻里通讯录
     */
    NEIGHBOR_SINGLECHOOSE(5, NeighborCheckableView.class, SingleChooseController.class),

    /**
     * 多选小区邻里通讯录
     */
    NEIGHBOR_MULTICHOOSE(6, NeighborCheckableView.class, MultiChooseController.class),

    /**
     * 单选通讯录
     */
    CONTACTS_SINGLECHOOSE(7, ContactCheckableView.class, SingleChooseController.class),

    /**
     * 转让管理员通讯录
     */
    TRANSFER_SUPER_ADMIN(8, TransferSuperAdminView.class, TransferSuperAdminController.class),

    /**
     * 增加管理员
     */
    SUPER_ADMIN_ADD(9, SuperAdminAddView.class, SuperAdminAddController.class);

	/**
	 * Value handed to the adapter as the mode and matched by fromCode; each constant has its own.
	 */
	private int code;
	
	/**
	 * Row view class for the mode; the two single and multi choose variants of a list share one
	 * checkable view and differ only in controller.
	 */
	private Class<? extends BaseView> view;

    /**
     * Null when the mode has no selection, as for ENTERPRISECONTACT, NEIGHBOR and
     * ENTERPRISECONTACT_WITH_CALL.
     */
    private Class<? extends BaseChooseController> chooseController;
	
	ContactViewType(int code, Class<? extends BaseView> view, Class<? extends BaseChooseController> chooseController) {
		this.code = code;
		this.view = view;
        this.chooseController = chooseController;
	}
	
	public int getCode() {
		return this.code;
	}
	
	public Class<? extends BaseView> getClazz() {
		return this.view;
	}

    public Class<? extends BaseChooseController> getChooseController() {
        return this.chooseController;
    }
	
	/**
	 * Scans the constants in declaration order and returns the first whose code matches; a code
	 * outside 0 to 9, such as 10 or -1, gives null, so callers that dereference the result must
	 * pass a known code.
	 */
	public static ContactViewType fromCode(int code) {
		for(ContactViewType viewType : values()) {
			if(viewType != null) {
				if(viewType.getCode() == code) {
					return viewType;
				}
			}
		}
		
		return null;
	}
	
}
