/*
 * Stateless singleton link listener for the terms phrase; invoking it calls
 * UtilsKt.openUserAgreement and returns Unit.INSTANCE for the Kotlin-style contract.
 */
package com.misadex.ipspace.login.ui.components;

import com.misadex.ipspace.login.utils.UtilsKt;

import kotlin.Unit;

final class TermsClickAction implements LinkAnnotatedText.ClickListener {

    public static final TermsClickAction instance = new TermsClickAction();

    private TermsClickAction() {

    }

    public final void onTermsClick() {
        UtilsKt.openUserAgreement();
    }


    @Override
    public Unit invoke() {
        this.onTermsClick();
        return Unit.INSTANCE;
    }
}
