package app.dynamic.engine;

/** The service that the screens register on their Tangram engine; nothing asks it for anything yet. */
public interface EngineService {
}
