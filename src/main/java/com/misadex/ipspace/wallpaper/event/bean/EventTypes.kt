package com.misadex.ipspace.wallpaper.event.bean

/** The event enums, declared in the event package, under the names the event beans' users import. */
typealias InteractionEventType = com.misadex.ipspace.wallpaper.event.InteractionEventType
typealias TriggerType = com.misadex.ipspace.wallpaper.event.TriggerType
