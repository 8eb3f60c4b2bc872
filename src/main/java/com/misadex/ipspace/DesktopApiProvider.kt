/*
 * Reuses ApiProvider unchanged, with the same routes and cached instances.
 */
package com.misadex.ipspace

import android.content.Context

class DesktopApiProvider(context: Context) : ApiProvider(context)
