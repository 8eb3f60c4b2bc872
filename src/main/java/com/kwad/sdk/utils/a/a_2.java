/*
 * Defines a small family of typed value holders nested in one package-private class. Every holder
 * inherits an int offset from the abstract base b_2 and reports a one-byte type code through Oe().
 * The boolean, int, float, long and double holders carry their value directly, while the j_2
 * subclasses also keep a start position, an Object value and two further fields passed straight
 * through their constructors. The codes run from 1 to 8, and no two subclasses share one.
 */
package com.kwad.sdk.utils.a;

final class a_2 {

    /**
     * Holder for a boolean value; its type code is 1.
     */
    static final class c extends a_2.b_2 {
        boolean value;

        c(int offset, boolean value) {
            this.offset = offset;
            this.value = value;
        }

        @Override
        final byte Oe() {
            return 1;
        }
    }

    /**
     * Shared base for the holders with codes 6, 7 and 8. Its constructor only stores its arguments
     * and does not check start or offset.
     */
    abstract static class j_2 extends a_2.b_2 {
        int aSs;
        boolean aSt;
        int start;
        Object value;

        j_2(int start, int offset, Object value, int aSs, boolean aSt) {
            this.start = start;
            this.offset = offset;
            this.value = value;
            this.aSs = aSs;
            this.aSt = aSt;
        }
    }

    static final class h_2 extends a_2.j_2 {
        h_2(int start, int offset, Object value, int aSs, boolean aSt) {
            super(start, offset, value, aSs, aSt);
        }

        @Override
        final byte Oe() {
            return 8;
        }
    }

    static final class i_2 extends a_2.j_2 {
        /**
         * The value parameter is narrowed to String here, so unlike a_3 and h_2 this holder can
         * only be built with a String or null.
         */
        i_2(int start, int offset, String value, int aSs, boolean aSt) {
            super(start, offset, value, aSs, aSt);
        }

        @Override
        final byte Oe() {
            return 6;
        }
    }

    /**
     * Root of every holder. offset stays 0 until a subclass constructor assigns it, and Oe() gives
     * each concrete subclass its own byte.
     */
    abstract static class b_2 {
        int offset;

        abstract byte Oe();
    }

    static final class f_2 extends a_2.b_2 {
        int value;

        f_2(int offset, int value) {
            this.offset = offset;
            this.value = value;
        }

        @Override
        final byte Oe() {
            return 2;
        }
    }

    static final class e_2 extends a_2.b_2 {
        float value;

        e_2(int offset, float value) {
            this.offset = offset;
            this.value = value;
        }

        @Override
        final byte Oe() {
            return 3;
        }
    }

    static final class d_2 extends a_2.b_2 {
        double value;

        d_2(int offset, double value) {
            this.offset = offset;
            this.value = value;
        }

        @Override
        final byte Oe() {
            return 5;
        }
    }

    static final class g_2 extends a_2.b_2 {
        long value;

        g_2(int offset, long value) {
            this.offset = offset;
            this.value = value;
        }

        @Override
        final byte Oe() {
            return 4;
        }
    }

    static final class a_3 extends a_2.j_2 {
        a_3(int start, int offset, Object value, int aSs, boolean aSt) {
            super(start, offset, value, aSs, aSt);
        }

        @Override
        final byte Oe() {
            return 7;
        }
    }
}
