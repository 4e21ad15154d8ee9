/*
 * Declares the callbacks for walking a parse tree built by SyntaxParser. Each rule context type
 * nested in SyntaxParser gets an overloaded enter method and exit method that take that context.
 * The interface extends ANTLR's ParseTreeListener, so an implementation must also supply
 * visitTerminal, visitErrorNode, enterEveryRule and exitEveryRule alongside every overload
 * declared here. No method has a default body, so a concrete listener has to implement all of
 * them. For a node it does not care about, it can leave both methods empty. In a depth-first walk,
 * a node's enter call comes before any callback for its children and its exit call comes after all
 * of them.
 */
package com.alvero.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * SyntaxParser is referenced without an import, so it must resolve to a type in the
 * com.alvero.listener package. Every context class named below is nested inside it.
 */
public interface SyntaxTreeListener extends ParseTreeListener {
   /**
    * All callbacks share the two names enter and exit and differ only by parameter type, so Java
    * picks the overload from the argument's static type at compile time. A caller holding a
    * general ParserRuleContext binds to none of these and must first cast to the specific context
    * class.
    */
   void enter(SyntaxParser.FqContext ctx);

   /**
    * Each exit pairs with the enter just above it for the same context type. State that an
    * implementation pushes in enter should be popped here, so that nested nodes of the same type
    * unwind in the right order.
    */
   void exit(SyntaxParser.FqContext ctx);

   /**
    * The order in which these pairs are declared has no effect at run time. When callbacks fire
    * depends only on the shape of the tree being walked.
    */
   void enter(SyntaxParser.IContext ctx);

   void exit(SyntaxParser.IContext ctx);

   void enter(SyntaxParser.EuContext ctx);

   void exit(SyntaxParser.EuContext ctx);

   void enter(SyntaxParser.EtContext ctx);

   void exit(SyntaxParser.EtContext ctx);

   void enter(SyntaxParser.BoContext ctx);

   void exit(SyntaxParser.BoContext ctx);

   void enter(SyntaxParser.BdContext ctx);

   void exit(SyntaxParser.BdContext ctx);

   void enter(SyntaxParser.KContext ctx);

   void exit(SyntaxParser.KContext ctx);

   void enter(SyntaxParser.MContext ctx);

   void exit(SyntaxParser.MContext ctx);

   void enter(SyntaxParser.AiContext ctx);

   void exit(SyntaxParser.AiContext ctx);

   void enter(SyntaxParser.CnContext ctx);

   void exit(SyntaxParser.CnContext ctx);

   void enter(SyntaxParser.CrContext ctx);

   void exit(SyntaxParser.CrContext ctx);

   void enter(SyntaxParser.DzContext ctx);

   void exit(SyntaxParser.DzContext ctx);

   void enter(SyntaxParser.FnContext ctx);

   void exit(SyntaxParser.FnContext ctx);

   void enter(SyntaxParser.FpContext ctx);

   void exit(SyntaxParser.FpContext ctx);

   void enter(SyntaxParser.FxContext ctx);

   void exit(SyntaxParser.FxContext ctx);

   void enter(SyntaxParser.FyContext ctx);

   void exit(SyntaxParser.FyContext ctx);

   void enter(SyntaxParser.DrContext ctx);

   void exit(SyntaxParser.DrContext ctx);

   void enter(SyntaxParser.DwContext ctx);

   void exit(SyntaxParser.DwContext ctx);

   void enter(SyntaxParser.EContext ctx);

   void exit(SyntaxParser.EContext ctx);

   void enter(SyntaxParser.BlContext ctx);

   void exit(SyntaxParser.BlContext ctx);

   void enter(SyntaxParser.BmContext ctx);

   void exit(SyntaxParser.BmContext ctx);

   void enter(SyntaxParser.CvContext ctx);

   void exit(SyntaxParser.CvContext ctx);

   void enter(SyntaxParser.CwContext ctx);

   void exit(SyntaxParser.CwContext ctx);

   void enter(SyntaxParser.ElContext ctx);

   void exit(SyntaxParser.ElContext ctx);

   void enter(SyntaxParser.FuContext ctx);

   void exit(SyntaxParser.FuContext ctx);

   void enter(SyntaxParser.DjContext ctx);

   void exit(SyntaxParser.DjContext ctx);

   void enter(SyntaxParser.DlContext ctx);

   void exit(SyntaxParser.DlContext ctx);

