/*
 * Configures a MacroTypeFactory that offers every macro type except the two CLR heap ones. The
 * constructor runs init, which calls each hook once. Twenty-six hooks forward their macro to
 * registerMacro and the two CLR hooks do nothing, so getMacros holds 26 macros in init's order
 * with those two skipped.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.annotations.NotNull;

public final class MacroTypeFactoryYjpUi extends MacroTypeFactory {

  /**
   * init runs in the subclass constructor, after MacroTypeFactory's field initializer has created
   * the list, so a newly constructed factory is already populated.
   */
  public MacroTypeFactoryYjpUi() {
    init();
  }

  /**
   * Plain pass-through: the macro is appended at the position where init reaches it.
   */
  @Override
  protected void registerAllocatedHeapMacro(@NotNull AllocatedHeapMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerAllocatedNonHeapMacro(@NotNull AllocatedNonHeapMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerClassMacro(@NotNull ClassMacro macro) {
    registerMacro(macro);
  }

  /**
   * The overrides appear in their own order, not init's; the order of the list depends only on the
   * sequence in init.
   */
  @Override
  protected void registerCpuTimeMacro(@NotNull CpuTimeMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerCpuUsageMacro(@NotNull CpuUsageMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerCurrentThreadDumpMacro(@NotNull CurrentThreadDumpMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerCurrentThreadNameMacro(@NotNull CurrentThreadNameMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerDaemonThreadCountMacro(@NotNull DaemonThreadCountMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerDateTimeMacro(@NotNull DateTimeMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerGcTimeMacro(@NotNull GcTimeMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerLoadedClassCountMacro(@NotNull LoadedClassCountMacro macro) {
    registerMacro(macro);
  }

  /**
   * MethodNameMacro, MethodSignatureMacro, ParameterTypesMacro, ParamsMacro, ReturnValueMacro and
   * ThisMacro are forwarded unchanged like all the rest.
   */
  @Override
  protected void registerMethodNameMacro(@NotNull MethodNameMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerMethodSignatureMacro(@NotNull MethodSignatureMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerParameterTypesMacro(@NotNull ParameterTypesMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerParamsMacro(@NotNull ParamsMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerReturnValueMacro(@NotNull ReturnValueMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerThisMacro(@NotNull ThisMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerProcessMemoryMacro(@NotNull ProcessMemoryMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerThreadCountMacro(@NotNull ThreadCountMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerThreadDumpMacro(@NotNull ThreadDumpMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerThrownExceptionMacro(@NotNull ThrownExceptionMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerUptimeMacro(@NotNull UptimeMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerUsedHeapByPoolMacro(@NotNull UsedHeapByPoolMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerUsedHeapMacro(@NotNull UsedHeapMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerUsedNonHeapByPoolMacro(@NotNull UsedNonHeapByPoolMacro macro) {
    registerMacro(macro);
  }

  @Override
  protected void registerUsedNonHeapMacro(@NotNull UsedNonHeapMacro macro) {
    registerMacro(macro);
  }

  /**
   * The empty body drops this type: init still builds the instance, but it never reaches
   * registerMacro, so getMacros omits it.
   */
  @Override
  protected void registerClrUsedHeapByGenerationMacro(@NotNull ClrUsedHeapByGenerationMacro macro) {
    // Don't register
  }

  /**
   * Same as the generation variant: the CLR heap macro is created and then discarded.
   */
  @Override
  protected void registerClrUsedHeapMacro(@NotNull ClrUsedHeapMacro macro) {
    // Don't register
  }
}
