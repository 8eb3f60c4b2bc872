/*
 * Mixin interface whose implementers expose a phone string; the default methods validate it or
 * prefill it from the cached auth phone by delegating to a static helper that works only through
 * getPhone and setPhone.
 */
package com.misadex.ipspace.login.logic.viewmodel.base;

import com.wx.desktop.common.util.SpUtils;

import kotlin.text.StringsKt;

public interface PhoneNumberHolder {
    String getPhone();

    void setPhone(String phone);

    default boolean isValidPhone() {
        return PhoneNumberHelper.isValidPhone(this);
    }

    default void fillPhoneFromCache() {
        PhoneNumberHelper.fillPhoneFromCache(this);
    }

    final class PhoneNumberHelper {
        /**
         * Valid only when the phone has exactly 11 characters and starts with '1'.
         */
        public static boolean isValidPhone(PhoneNumberHolder $this) {
            // Both checks must pass, so any 11-character value starting with '1' is valid, digits
            // or not, while a 10-character value fails.
            int isValid = (($this.getPhone().length() == 11) && Character.valueOf('1').equals(StringsKt.firstOrNull($this.getPhone()))) ? 1 : 0;
            return ((isValid != 0) ? true : false);
        }

        public static void fillPhoneFromCache(PhoneNumberHolder $this) {
            String phone = SpUtils.getAuthPrefillPhoneNumber();
            // Only the length is checked here, so an 11-character cached value is passed on as is
            // and any other length becomes "".
            int i = phone.length() == 11 ? 1 : 0;
            if (i == 0) {
                phone = null;
            }
            $this.setPhone(phone == null ? "" : phone);
        }
    }
}