   void enter(SyntaxParser.DkContext ctx);

   void exit(SyntaxParser.DkContext ctx);

   void enter(SyntaxParser.AjContext ctx);

   void exit(SyntaxParser.AjContext ctx);

   void enter(SyntaxParser.AlContext ctx);

   void exit(SyntaxParser.AlContext ctx);

   void enter(SyntaxParser.AmContext ctx);

   void exit(SyntaxParser.AmContext ctx);

   void enter(SyntaxParser.DtContext ctx);

   void exit(SyntaxParser.DtContext ctx);

   void enter(SyntaxParser.DsContext ctx);

   void exit(SyntaxParser.DsContext ctx);

   void enter(SyntaxParser.AnContext ctx);

   void exit(SyntaxParser.AnContext ctx);

   void enter(SyntaxParser.AoContext ctx);

   void exit(SyntaxParser.AoContext ctx);

   void enter(SyntaxParser.AqContext ctx);

   void exit(SyntaxParser.AqContext ctx);

   void enter(SyntaxParser.FwContext ctx);

   void exit(SyntaxParser.FwContext ctx);

   void enter(SyntaxParser.DContext ctx);

   void exit(SyntaxParser.DContext ctx);

   void enter(SyntaxParser.CContext ctx);

   void exit(SyntaxParser.CContext ctx);

   void enter(SyntaxParser.AxContext ctx);

   void exit(SyntaxParser.AxContext ctx);

   void enter(SyntaxParser.HContext ctx);

   void exit(SyntaxParser.HContext ctx);

   void enter(SyntaxParser.RContext ctx);

   void exit(SyntaxParser.RContext ctx);

   void enter(SyntaxParser.SContext ctx);

   void exit(SyntaxParser.SContext ctx);

   void enter(SyntaxParser.AhContext ctx);

   void exit(SyntaxParser.AhContext ctx);

   void enter(SyntaxParser.AsContext ctx);

   void exit(SyntaxParser.AsContext ctx);

   void enter(SyntaxParser.AyContext ctx);

   void exit(SyntaxParser.AyContext ctx);

   void enter(SyntaxParser.AzContext ctx);

   void exit(SyntaxParser.AzContext ctx);

   void enter(SyntaxParser.BaContext ctx);

   void exit(SyntaxParser.BaContext ctx);

   void enter(SyntaxParser.BbContext ctx);

   void exit(SyntaxParser.BbContext ctx);

   void enter(SyntaxParser.BcContext ctx);

   void exit(SyntaxParser.BcContext ctx);

   void enter(SyntaxParser.BkContext ctx);

   void exit(SyntaxParser.BkContext ctx);

   void enter(SyntaxParser.CbContext ctx);

   void exit(SyntaxParser.CbContext ctx);

   void enter(SyntaxParser.CzContext ctx);

   void exit(SyntaxParser.CzContext ctx);

   void enter(SyntaxParser.DoContext ctx);

   void exit(SyntaxParser.DoContext ctx);

   void enter(SyntaxParser.DyContext ctx);

   void exit(SyntaxParser.DyContext ctx);

   void enter(SyntaxParser.EmContext ctx);

   void exit(SyntaxParser.EmContext ctx);

   void enter(SyntaxParser.EsContext ctx);

   void exit(SyntaxParser.EsContext ctx);

   void enter(SyntaxParser.EvContext ctx);

   void exit(SyntaxParser.EvContext ctx);

   void enter(SyntaxParser.FlContext ctx);

   void exit(SyntaxParser.FlContext ctx);

   void enter(SyntaxParser.FmContext ctx);

   void exit(SyntaxParser.FmContext ctx);

   void enter(SyntaxParser.BpContext ctx);

   void exit(SyntaxParser.BpContext ctx);

   void enter(SyntaxParser.BqContext ctx);

   void exit(SyntaxParser.BqContext ctx);

   void enter(SyntaxParser.BrContext ctx);

   void exit(SyntaxParser.BrContext ctx);

   void enter(SyntaxParser.BsContext ctx);

   void exit(SyntaxParser.BsContext ctx);

   void enter(SyntaxParser.BuContext ctx);

   void exit(SyntaxParser.BuContext ctx);

   void enter(SyntaxParser.ApContext ctx);

   void exit(SyntaxParser.ApContext ctx);

   void enter(SyntaxParser.BtContext ctx);

   void exit(SyntaxParser.BtContext ctx);

