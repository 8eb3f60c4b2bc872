package com.sdk.effectfundation.math

/** A two-component float vector (x, y), as the shaders' vec2 uniforms and texture offsets use it. */
data class Vector2(var x: Float, var y: Float)
