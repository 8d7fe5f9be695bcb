package com.fennevio.welovestars.source;

/**
 * The RendererSource is an interface which is used internally to differentiate different Renderer
 * sources. It should not be surfaced outside of this package.
 */
public interface RendererSource {

    enum SourceType {
        POINT,
        LINE,
        TEXT,
        IMAGE,
    }
}