   void enter(SyntaxParser.EcContext ctx);

   void exit(SyntaxParser.EcContext ctx);

   void enter(SyntaxParser.DdContext ctx);

   void exit(SyntaxParser.DdContext ctx);

   void enter(SyntaxParser.DcContext ctx);

   void exit(SyntaxParser.DcContext ctx);

   void enter(SyntaxParser.BiContext ctx);

   void exit(SyntaxParser.BiContext ctx);

   void enter(SyntaxParser.AtContext ctx);

   void exit(SyntaxParser.AtContext ctx);

   void enter(SyntaxParser.BwContext ctx);

   void exit(SyntaxParser.BwContext ctx);

   void enter(SyntaxParser.BxContext ctx);

   void exit(SyntaxParser.BxContext ctx);

   void enter(SyntaxParser.ByContext ctx);

   void exit(SyntaxParser.ByContext ctx);

   void enter(SyntaxParser.EiContext ctx);

   void exit(SyntaxParser.EiContext ctx);

   void enter(SyntaxParser.CoContext ctx);

   void exit(SyntaxParser.CoContext ctx);

   void enter(SyntaxParser.EoContext ctx);

   void exit(SyntaxParser.EoContext ctx);

   void enter(SyntaxParser.FoContext ctx);

   void exit(SyntaxParser.FoContext ctx);

   void enter(SyntaxParser.CmContext ctx);

   void exit(SyntaxParser.CmContext ctx);

   void enter(SyntaxParser.FvContext ctx);

   void exit(SyntaxParser.FvContext ctx);

   void enter(SyntaxParser.BvContext ctx);

   void exit(SyntaxParser.BvContext ctx);

   void enter(SyntaxParser.BgContext ctx);

   void exit(SyntaxParser.BgContext ctx);

   void enter(SyntaxParser.FjContext ctx);

   void exit(SyntaxParser.FjContext ctx);

   void enter(SyntaxParser.YContext ctx);

   void exit(SyntaxParser.YContext ctx);

   void enter(SyntaxParser.XContext ctx);

   void exit(SyntaxParser.XContext ctx);

   void enter(SyntaxParser.ZContext ctx);

   void exit(SyntaxParser.ZContext ctx);

   void enter(SyntaxParser.WContext ctx);

   void exit(SyntaxParser.WContext ctx);

   void enter(SyntaxParser.FbContext ctx);

   void exit(SyntaxParser.FbContext ctx);

   void enter(SyntaxParser.CtContext ctx);

   void exit(SyntaxParser.CtContext ctx);

   void enter(SyntaxParser.CsContext ctx);

   void exit(SyntaxParser.CsContext ctx);

   void enter(SyntaxParser.BfContext ctx);

   void exit(SyntaxParser.BfContext ctx);

   void enter(SyntaxParser.BhContext ctx);

   void exit(SyntaxParser.BhContext ctx);

   void enter(SyntaxParser.CcContext ctx);

   void exit(SyntaxParser.CcContext ctx);

   void enter(SyntaxParser.EnContext ctx);

   void exit(SyntaxParser.EnContext ctx);

   void enter(SyntaxParser.AfContext ctx);

   void exit(SyntaxParser.AfContext ctx);

   void enter(SyntaxParser.JContext ctx);

   void exit(SyntaxParser.JContext ctx);

   void enter(SyntaxParser.DqContext ctx);

   void exit(SyntaxParser.DqContext ctx);

   void enter(SyntaxParser.LContext ctx);

   void exit(SyntaxParser.LContext ctx);

   void enter(SyntaxParser.FrContext ctx);

   void exit(SyntaxParser.FrContext ctx);

   void enter(SyntaxParser.ClContext ctx);

   void exit(SyntaxParser.ClContext ctx);

   void enter(SyntaxParser.OContext ctx);

   void exit(SyntaxParser.OContext ctx);

   void enter(SyntaxParser.AbContext ctx);

   void exit(SyntaxParser.AbContext ctx);

   void enter(SyntaxParser.ExContext ctx);

   void exit(SyntaxParser.ExContext ctx);

   void enter(SyntaxParser.DnContext ctx);

   void exit(SyntaxParser.DnContext ctx);

   void enter(SyntaxParser.AgContext ctx);

   void exit(SyntaxParser.AgContext ctx);

   void enter(SyntaxParser.EwContext ctx);

   void exit(SyntaxParser.EwContext ctx);

   void enter(SyntaxParser.GdContext ctx);

