package com.misadex.ipspace.wallpaper.engine.element

/** The script API's names for the wallpaper elements (ImageElement.kt, RectElement.kt, SpineElement.kt, TextElement.kt). */
typealias XImageElement = ImageElement
typealias XRectElement = RectElement
typealias XSpineElement = SpineElement
typealias XTextElement = TextElement
