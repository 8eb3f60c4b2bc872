package com.sdk.effectfundation.math

/** A four-component float vector (x, y, z, w): colours (r, g, b, a), uv rects, crops and anchors. */
data class Vector4(var x: Float, var y: Float, var z: Float, var w: Float)
