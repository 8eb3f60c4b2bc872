package coroutine

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob

/**
 * The coroutine context of a wallpaper scene's jobs (Scene, EngineManager): one supervisor job, so a failed
 * job leaves the others running and cancelling the scope ends them all; the jobs run one at a time, in order,
 * on the main thread, the thread that created the scene's RenderScene (which accepts calls from that thread only).
 */
@OptIn(ExperimentalCoroutinesApi::class)
class SceneJobContext : CoroutineContext by (SupervisorJob() + Dispatchers.Main)
