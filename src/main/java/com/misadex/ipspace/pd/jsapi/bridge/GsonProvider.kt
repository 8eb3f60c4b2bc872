/*
 * Singleton supplier that builds a new default Gson on every invoke.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import com.google.gson.Gson

private object GsonProvider : Function0<Gson> {
  override fun invoke(): Gson = Gson()
}
