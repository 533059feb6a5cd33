package com.meltatia.androidbridge.python;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An error raised inside the engine's Python code. Its message is the traceback's last line (the
 * exception itself), its stack trace the traceback's frames, innermost first, and it keeps the
 * director input JSON that caused it.
 */
public class SXPythonException extends RuntimeException {

    private static final Pattern FRAME = Pattern.compile("\\s*File \"(.+)\", line (\\d+), in (.+)");

    public final String inputJson;

    public SXPythonException(String inputJson, String[] errorLines) {
        super(errorLines.length > 0 ? errorLines[errorLines.length - 1].trim() : "");
        this.inputJson = inputJson;

        List<StackTraceElement> frames = new ArrayList<>();
        for (String line : errorLines) {
            Matcher m = FRAME.matcher(line);
            if (m.matches()) {
                String file = m.group(1);
                String module = file.substring(file.lastIndexOf('/') + 1).replace(".py", "");
                // Python prints the outermost call first
                frames.add(0, new StackTraceElement(module, m.group(3), file, Integer.parseInt(m.group(2))));
            }
        }
        setStackTrace(frames.toArray(new StackTraceElement[0]));
    }
}
