package com.sdk.effectfundation.math

/** A three-component float vector (x, y, z): vertex offsets, corner positions, vec3 uniforms. */
data class Vector3(var x: Float, var y: Float, var z: Float)
