// Stand-in for Google Play services' account chooser (a device service not on this host): builds the chooser
// intent; the host answers it with the chosen name in AccountManager.KEY_ACCOUNT_NAME.
package com.google.android.gms.common;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class AccountPicker {
    public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";
    /** String[] of the account types the chooser may offer. */
    public static final String EXTRA_ALLOWABLE_ACCOUNT_TYPES = "allowableAccountTypes";

    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(AccountChooserOptions options) {
        Intent intent = new Intent(ACTION_CHOOSE_ACCOUNT);
        if (options.allowableAccountTypes != null) {
            intent.putExtra(EXTRA_ALLOWABLE_ACCOUNT_TYPES, options.allowableAccountTypes.toArray(new String[0]));
        }
        return intent;
    }

    public static final class AccountChooserOptions {
        private final List<String> allowableAccountTypes;

        private AccountChooserOptions(List<String> allowableAccountTypes) {
            this.allowableAccountTypes = allowableAccountTypes;
        }

        public static final class Builder {
            private List<String> allowableAccountTypes;

            public Builder setAllowableAccountsTypes(List<String> types) {
                allowableAccountTypes = types == null ? null : new ArrayList<>(types);
                return this;
            }

            public AccountChooserOptions build() {
                return new AccountChooserOptions(allowableAccountTypes);
            }
        }
    }
}
