/*
 * Looks up a resource id by its name, type and package at run time through the context's
 * Resources, instead of through a compiled R constant.
 */
package com.ralvenia.warx.fun;

import android.content.Context;

public class DevTools
{
    /**
     * The id of resource name of the given type in package pkg, or 0 when there is none.
     */
    public static int getResourceId(Context context, String name, String type, String pkg)
    {
        return context.getResources().getIdentifier(name, type, pkg);
    }
}
