/*
 * Builds a record of the app package name and three numeric fields and moves it to and from a
 * stream. The a method writes packageName, c, d and e in that order, and the protected constructor
 * reads them back in the same order, so the two must stay in step.
 */
package com.vivo.push.restructure.request.a;

import com.vivo.push.restructure.request.a.a.b_2;

import org.json.JSONException;

public final class c implements b_2
{
    public static final b_2.a_2<c> a = new d_2();
    private String packageName;
    private int c;
    private long d;
    private int e;

    public c(int c, int e)
    {

        this.packageName = com.vivo.push.restructure.a_2.a().b().getPackageName();
        this.c = c;
        // d always starts at 354, whatever the caller passes.
        this.d = 354;
        this.e = e;
    }

    @Override
    public final void a(com.vivo.push.restructure.request.a.a.a_2 stream)
    {
        stream.a(packageName);
        stream.a(c);
        stream.a(d);
        stream.a(e);
    }

    protected c(com.vivo.push.restructure.request.a.a.a_2 stream)
    {
        try
        {
            this.packageName = stream.c();
            this.c = stream.a();
            this.d = stream.b();
            this.e = stream.a();
        }
        catch (JSONException e)
        {
            // If a read fails, the fields not yet read keep their defaults (null or 0). For
            // example, a failure on the second read leaves c, d and e at 0.
            e.printStackTrace();
        }
    }
}
