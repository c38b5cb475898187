package json;

public class JsonParseHelper {
    private int parserFlags;
    private JsonParser parser;

    static {
        System.getProperty("JSON_SMART_SIMPLE");
    }

    public JsonParseHelper(int parserFlags) {
        this.parserFlags = parserFlags;
    }

    /**
     * Built on first parse and reused. parserFlags never changes after construction, so one parser
     * serves every call.
     */
    private JsonParser getParser() {
        if (parser == null) {
            parser = new JsonParser(parserFlags);
        }
        return parser;
    }

    public Object parse(String text) throws JsonParseException {
        return this.getParser().parse(text);
    }
}
