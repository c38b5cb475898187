package render;

/** Something that asks for a source: it hands on its request. */
public interface SourceRequest {
    RenderRequest getRequest();
}
