package event

/** The keys of a scene's [EventBus]. */
object EventKeys {
    /** A content ended; carries the ContentBase. */
    const val CONTENT_DEAD = "content_dead"

    /** A scene asks to leave; carries the SceneObject. */
    const val SCENE_EVENT_EXIT = "scene_exit"
    const val SCENE_AUTO_EXIT = SCENE_EVENT_EXIT

    /** A scene's exit fade ended; carries SceneObject.ExitAnimationEndParam. */
    const val SCENE_EVENT_EXIT_ANIMATION_END = "scene_exit_animation_end"
    const val SCENE_EXIT_END = SCENE_EVENT_EXIT_ANIMATION_END

    /** A trigger message for the scene choice; carries a TriggerMsgObject. */
    const val SYSTEM_TRIGGER = "system_trigger"

    @JvmStatic
    fun contentDeadKey(): String = CONTENT_DEAD
}
