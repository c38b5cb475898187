/*
 * Wraps a json-smart JSONParser that is built on first use from the flags given to the constructor
 * and then reused for every parse call.
 */
package json;

import net.minidev.json.parser.JSONParser;
import net.minidev.json.parser.ParseException;

public class JsonParseHelper {
    private int parserFlags;
    private JSONParser parser;

    static {
        System.getProperty("JSON_SMART_SIMPLE");
    }

    public JsonParseHelper(int parserFlags) {
        this.parserFlags = parserFlags;
    }

    private JSONParser getParser() {
        if (parser == null) {
            parser = new JSONParser(parserFlags);
        }
        return parser;
    }

    /**
     * Delegates to JSONParser.parse; malformed text raises ParseException.
     */
    public Object parse(String text) throws ParseException {
        return this.getParser().parse(text);
    }
}
