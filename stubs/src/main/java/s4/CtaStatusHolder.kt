// Stand-in for the theme-store plugin SDK (s4.CtaStatusHolder): the theme store's consent status.
package s4

import androidx.lifecycle.LiveData

class CtaStatusHolder(val status: LiveData<Boolean>)
