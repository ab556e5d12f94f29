// Stand-in for Google Play services (not served): a plain Intent that carries the picker's arguments.
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {
	public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
			String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
			String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
		// Unlike Play services' Intent, this one names no package; its action alone decides which
		// activity receives it.
		return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT")
				.putExtra("selectedAccount", selectedAccount)
				.putParcelableArrayListExtra("allowableAccounts", allowableAccounts)
				.putExtra("allowableAccountTypes", allowableAccountTypes)
				.putExtra("alwaysPromptForAccount", alwaysPromptForAccount)
				.putExtra("descriptionTextOverride", descriptionOverrideText)
				.putExtra("authTokenType", addAccountAuthTokenType)
				.putExtra("addAccountRequiredFeatures", addAccountRequiredFeatures)
				.putExtra("addAccountOptions", addAccountOptions);
	}
}
