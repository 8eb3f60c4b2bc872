/*
 * Stateless singleton link listener for the personal-info phrase; invoking it calls
 * UtilsKt.openPrivacyPolicy and returns Unit.INSTANCE, as the Kotlin-style ClickListener contract
 * expects.
 */
package com.misadex.ipspace.login.ui.components;

import com.misadex.ipspace.login.utils.UtilsKt;

import kotlin.Unit;

final class PersonalInfoClickAction implements LinkAnnotatedText.ClickListener {

    public static final PersonalInfoClickAction instance = new PersonalInfoClickAction();

    private PersonalInfoClickAction() {

    }

    public final void onPersonalInfoClick() {
        UtilsKt.openPrivacyPolicy();
    }

    @Override
    public Unit invoke() {
        this.onPersonalInfoClick();
        return Unit.INSTANCE;
    }
}
