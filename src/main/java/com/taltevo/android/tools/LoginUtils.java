package com.taltevo.android.tools;

import android.view.View;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.rest.region.RegionCodeDTO;

/**
 * Checks of the log-on / sign-up forms. A failing check shows its reason as a toast.
 */
public class LoginUtils {
    private static final int CHINA_REGION_CODE = 86;

    /**
     * The region's code; 86 (China) when none is chosen.
     */
    public static int getRegionCode(RegionCodeDTO region) {
        return region == null || region.getCode() == null ? CHINA_REGION_CODE : region.getCode();
    }

    public static String getRegionCodeDisplay(RegionCodeDTO region) {
        return "+" + getRegionCode(region);
    }

    public static boolean isChinaRegion(String regionCodeDisplay) {
        return ("+" + CHINA_REGION_CODE).equals(regionCodeDisplay);
    }

    public static String getPhoneWithRegionCode(RegionCodeDTO region, String phone) {
        return getRegionCodeDisplay(region) + " " + phone;
    }

    /**
     * The region picker shows in place of the phone icon.
     */
    public static void configRegionPickerVisible(View regionPicker, View phoneIcon) {
        if (regionPicker != null) {
            regionPicker.setVisibility(View.VISIBLE);
        }
        if (phoneIcon != null) {
            phoneIcon.setVisibility(View.GONE);
        }
    }

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean checkPhone(EditText phone) {
        if (ValidatorUtil.isPhoneNumber(phone.getText().toString().trim())) {
            return true;
        }
        ToastManager.showToastShort(phone.getContext(), R.string.toast_sign_in_correct_phone);
        return false;
    }

    /**
     * At least 6 characters.
     */
    public static boolean checkPassword(EditText password) {
        if (password.getText().length() >= 6) {
            return true;
        }
        ToastManager.showToastShort(password.getContext(), R.string.toast_sign_in_password_error);
        return false;
    }

    /**
     * A valid new password typed the same way twice.
     */
    public static boolean checkForgotPasswd(EditText password, EditText confirm) {
        if (!checkPassword(password)) {
            return false;
        }
        if (!password.getText().toString().equals(confirm.getText().toString())) {
            ToastManager.showToastShort(confirm.getContext(), R.string.toast_sign_in_passwd_unconherence);
            return false;
        }
        return true;
    }
}
