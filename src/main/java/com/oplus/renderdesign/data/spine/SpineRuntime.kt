package com.oplus.renderdesign.data.spine

/**
 * The Spine runtime used for skeleton data and animation state: the served spine-libgdx library
 * (com.esotericsoftware.spine); only the drawing (SpineMeshBatcher) is this package's own.
 */
typealias Skeleton = com.esotericsoftware.spine.Skeleton
typealias SkeletonData = com.esotericsoftware.spine.SkeletonData
typealias Slot = com.esotericsoftware.spine.Slot
typealias AnimationState = com.esotericsoftware.spine.AnimationState
typealias AnimationStateData = com.esotericsoftware.spine.AnimationStateData
typealias SkeletonClipper = com.esotericsoftware.spine.utils.SkeletonClipping
