/*
 * STAND-IN for the animation engine's embedded Python interpreter (a native library running the
 * module "director.api.mobile"), which is not rebuilt here. It answers the calls the app makes,
 * computed from their input, off the caller's thread as the engine does.
 */
package com.meltatia.androidbridge.python;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.meltatia.androidbridge.SXAndroidBridge;
import com.meltatia.androidbridge.models.SXLegendProject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SXPythonInterpreter {

    /** Seconds an element of the text stays on screen, and what each of its characters adds. */
    static final double ELEMENT_SECONDS = 0.5;
    static final double CHARACTER_SECONDS = 0.1;

    public interface Listener {
        void onSuccess(String callIdentifier, String returnedValue);

        void onError(String callIdentifier, String message);
    }

    private static final AtomicInteger callCount = new AtomicInteger();
    private static final Set<String> pendingCalls = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Runs module.function(args) on a thread of its own.
     *
     * @return the call's identifier, for {@link #cancelCall(String)}
     */
    public static String executeFunction(final String function, final String module,
                                         final String[] args, final Listener listener) {
        final String callId = module + "." + function + "#" + callCount.incrementAndGet();
        pendingCalls.add(callId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                String error = null;
                try {
                    result = call(function, args);
                } catch (Exception e) {
                    error = "Traceback (most recent call last):\n  File \"director/api/mobile.py\", line 1, in "
                            + function + "\n" + e;
                }
                // A cancelled call stays silent
                if (!pendingCalls.remove(callId) || listener == null) return;
                if (error == null) {
                    listener.onSuccess(callId, result);
                } else {
                    listener.onError(callId, error);
                }
            }
        }, callId).start();
        return callId;
    }

    public static void cancelCall(String callId) {
        if (callId != null) pendingCalls.remove(callId);
    }

    private static String call(String function, String[] args) {
        switch (function) {
            case "dummy_preload":
                return "null";
            case "get_text_effect_names":
                return new Gson().toJson(getEffectNames());
            case "get_elements_end_times":
                return new Gson().toJson(getElementsEndTimes(args[0]));
            default:
                throw new IllegalArgumentException("AttributeError: module has no function '" + function + "'");
        }
    }

    /** The effects installed with the engine data: one file each in "effects/". */
    private static List<String> getEffectNames() {
        File[] files = new File(SXAndroidBridge.BUNDLE_PATH, "effects").listFiles();
        if (files == null) throw new IllegalStateException("FileNotFoundError: no effects in " + SXAndroidBridge.BUNDLE_PATH);
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName().replaceFirst("\\.[^.]*$", ""));
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Each word of the legend text is an element; each ends when the one before it ended plus its
     * own time. A project with no text has one element, its picture.
     */
    private static double[] getElementsEndTimes(String directorInputJson) {
        String text = new Gson().fromJson(new JsonParser().parse(directorInputJson).getAsJsonObject().get("project"),
                SXLegendProject.class).getLegendText();
        List<String> words = new ArrayList<>();
        if (text != null) {
            for (String word : text.trim().split("\\s+")) {
                if (!word.isEmpty()) words.add(word);
            }
        }
        if (words.isEmpty()) words.add("");

        double[] endTimes = new double[words.size()];
        double time = 0;
        for (int i = 0; i < endTimes.length; i++) {
            time += ELEMENT_SECONDS + CHARACTER_SECONDS * words.get(i).length();
            endTimes[i] = time;
        }
        return endTimes;
    }
}
