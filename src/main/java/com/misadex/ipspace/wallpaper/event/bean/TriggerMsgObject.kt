/*
 * Message that Gson serializes and sends to the engine. Its fields hold enum values as plain ints,
 * and the constructors fill only msgType and phoneEventType, leaving the content and scene fields
 * at 0.
 */
package com.misadex.ipspace.wallpaper.event.bean

import androidx.annotation.Keep

/**
 * Keep stops shrinking from renaming the fields, because Gson uses them as the JSON keys.
 */
@Keep
class TriggerMsgObject {
    var msgType: Int = TriggerType.NONE.value
    var phoneEventType: Int = InteractionEventType.NOT_SET.value
    var contentType = 0
    var contentID = 0
    var sceneID = 0

    constructor()

    constructor(type: TriggerType) {
        msgType = type.value
    }

    constructor(type: TriggerType, eventType: InteractionEventType) {
        msgType = type.value
        phoneEventType = eventType.value
    }

    override fun toString(): String {
        return "TriggerMsgObject(msgType=$msgType, phoneEventType=$phoneEventType, contentType=$contentType, contentID=$contentID, sceneID=$sceneID)"
    }



}
