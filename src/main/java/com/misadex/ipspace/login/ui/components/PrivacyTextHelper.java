/*
 * Composable helper that builds the privacy notice as a LinkAnnotatedText, with the personal-info
 * and terms-of-service phrases linked to their singleton click actions. It caches the result in
 * the composition, so recompositions reuse the same object.
 */
package com.misadex.ipspace.login.ui.components;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.res.StringResources_androidKt;

import com.misadex.ipspace.login.R;

public final class PrivacyTextHelper {
    public static final LinkAnnotatedText createPrivacyClickText(Composer $composer, int $changed) {
        // This group and the trace section must be closed in reverse order before returning, or
        // the composer's slot table falls out of balance.
        $composer.startReplaceableGroup(1429833177);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1429833177, $changed, -1, ("com.misadex.ipspace.login.ui.components" +
                    ".defaultPrivacyClickTextHelper (ClickableTextHelper.kt:62)"));
        }

        String personalInfoProtect = StringResources_androidKt.stringResource(R.string.privacy_personal_info_protect, $composer, 0);
        String privacyMessage = StringResources_androidKt.stringResource(R.string.privacy_check_message, $composer, 0);
        String termsOfService = StringResources_androidKt.stringResource(R.string.privacy_terms_of_service, $composer, 0);

        $composer.startReplaceableGroup(-492369756);
        Object remembered = $composer.rememberedValue();
        Object empty = Composer.Companion.getEmpty();

        // The text is built only on first composition at this position. The remember slot has no
        // keys, so later recompositions return the cached text even if the string resources would
        // now resolve differently.
        boolean notRemembered = (remembered == empty);
        if (notRemembered) {
            LinkAnnotatedText linkAnnotationText = new LinkAnnotatedText(privacyMessage, PhoneAuthThemeKt.getSpanStyle());
            linkAnnotationText.addLink(personalInfoProtect, PersonalInfoClickAction.instance);
            linkAnnotationText.addLink(termsOfService, TermsClickAction.instance);
            remembered = linkAnnotationText.build();
            $composer.updateRememberedValue(remembered);
        }

        $composer.endReplaceableGroup();

        LinkAnnotatedText clickText = (LinkAnnotatedText) remembered;

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        $composer.endReplaceableGroup();
        return clickText;
    }
}