   void exit(SyntaxParser.GdContext ctx);

   void enter(SyntaxParser.AcContext ctx);

   void exit(SyntaxParser.AcContext ctx);

   void enter(SyntaxParser.FtContext ctx);

   void exit(SyntaxParser.FtContext ctx);

   void enter(SyntaxParser.EgContext ctx);

   void exit(SyntaxParser.EgContext ctx);

   void enter(SyntaxParser.EeContext ctx);

   void exit(SyntaxParser.EeContext ctx);

   void enter(SyntaxParser.EfContext ctx);

   void exit(SyntaxParser.EfContext ctx);

   void enter(SyntaxParser.EhContext ctx);

   void exit(SyntaxParser.EhContext ctx);

   void enter(SyntaxParser.DpContext ctx);

   void exit(SyntaxParser.DpContext ctx);

   void enter(SyntaxParser.DuContext ctx);

   void exit(SyntaxParser.DuContext ctx);

   void enter(SyntaxParser.FsContext ctx);

   void exit(SyntaxParser.FsContext ctx);

   void enter(SyntaxParser.DvContext ctx);

   void exit(SyntaxParser.DvContext ctx);

   void enter(SyntaxParser.DhContext ctx);

   void exit(SyntaxParser.DhContext ctx);

   void enter(SyntaxParser.CgContext ctx);

   void exit(SyntaxParser.CgContext ctx);

   void enter(SyntaxParser.GfContext ctx);

   void exit(SyntaxParser.GfContext ctx);

   void enter(SyntaxParser.DiContext ctx);

   void exit(SyntaxParser.DiContext ctx);

   void enter(SyntaxParser.CpContext ctx);

   void exit(SyntaxParser.CpContext ctx);

   void enter(SyntaxParser.DgContext ctx);

   void exit(SyntaxParser.DgContext ctx);

   void enter(SyntaxParser.DfContext ctx);

   void exit(SyntaxParser.DfContext ctx);

   void enter(SyntaxParser.DeContext ctx);

   void exit(SyntaxParser.DeContext ctx);

   void enter(SyntaxParser.EjContext ctx);

   void exit(SyntaxParser.EjContext ctx);

   void enter(SyntaxParser.EkContext ctx);

   void exit(SyntaxParser.EkContext ctx);

   void enter(SyntaxParser.FiContext ctx);

   void exit(SyntaxParser.FiContext ctx);

   void enter(SyntaxParser.FfContext ctx);

   void exit(SyntaxParser.FfContext ctx);

   void enter(SyntaxParser.FhContext ctx);

   void exit(SyntaxParser.FhContext ctx);

   void enter(SyntaxParser.FgContext ctx);

   void exit(SyntaxParser.FgContext ctx);

   void enter(SyntaxParser.QContext ctx);

   void exit(SyntaxParser.QContext ctx);

   void enter(SyntaxParser.CyContext ctx);

   void exit(SyntaxParser.CyContext ctx);

   void enter(SyntaxParser.FeContext ctx);

   void exit(SyntaxParser.FeContext ctx);

   void enter(SyntaxParser.EbContext ctx);

   void exit(SyntaxParser.EbContext ctx);

   void enter(SyntaxParser.NContext ctx);

   void exit(SyntaxParser.NContext ctx);

   void enter(SyntaxParser.BnContext ctx);

   void exit(SyntaxParser.BnContext ctx);

   void enter(SyntaxParser.CkContext ctx);

   void exit(SyntaxParser.CkContext ctx);

   void enter(SyntaxParser.EzContext ctx);

   void exit(SyntaxParser.EzContext ctx);

   void enter(SyntaxParser.EyContext ctx);

   void exit(SyntaxParser.EyContext ctx);

   void enter(SyntaxParser.FContext ctx);

   void exit(SyntaxParser.FContext ctx);

   void enter(SyntaxParser.FaContext ctx);

   void exit(SyntaxParser.FaContext ctx);

   void enter(SyntaxParser.GeContext ctx);

   void exit(SyntaxParser.GeContext ctx);

   void enter(SyntaxParser.CxContext ctx);

   void exit(SyntaxParser.CxContext ctx);

   void enter(SyntaxParser.FcContext ctx);

   void exit(SyntaxParser.FcContext ctx);

   void enter(SyntaxParser.CuContext ctx);

   void exit(SyntaxParser.CuContext ctx);

   void enter(SyntaxParser.VContext ctx);

