/*
 * Builds a macro factory whose registration hooks pass only some macro kinds on to the inherited
 * registerMacro. The constructor calls the inherited init(). Each overridden register method
 * receives one macro instance. Nine of them forward that instance to registerMacro, and the other
 * nineteen have empty bodies, so this factory never hands those macros on. Which macros this class
 * forwards depends entirely on which hook bodies contain the registerMacro call.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class MacroTypeFactoryYnpUi extends com.alvero.probes.triggers.macros.MacroTypeFactory
{

  /**
   * Calls the inherited init() during construction, so whatever setup it performs is complete
   * before the new factory is returned to its caller.
   */
  public MacroTypeFactoryYnpUi()
  {
    init();
  }

  /**
   * Forwards the CLR heap-by-generation macro to registerMacro. This hook and the next eight share
   * the same one-line body, and a macro kind is passed on by this factory only if its hook makes
   * that call.
   */
  @Override
  protected void registerClrUsedHeapByGenerationMacro(@NotNull ClrUsedHeapByGenerationMacro macro)
  {
    registerMacro(macro);
  }

  @Override
  protected void registerClrUsedHeapMacro(@NotNull ClrUsedHeapMacro macro)
  {
    registerMacro(macro);
  }

  @Override
  protected void registerCpuTimeMacro(@NotNull CpuTimeMacro macro)
  {
    registerMacro(macro);
  }

  @Override
  protected void registerCpuUsageMacro(@NotNull CpuUsageMacro macro)
  {
    registerMacro(macro);
  }

  @Override
  protected void registerDateTimeMacro(@NotNull DateTimeMacro macro)
  {
    registerMacro(macro);
  }

  @Override
  protected void registerLoadedClassCountMacro(@NotNull LoadedClassCountMacro macro)
  {
    registerMacro(macro);
  }

  /**
   * ProcessMemoryMacro, ThreadCountMacro and UptimeMacro are package-private classes, so only code
   * in this package, such as this factory, can name them in a hook.
   */
  @Override
  protected void registerProcessMemoryMacro(@NotNull com.alvero.probes.triggers.macros.ProcessMemoryMacro macro)
  {
    registerMacro(macro);
  }

  @Override
  protected void registerThreadCountMacro(@NotNull com.alvero.probes.triggers.macros.ThreadCountMacro macro)
  {
    registerMacro(macro);
  }

  @Override
  protected void registerUptimeMacro(@NotNull com.alvero.probes.triggers.macros.UptimeMacro macro)
  {
    registerMacro(macro);
  }

  /**
   * From here to the end of the class every hook has an empty body. The allocated-memory, thread,
   * heap, pool and method-context macros handed to these hooks are therefore not passed to
   * registerMacro by this factory.
   */
  @Override
  protected void registerAllocatedHeapMacro(@NotNull com.alvero.probes.triggers.macros.AllocatedHeapMacro macro)
  {
  }

  @Override
  protected void registerAllocatedNonHeapMacro(@NotNull com.alvero.probes.triggers.macros.AllocatedNonHeapMacro macro)
  {
  }

  @Override
  protected void registerClassMacro(@NotNull ClassMacro macro)
  {
  }

  @Override
  protected void registerCurrentThreadDumpMacro(@NotNull com.alvero.probes.triggers.macros.CurrentThreadDumpMacro macro)
  {
  }

  @Override
  protected void registerCurrentThreadNameMacro(@NotNull com.alvero.probes.triggers.macros.CurrentThreadNameMacro macro)
  {
  }

  @Override
  protected void registerDaemonThreadCountMacro(@NotNull com.alvero.probes.triggers.macros.DaemonThreadCountMacro macro)
  {
  }

  @Override
  protected void registerGcTimeMacro(@NotNull com.alvero.probes.triggers.macros.GcTimeMacro macro)
  {
  }

  /**
   * The method name, signature, parameter, return value, this and thrown exception macros are
   * ignored here as well, like the other empty hooks.
   */
  @Override
  protected void registerMethodNameMacro(@NotNull com.alvero.probes.triggers.macros.MethodNameMacro macro)
  {
  }

  @Override
  protected void registerMethodSignatureMacro(@NotNull com.alvero.probes.triggers.macros.MethodSignatureMacro macro)
  {
  }

  @Override
  protected void registerParameterTypesMacro(@NotNull com.alvero.probes.triggers.macros.ParameterTypesMacro macro)
  {
  }

  @Override
  protected void registerParamsMacro(@NotNull ParamsMacro macro)
  {
  }

  @Override
  protected void registerReturnValueMacro(@NotNull com.alvero.probes.triggers.macros.ReturnValueMacro macro)
  {
  }

  @Override
  protected void registerThisMacro(@NotNull com.alvero.probes.triggers.macros.ThisMacro macro)
  {
  }

  @Override
  protected void registerThreadDumpMacro(@NotNull com.alvero.probes.triggers.macros.ThreadDumpMacro macro)
  {
  }

  @Override
  protected void registerThrownExceptionMacro(@NotNull com.alvero.probes.triggers.macros.ThrownExceptionMacro macro)
  {
  }

  @Override
  protected void registerUsedHeapByPoolMacro(@NotNull com.alvero.probes.triggers.macros.UsedHeapByPoolMacro macro)
  {
  }

  @Override
  protected void registerUsedHeapMacro(@NotNull com.alvero.probes.triggers.macros.UsedHeapMacro macro)
  {
  }

  @Override
  protected void registerUsedNonHeapByPoolMacro(@NotNull com.alvero.probes.triggers.macros.UsedNonHeapByPoolMacro macro)
  {
  }

  @Override
  protected void registerUsedNonHeapMacro(@NotNull com.alvero.probes.triggers.macros.UsedNonHeapMacro macro)
  {
  }
}
