package com.taltevo.android.oa.approval;

import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.general_approval.GeneralFormFieldDTO;

import java.util.List;

/**
 * Helpers for reading approval form fields.
 */
public class ApprovalUtils {

    public static boolean isRequired(Byte requiredFlag) {
        return requiredFlag != null && requiredFlag.equals(TrueOrFalseFlag.TRUE.getCode());
    }

    /** The content a field starts with: the value the server filled in for it. */
    public static String getDynamicFieldContent(GeneralFormFieldDTO fieldDTO) {
        return fieldDTO.getFieldValue();
    }

    public static GeneralFormFieldDTO getGeneralFormItemByFieldName(List<GeneralFormFieldDTO> formFields, String fieldName) {
        if (formFields != null && fieldName != null) {
            for (GeneralFormFieldDTO dto : formFields) {
                if (fieldName.equals(dto.getFieldName())) {
                    return dto;
                }
            }
        }
        return null;
    }
}
