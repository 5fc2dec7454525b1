/*
 * Builds a resource-reservation order-confirmation form from attachment configurations. getEditor
 * adds one section per recognised config type, each followed by an 8dp gap line, and sets literal
 * title and content formats. The getters look up each section by tag on first use and cache it in
 * a field; checkValid uses the same cache. checkValid looks only at configs marked NEED and
 * enforces just the show-content, remark, license and attachment sections. On the first failure it
 * shows a toast and returns false.
 */
package com.taltevo.android.editor.resourcereservation;

import android.content.Context;

import com.taltevo.android.R;
import com.taltevo.android.editor.EditAttachments;
import com.taltevo.android.editor.EditGapLine;
import com.taltevo.android.editor.EditGood;
import com.taltevo.android.editor.EditLicense;
import com.taltevo.android.editor.EditRecommendUser;
import com.taltevo.android.editor.EditText;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.forum.AttachmentDTO;
import com.taltevo.rest.rentalv2.NormalFlag;
import com.taltevo.rest.rentalv2.RentalBillDTO;
import com.taltevo.rest.rentalv2.RentalGoodItem;
import com.taltevo.rest.rentalv2.admin.AttachmentConfigDTO;
import com.taltevo.rest.rentalv2.admin.AttachmentType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ResourceReservationEditorOrderConfirm extends ResourceReservationEditor {

    public static final String TAG_SHOW_CONTENT = "show_content";
    public static final String TAG_REMARK = "remark";
    public static final String TAG_LICENSE_NUMBER = "license_number";
    /**
     * Same value as the base class constant it hides, so the base and subclass lookups find the
     * same view.
     */
    public static final String TAG_ATTACHMENTS = "attachments";
    public static final String TAG_GOOD = "good";
    public static final String TAG_RECOMMEND_USER = "recommend_user";
    /**
     * Typed views cached after the first lookup by a getter or by checkValid. Each stays null
     * while the matching section is absent.
     */
    private EditText mShowContentEditText;
    private EditText mRemarkEditText;
    private EditLicense mEditLicense;
    private EditAttachments mEditAttachments;
    private EditGood mEditGood;
    private EditRecommendUser mEditRecommendUser;

    /**
     * Static, so each new editor replaces the context every instance uses for views, toasts and
     * resource strings.
     */
    private static Context mContext;

    /**
     * Kept so checkValid can see which sections the configs mark as required.
     */
    private List<AttachmentConfigDTO> mAttachmentConfigDTOs;

    /**
     * Private; instances come only from getEditor, which also fills the views.
     */
    private ResourceReservationEditorOrderConfirm(Context context, List<AttachmentConfigDTO> attachmentConfigDTOs) {
        mContext = context;
        mAttachmentConfigDTOs = attachmentConfigDTOs;
    }

    public static ResourceReservationEditorOrderConfirm getEditor(Context context,
                                                                  RentalBillDTO rentalBillDTO, List<AttachmentConfigDTO> attachmentConfigDTOs) {
        ResourceReservationEditorOrderConfirm editor = new ResourceReservationEditorOrderConfirm(context, attachmentConfigDTOs);
        // These literal placeholder strings are what getSubject and getContent return.
        editor.titleFormat = "${content}";
        editor.contentFormat = "${remark}";

        // A null or empty config list yields an editor with no views, which checkValid treats as
        // valid.
        if (CollectionUtils.isNotEmpty(attachmentConfigDTOs)) {
            for (AttachmentConfigDTO attachmentConfig : attachmentConfigDTOs) {
                // Configs without a type are skipped, so they add no section.
                if (attachmentConfig == null || attachmentConfig.getAttachmentType() == null) {
                    continue;
                }
                AttachmentType attachmentType = AttachmentType.fromCode(attachmentConfig.getAttachmentType());
                switch (attachmentType) {
                    case SHOW_CONTENT:
                        EditText showContentEditText = new EditText(1, TAG_SHOW_CONTENT, attachmentConfig.getContent());
                        editor.addEditView(showContentEditText);
                        // Each section is followed by an 8dp gap line, converted to pixels by
                        // StaticUtils.dpToPixel.
                        editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8) , true, true));
                        break;
                    case TEXT_REMARK:
                        EditText remarkEditText = new EditText(4, TAG_REMARK, attachmentConfig.getContent());
                        editor.addEditView(remarkEditText);
                        editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8) , true, true));
                        break;
                    case LICENSE_NUMBER:
                        // The number of license entries follows the bill's rental count through
                        // intValue(), so a count of 3 gives 3. A null bill or null count gives 1.
                        editor.addEditView(new EditLicense(mContext, TAG_LICENSE_NUMBER, (rentalBillDTO == null || rentalBillDTO.getRentalCount() == null) ? 1 : rentalBillDTO.getRentalCount().intValue()));
                        editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8) , true, true));
                        break;
                    case ATTACHMENT:
                        editor.addEditView(new EditAttachments(TAG_ATTACHMENTS, true, false).setAudioEnable(false));
                        editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8) , true, true));
                        break;
                    case GOOD_ITEM:
                        // A goods section is added only when this config lists good items.
                        // EditGood still receives the whole config list.
                        if (CollectionUtils.isNotEmpty(attachmentConfig.getGoodItems())) {
                            editor.addEditView(new EditGood(mContext, TAG_GOOD, attachmentConfigDTOs));
                            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8) , true, true));
                        }
                        break;
                    case RECOMMEND_USER:
                        // Same rule as goods: the section needs at least one recommend user, and
                        // the view gets every config.
                        if (CollectionUtils.isNotEmpty(attachmentConfig.getRecommendUsers())) {
                            editor.addEditView(new EditRecommendUser(mContext, TAG_RECOMMEND_USER, attachmentConfigDTOs));
                            editor.addEditView(new EditGapLine(null, StaticUtils.dpToPixel(8) , true, true));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return editor;
    }

    public String getShowContent() {
        if (mShowContentEditText == null) {
            mShowContentEditText = (EditText)findEditViewByTagName(TAG_SHOW_CONTENT);
        }
        // Returns an empty string, not null, when there is no show-content section.
        return mShowContentEditText != null ? mShowContentEditText.getString() : "";
    }

    public String getRemark() {
        if (mRemarkEditText == null) {
            mRemarkEditText = (EditText)findEditViewByTagName(TAG_REMARK);
        }
        return mRemarkEditText != null ? mRemarkEditText.getString() : "";
    }

    public ArrayList<String> getLicenseNumber() {
        if (mEditLicense == null) {
            mEditLicense = (EditLicense)findEditViewByTagName(TAG_LICENSE_NUMBER);
        }
        // Returns null when no license section was added.
        return mEditLicense != null ? mEditLicense.getLicenses() : null;
    }

    @Override
    public ArrayList<AttachmentDTO> getAttachments() {
        if (mEditAttachments == null) {
            mEditAttachments = (EditAttachments) findEditViewByTagName(TAG_ATTACHMENTS);
        }
        return mEditAttachments != null ? mEditAttachments.getAttachments() : null;
    }

    public List<Long> getGoods() {
        if (mEditGood == null) {
            mEditGood = (EditGood) findEditViewByTagName(TAG_GOOD);
        }

        // Returns null, not an empty list, when there is no goods view or nothing is selected.
        // Otherwise it holds the item ids in getGoods() order.
        List<Long> selectedGoods = null;
        if (mEditGood != null && CollectionUtils.isNotEmpty(mEditGood.getGoods())) {
            selectedGoods = new ArrayList<>();
            for (RentalGoodItem item : mEditGood.getGoods()) {
                selectedGoods.add(item.getId());
            }
        }

        return selectedGoods;
    }

    /**
     * Does nothing when no recommend-user section exists.
     */
    public void setRecommendUser(String recommendUser) {
        if (mEditRecommendUser == null) {
            mEditRecommendUser = (EditRecommendUser) findEditViewByTagName(TAG_RECOMMEND_USER);
        }

        if (mEditRecommendUser != null) {
            mEditRecommendUser.setText(recommendUser);
        }
    }

    @Override
    public boolean checkValid() {
        // Without configs nothing is required, so validation passes right away.
        if (CollectionUtils.isEmpty(mAttachmentConfigDTOs)) {
            return true;
        }

        for (AttachmentConfigDTO attachmentConfig : mAttachmentConfigDTOs) {
            // Only configs whose mustOptions byte equals NormalFlag.NEED are checked. Others are
            // skipped, including those with a null type or null flag.
            if (attachmentConfig == null || attachmentConfig.getAttachmentType() == null || attachmentConfig.getMustOptions() == null
                    || attachmentConfig.getMustOptions().byteValue() != NormalFlag.NEED.getCode()) {
                continue;
            }
            AttachmentType attachmentType = AttachmentType.fromCode(attachmentConfig.getAttachmentType());
            switch (attachmentType) {
                case SHOW_CONTENT:
                    if (mShowContentEditText == null) {
                        mShowContentEditText = (EditText)findEditViewByTagName(TAG_SHOW_CONTENT);
                    }
                    // A missing show-content view passes. The check fails only when the view
                    // exists and Utils.isNullString reports its text blank.
                    if (mShowContentEditText != null && Utils.isNullString(getShowContent())) {
                        ToastManager.show(mContext, R.string.resource_reservation_blank_tips);
                        // Besides the toast, the field shows an inline error so the user can see
                        // which input is empty.
                        mShowContentEditText.getEditText().setError(mContext.getResources().getString(R.string.resource_reservation_blank_show_content));
                        return false;
                    }
                    break;
                case TEXT_REMARK:
                    if (mRemarkEditText == null) {
                        mRemarkEditText = (EditText)findEditViewByTagName(TAG_REMARK);
                    }
                    // Like show content, a required remark fails only when its view exists and the
                    // text is blank.
                    if (mRemarkEditText != null && Utils.isNullString(getRemark())) {
                        ToastManager.show(mContext, R.string.resource_reservation_blank_tips);
                        mRemarkEditText.getEditText().setError(mContext.getResources().getString(R.string.resource_reservation_blank_remark));
                        return false;
                    }
                    break;
                case LICENSE_NUMBER:
                    if (mEditLicense == null) {
                        mEditLicense = (EditLicense) findEditViewByTagName(TAG_LICENSE_NUMBER);
                    }
                    // Unlike the text fields, a missing license view fails as well, and so does
                    // one whose own checkValid fails.
                    if (mEditLicense == null || !mEditLicense.checkValid()) {
                        ToastManager.show(mContext, R.string.resource_reservation_blank_license_number);
                        return false;
                    }
                    break;
                case ATTACHMENT:
                    if (mEditAttachments == null) {
                        mEditAttachments = (EditAttachments) findEditViewByTagName(TAG_ATTACHMENTS);
                    }
                    // Fails when the view is missing or when it returns a null or empty attachment
                    // list.
                    if (mEditAttachments == null || CollectionUtils.isEmpty(mEditAttachments.getAttachments())) {
                        ToastManager.show(mContext, R.string.resource_reservation_blank_attachments);
                        return false;
                    }
                    break;

                // Required types other than these four, such as GOOD_ITEM and RECOMMEND_USER, pass
                // without a check.
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public void destroy() {
        // Delegates to the base, which destroys every edit view and empties the list. The cached
        // view fields are not reset.
        super.destroy();
    }
}
