// Stand-in for the libGDX Android backend (com.badlogic.gdx.backends.android, native GL code): the
// configuration of a render view, only the fields the pendant sets.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
    /** Bits of the alpha channel of the render surface (8 lets pixels outside the skeleton be clear). */
    public int alphaBits = 0;
}
