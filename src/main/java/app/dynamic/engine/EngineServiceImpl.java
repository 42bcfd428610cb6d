/*
 * Implements EngineService, which declares nothing, so it adds no behavior.
 */
package app.dynamic.engine;

public class EngineServiceImpl implements EngineService {
}
