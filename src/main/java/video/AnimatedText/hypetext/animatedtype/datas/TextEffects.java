/*
 * Maps 22 effect identifiers to the names shown to users, for example "whoosh" to "In & Out". The
 * table is filled once in a static initializer and published read-only.
 */
package video.AnimatedText.hypetext.animatedtype.datas;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TextEffects {

	
	public static final Map<String, String> marketMap;
    static {
        Map<String, String> aMap = new HashMap<>();
        aMap.put("bars", "Dash");
        aMap.put("blink", "Blink");
        aMap.put("cascade", "Point Blank");
        aMap.put("cross", "Lines");
        aMap.put("dandy", "Cast");
        aMap.put("falling", "Trailer");
        aMap.put("focus", "Focus");
        aMap.put("framed", "Framed");
        aMap.put("hatches", "Daring");
        aMap.put("stopmo", "Stopmo");
        aMap.put("initial", "Letter");
        aMap.put("label", "Tag");
        aMap.put("layered", "Joy");
        aMap.put("masking", "Mask");
        aMap.put("meme", "Meme");
        aMap.put("mtv", "Trend");
        aMap.put("number", "Number");
        aMap.put("quote", "Quoted");
        aMap.put("radical", "Display");
        aMap.put("slicing", "Sliced");
        aMap.put("spatter", "Splash");
        aMap.put("whoosh", "In & Out");
        // Wrapping the map makes put or remove throw UnsupportedOperationException. Calling get
        // with an unlisted key returns null, so callers must handle a missing label.
        marketMap = Collections.unmodifiableMap(aMap);
    }

	
}
