/*
 * Rejects every request: handle is final, reports an error to the responder and then logs it.
 */
package request

import util.CustomColors

abstract class UnsupportedRequestHandler : RequestHandler {
    final override fun handle(actionInfo: Any?, responder: Responder) {
        responder.error("Request is not supported")
        CustomColors.log(TextStyles::class.java.simpleName, "Request is not supported")
    }
}
