/*
 * Empty marker interface; it declares no methods.
 */
package app.dynamic.engine;

public interface EngineService {
}
