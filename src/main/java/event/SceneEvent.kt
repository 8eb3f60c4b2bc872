package event

/** An event of a scene's [EventBus]: its key ([EventKeys]) and what it carries (a content, a scene, a trigger message...). */
class SceneEvent(val key: String, val data: Any?) {
    override fun toString(): String = "SceneEvent(key=$key, data=$data)"
}
