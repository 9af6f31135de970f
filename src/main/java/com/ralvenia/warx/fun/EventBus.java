/*
 * Keeps one process-wide list of MessageEvent observers and fans lifecycle callbacks and named
 * messages out to them. init reads comma-separated class names from the app's "classes" asset,
 * creates each MessageEvent subclass by reflection, calls its init and attaches it; attach and
 * detach can also change the list directly. Every dispatch method walks the list in attach order
 * and forwards its arguments unchanged, while nodifyObservers first turns a JSON object string
 * into a key-value map. Each dispatch wraps its whole loop in one try block, so an exception from
 * one observer is logged and the observers after it miss that call.
 */
package com.ralvenia.warx.fun;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBus
{

    /**
     * Created lazily by getInstance and then shared by every caller in the process.
     */
    private static EventBus instance;
    /**
     * Dispatch order is attach order. Duplicates are allowed: an observer attached twice gets
     * every call twice, and one detach removes only its first entry.
     */
    private List<MessageEvent> list = new ArrayList<MessageEvent>();

    public static EventBus getInstance()
    {
        if (instance == null)
            synchronized (EventBus.class)
            {
                // Checked again inside the lock because another thread may have created the bus
                // between the first check and taking the lock.
                if (instance == null)
                    instance = new EventBus();
            }

        return instance;
    }

    public void attach(MessageEvent messageevent)
    {
        list.add(messageevent);
    }

    public void detach(MessageEvent messageevent)
    {
        list.remove(messageevent);
    }

    public void init(Context context)
    {
        // If the asset cannot be opened, the exception is caught below and no observer is
        // attached.
        try (InputStream inputstream = context.getAssets().open("classes"))
        {
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(inputstream));
            // Only this first line is split into names; for example "a.B,c.D" gives two names. A
            // null line, from an empty asset, attaches nothing.
            String line = bufferedreader.readLine();
            if (line != null)
            {
                String[] classes = line.split(",");
                int length = classes.length;
                for (int i = 0; i < length; i++)
                {
                    String name = classes[i];
                    if (name != null)
                    {
                        // An unknown name throws here, and because the try covers the whole loop,
                        // the names after it are not loaded either.
                        Class<?> c = Class.forName(name);
                        Log.d("EventBus", name);
                        if (MessageEvent.class.isAssignableFrom(c))
                        {
                            // getConstructor needs a public constructor with no parameters;
                            // without one, loading stops at this class.
                            MessageEvent messageevent = (MessageEvent) c.getConstructor().newInstance();
                            if (messageevent != null)
                            {
                                // init runs before attach, so the observer gets no dispatches
                                // until it has set itself up.
                                messageevent.init();
                                attach(messageevent);
                            }
                        }
                        line = bufferedreader.readLine();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void nodifyObservers(String eventName, String msg)
    {
        Log.d("EventBus", msg);
        // Stays empty if msg is not a JSON object, and observers are still called with that empty
        // map.
        HashMap<String, Object> map = new HashMap<String, Object>();
        try
        {
            JSONObject obj = new JSONObject(msg);
            // Only top-level keys are copied; nested objects and arrays go into the map as
            // JSONObject or JSONArray values. For example {"a":1,"b":{"c":2}} gives a=1 and b as a
            // JSONObject.
            Iterator<String> it = obj.keys();
            do
            {
                if (!it.hasNext()) {
                    break;
                }
                String key = it.next();
                map.put(key, obj.get(key));
            }
            while (true);
        }
        catch (JSONException jsonexception)
        {
            jsonexception.printStackTrace();
        }
        try
        {
            // Every observer receives the same map instance, so a change one observer makes to it
            // is seen by the ones after it.
            for (Iterator<MessageEvent> iterator = list.iterator(); iterator.hasNext();)
                iterator.next().update(eventName, map);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            for (Iterator<MessageEvent> iterator = list.iterator(); iterator.hasNext();)
                iterator.next().onActivityResult(requestCode, resultCode, data);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onAppCreate(Context context)
    {
        try
        {
            for (Iterator<MessageEvent> iterator = list.iterator(); iterator.hasNext();)
                iterator.next().onAppCreate(context);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onCreate()
    {
        try
        {

            Iterator<MessageEvent> iterator = list.iterator();
            while (iterator.hasNext())
                iterator.next().onCreate();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onDestroy()
    {
        try
        {
            for (Iterator<MessageEvent> iterator = list.iterator(); iterator.hasNext();)
                iterator.next().onDestroy();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onNewIntent(Intent intent)
    {
        try
        {
            for (Iterator<MessageEvent> iterator = list.iterator(); iterator.hasNext();)
                iterator.next().onNewIntent(intent);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onPause()
    {
        try
        {
            for (Iterator<MessageEvent> iterator = list.iterator(); iterator.hasNext();)
                iterator.next().onPause();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        try
        {
            for (Iterator<MessageEvent> iterator = list.iterator(); iterator.hasNext();)
                iterator.next().onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onRestart()
    {
        try
        {
            for (Iterator<MessageEvent> iterator = list.iterator(); iterator.hasNext();)
                iterator.next().onRestart();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onResume()
    {
        try
        {
            for (Iterator<MessageEvent> iterator = list.iterator(); iterator.hasNext();)
                iterator.next().onResume();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onStart()
    {
        try
        {

            for (Iterator<MessageEvent> iterator = list.iterator(); iterator.hasNext();)
                iterator.next().onStart();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onStop()
    {
        try
        {

            for (Iterator<MessageEvent> iterator = list.iterator(); iterator.hasNext();)
                iterator.next().onStop();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