   void exit(SyntaxParser.VContext ctx);

   void enter(SyntaxParser.UContext ctx);

   void exit(SyntaxParser.UContext ctx);

   void enter(SyntaxParser.FkContext ctx);

   void exit(SyntaxParser.FkContext ctx);

   void enter(SyntaxParser.CaContext ctx);

   void exit(SyntaxParser.CaContext ctx);

   void enter(SyntaxParser.DxContext ctx);

   void exit(SyntaxParser.DxContext ctx);

   void enter(SyntaxParser.AContext ctx);

   void exit(SyntaxParser.AContext ctx);

   void enter(SyntaxParser.BContext ctx);

   void exit(SyntaxParser.BContext ctx);

   void enter(SyntaxParser.DmContext ctx);

   void exit(SyntaxParser.DmContext ctx);

   void enter(SyntaxParser.EaContext ctx);

   void exit(SyntaxParser.EaContext ctx);

   void enter(SyntaxParser.GaContext ctx);

   void exit(SyntaxParser.GaContext ctx);

   void enter(SyntaxParser.FzContext ctx);

   void exit(SyntaxParser.FzContext ctx);

   void enter(SyntaxParser.GcContext ctx);

   void exit(SyntaxParser.GcContext ctx);

   void enter(SyntaxParser.GbContext ctx);

   void exit(SyntaxParser.GbContext ctx);

   void enter(SyntaxParser.AkContext ctx);

   void exit(SyntaxParser.AkContext ctx);

   void enter(SyntaxParser.AwContext ctx);

   void exit(SyntaxParser.AwContext ctx);

   void enter(SyntaxParser.AvContext ctx);

   void exit(SyntaxParser.AvContext ctx);

   void enter(SyntaxParser.CdContext ctx);

   void exit(SyntaxParser.CdContext ctx);

   void enter(SyntaxParser.CfContext ctx);

   void exit(SyntaxParser.CfContext ctx);

   void enter(SyntaxParser.CiContext ctx);

   void exit(SyntaxParser.CiContext ctx);

   void enter(SyntaxParser.FdContext ctx);

   void exit(SyntaxParser.FdContext ctx);

   void enter(SyntaxParser.ErContext ctx);

   void exit(SyntaxParser.ErContext ctx);

   void enter(SyntaxParser.CjContext ctx);

   void exit(SyntaxParser.CjContext ctx);

   void enter(SyntaxParser.BeContext ctx);

   void exit(SyntaxParser.BeContext ctx);

   void enter(SyntaxParser.ChContext ctx);

   void exit(SyntaxParser.ChContext ctx);

   void enter(SyntaxParser.AaContext ctx);

   void exit(SyntaxParser.AaContext ctx);

   void enter(SyntaxParser.ArContext ctx);

   void exit(SyntaxParser.ArContext ctx);

   void enter(SyntaxParser.DbContext ctx);

   void exit(SyntaxParser.DbContext ctx);

   void enter(SyntaxParser.TContext ctx);

   void exit(SyntaxParser.TContext ctx);

   void enter(SyntaxParser.DaContext ctx);

   void exit(SyntaxParser.DaContext ctx);

   void enter(SyntaxParser.EdContext ctx);

   void exit(SyntaxParser.EdContext ctx);

   void enter(SyntaxParser.AuContext ctx);

   void exit(SyntaxParser.AuContext ctx);

   void enter(SyntaxParser.BjContext ctx);

   void exit(SyntaxParser.BjContext ctx);

   void enter(SyntaxParser.AeContext ctx);

   void exit(SyntaxParser.AeContext ctx);

   void enter(SyntaxParser.EpContext ctx);

   void exit(SyntaxParser.EpContext ctx);

   void enter(SyntaxParser.CqContext ctx);

   void exit(SyntaxParser.CqContext ctx);

   void enter(SyntaxParser.EqContext ctx);

   void exit(SyntaxParser.EqContext ctx);

   void enter(SyntaxParser.AdContext ctx);

   void exit(SyntaxParser.AdContext ctx);

   void enter(SyntaxParser.GContext ctx);

   void exit(SyntaxParser.GContext ctx);

   /**
    * Adding a new overload anywhere in this interface stops every implementing class from
    * compiling until it supplies that method, because none of the methods has a default body.
    */
   void enter(SyntaxParser.CeContext ctx);

   void exit(SyntaxParser.CeContext ctx);
}
