/*
 * Supplies a Profiler to Dagger, built from an Engine and the RunMode. get() fetches both from
 * their providers and passes them to AppModule.provideEngine, whose result must not be null.
 */
package com.alvero.app;

import com.alvero.ui.Engine;
import com.alvero.ui.profiler.Profiler;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata("com.alvero.app.ProfilerScope")
@QualifierMetadata
@DaggerGenerated
public final class EngineFactory implements Factory {
    private final Provider<Engine> engineProvider;

    private final Provider<RunMode> runModeProvider;

    private EngineFactory(Provider<Engine> engineProvider, Provider<RunMode> runModeProvider) {
        this.engineProvider = engineProvider;
        this.runModeProvider = runModeProvider;
    }

    public Profiler provideEngineInstance() {
        // Arguments are evaluated left to right, so the Engine is fetched before the RunMode. Each
        // call fetches both again and makes a new Profiler.
        return provideEngine(engineProvider.get(), runModeProvider.get());
    }

    public static EngineFactory create(Provider<Engine> engineProvider,
                                       Provider<RunMode> runModeProvider) {
        return new EngineFactory(engineProvider, runModeProvider);
    }

    public static Profiler provideEngine(Engine engine, RunMode runMode) {
        // A null result raises a NullPointerException here rather than reaching the caller.
        return Preconditions.checkNotNullFromProvides(AppModule.provideEngine(engine, runMode));
    }

    @Override
    public Object get() {
        return provideEngineInstance();
    }
}
