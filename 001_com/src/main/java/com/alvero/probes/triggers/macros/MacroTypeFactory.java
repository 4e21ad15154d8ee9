/*
 * Builds the list of macros that a client offers. init creates one fresh instance of each of the
 * 28 macro types and hands it to a type-specific abstract register hook. A subclass decides per
 * type whether to pass that instance on to registerMacro, which appends it to the shared list that
 * getMacros returns. The list keeps the order of the registerMacro calls, so with straight
 * pass-through it follows init's sequence. init must run exactly once, after the subclass is
 * ready, because nothing removes or deduplicates entries.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

import java.util.ArrayList;

public abstract class MacroTypeFactory {

  /**
   * Filled only through registerMacro; it starts empty, so getMacros returns an empty list until
   * init runs.
   */
  private final @NotNull ArrayList<Macro> myMacros = new ArrayList<Macro>();

  /**
   * Each call makes new instances, so calling init twice appends a second copy of every registered
   * macro. Because each hook has a typed parameter, a subclass can act per type without instanceof
   * checks.
   */
  protected void init() {

    registerAllocatedHeapMacro(new AllocatedHeapMacro());
    registerAllocatedNonHeapMacro(new AllocatedNonHeapMacro());
    registerClassMacro(new ClassMacro());
    registerClrUsedHeapByGenerationMacro(new ClrUsedHeapByGenerationMacro());
    registerClrUsedHeapMacro(new ClrUsedHeapMacro());
    registerCpuTimeMacro(new CpuTimeMacro());
    registerCpuUsageMacro(new CpuUsageMacro());
    registerCurrentThreadDumpMacro(new CurrentThreadDumpMacro());
    registerCurrentThreadNameMacro(new CurrentThreadNameMacro());
    registerDaemonThreadCountMacro(new DaemonThreadCountMacro());
    registerDateTimeMacro(new DateTimeMacro());
    registerGcTimeMacro(new GcTimeMacro());
    registerLoadedClassCountMacro(new LoadedClassCountMacro());
    registerMethodNameMacro(new MethodNameMacro());
    registerMethodSignatureMacro(new MethodSignatureMacro());
    registerParameterTypesMacro(new ParameterTypesMacro());
    registerParamsMacro(new ParamsMacro());
    registerReturnValueMacro(new ReturnValueMacro());
    registerThisMacro(new ThisMacro());
    registerProcessMemoryMacro(new ProcessMemoryMacro());
    registerThreadCountMacro(new ThreadCountMacro());
    registerThreadDumpMacro(new ThreadDumpMacro());
    registerThrownExceptionMacro(new ThrownExceptionMacro());
    registerUptimeMacro(new UptimeMacro());
    registerUsedHeapByPoolMacro(new UsedHeapByPoolMacro());
    registerUsedHeapMacro(new UsedHeapMacro());
    registerUsedNonHeapByPoolMacro(new UsedNonHeapByPoolMacro());
    registerUsedNonHeapMacro(new UsedNonHeapMacro());
  }

  /**
   * Returns the factory's own list rather than a copy; the wildcard type stops callers from adding
   * macros through it.
   */
  public @NotNull ArrayList<? extends Macro> getMacros() {
    return myMacros;
  }

  /**
   * Being final, this is the one path by which every subclass appends macros; it does no null or
   * duplicate check.
   */
  protected final void registerMacro(@NotNull Macro macro) {
    myMacros.add(macro);
  }

  /**
   * Each hook receives the instance init has just created; a subclass that does not call
   * registerMacro leaves that type out of getMacros.
   */
  protected abstract void registerAllocatedHeapMacro(
    @NotNull AllocatedHeapMacro macro);

  protected abstract void registerAllocatedNonHeapMacro(
    @NotNull AllocatedNonHeapMacro macro);

  protected abstract void registerClassMacro(@NotNull ClassMacro macro);

  protected abstract void registerCpuTimeMacro(@NotNull CpuTimeMacro macro);

  protected abstract void registerClrUsedHeapByGenerationMacro(
    @NotNull ClrUsedHeapByGenerationMacro macro);

  protected abstract void registerClrUsedHeapMacro(@NotNull ClrUsedHeapMacro macro);

  protected abstract void registerCpuUsageMacro(@NotNull CpuUsageMacro macro);

  protected abstract void registerCurrentThreadDumpMacro(
    @NotNull CurrentThreadDumpMacro macro);

  protected abstract void registerCurrentThreadNameMacro(
    @NotNull CurrentThreadNameMacro macro);

  protected abstract void registerDaemonThreadCountMacro(
    @NotNull DaemonThreadCountMacro macro);

  protected abstract void registerDateTimeMacro(@NotNull DateTimeMacro macro);

  protected abstract void registerGcTimeMacro(@NotNull GcTimeMacro macro);

  protected abstract void registerLoadedClassCountMacro(
    @NotNull LoadedClassCountMacro macro);

  protected abstract void registerMethodNameMacro(@NotNull MethodNameMacro macro);

  protected abstract void registerMethodSignatureMacro(@NotNull MethodSignatureMacro macro);

  protected abstract void registerParameterTypesMacro(@NotNull ParameterTypesMacro macro);

  protected abstract void registerParamsMacro(@NotNull ParamsMacro macro);

  protected abstract void registerReturnValueMacro(@NotNull ReturnValueMacro macro);

  protected abstract void registerThisMacro(@NotNull ThisMacro macro);

  protected abstract void registerProcessMemoryMacro(@NotNull ProcessMemoryMacro macro);

  protected abstract void registerThreadCountMacro(@NotNull ThreadCountMacro macro);

  protected abstract void registerThreadDumpMacro(@NotNull ThreadDumpMacro macro);

  protected abstract void registerThrownExceptionMacro(@NotNull ThrownExceptionMacro macro);

  protected abstract void registerUptimeMacro(@NotNull UptimeMacro macro);

  protected abstract void registerUsedHeapByPoolMacro(@NotNull UsedHeapByPoolMacro macro);

  protected abstract void registerUsedHeapMacro(@NotNull UsedHeapMacro macro);

  protected abstract void registerUsedNonHeapByPoolMacro(
    @NotNull UsedNonHeapByPoolMacro macro);

  protected abstract void registerUsedNonHeapMacro(@NotNull UsedNonHeapMacro macro);
}
