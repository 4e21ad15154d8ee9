/*
 * Gives a do-nothing body to every callback that Settings requires, so a listener can extend this
 * class and override only the few enter, exit or visit hooks it cares about. The class is
 * concrete, so it must supply a body for each abstract method that Settings declares or inherits.
 * No method here reads its argument, touches a field or returns a value, and the class holds no
 * state, so one instance can be reused across any number of tree walks. The last four methods are
 * the generic hooks that ANTLR's ParseTreeWalker calls around and between the type-specific ones.
 */
package com.alvero.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * 用于更简便实现侦听器的空实现类
 */
public class NoOpListener implements Settings {
    /**
     * The body is empty and never reads ctx, so the call returns at once with no effect, even if
     * ctx is null. A subclass that overrides this hook need not call super, because the inherited
     * body contributes nothing.
     */
    @Override
    public void enterFq(ConfigModule.Fq ctx) {

    }

    /**
     * Each enter hook here is followed by its matching exit hook. A subclass may override just one
     * side of a pair, and the other side keeps this empty body with no change in behaviour.
     */
    @Override
    public void exitFq(ConfigModule.Fq ctx) {

    }

    @Override
    public void enterI(ConfigModule.I ctx) {

    }

    @Override
    public void exitI(ConfigModule.I ctx) {

    }

    @Override
    public void enterEu(ConfigModule.Eu ctx) {

    }

    @Override
    public void exitEu(ConfigModule.Eu ctx) {

    }

    @Override
    public void enterEt(ConfigModule.Et ctx) {

    }

    @Override
    public void exitEt(ConfigModule.Et ctx) {

    }

    /**
     * Under a tree walker, an enter hook runs before any of the node's children are visited and
     * the matching exit hook runs after all of them. Work that needs the children's results
     * therefore belongs in the exit override, not here.
     */
    @Override
    public void enterBo(ConfigModule.Bo ctx) {

    }

    @Override
    public void exitBo(ConfigModule.Bo ctx) {

    }

    @Override
    public void enterBd(ConfigModule.Bd ctx) {

    }

    @Override
    public void exitBd(ConfigModule.Bd ctx) {

    }

    @Override
    public void enterK(ConfigModule.K ctx) {

    }

    @Override
    public void exitK(ConfigModule.K ctx) {

    }

    @Override
    public void enterM(ConfigModule.M ctx) {

    }

    @Override
    public void exitM(ConfigModule.M ctx) {

    }

    @Override
    public void enterAi(ConfigModule.Ai ctx) {

    }

    @Override
    public void exitAi(ConfigModule.Ai ctx) {

    }

    /**
     * The parameter type must stay exactly ConfigModule.Cn. A subclass that declares a wider or
     * different parameter type creates an overload instead of an override, and the walker would
     * keep calling this empty version.
     */
    @Override
    public void enterCn(ConfigModule.Cn ctx) {

    }

    @Override
    public void exitCn(ConfigModule.Cn ctx) {

    }

    @Override
    public void enterCr(ConfigModule.Cr ctx) {

    }

    @Override
    public void exitCr(ConfigModule.Cr ctx) {

    }

    @Override
    public void enterDz(ConfigModule.Dz ctx) {

    }

    @Override
    public void exitDz(ConfigModule.Dz ctx) {

    }

    @Override
    public void enterFn(ConfigModule.Fn ctx) {

    }

    @Override
    public void exitFn(ConfigModule.Fn ctx) {

    }

    @Override
    public void enterFp(ConfigModule.Fp ctx) {

    }

    @Override
    public void exitFp(ConfigModule.Fp ctx) {

    }

    @Override
    public void enterFx(ConfigModule.Fx ctx) {

    }

    @Override
    public void exitFx(ConfigModule.Fx ctx) {

    }

    @Override
    public void enterFy(ConfigModule.Fy ctx) {

    }

    @Override
    public void exitFy(ConfigModule.Fy ctx) {

    }

    @Override
    public void enterDr(ConfigModule.Dr ctx) {

    }

    @Override
    public void exitDr(ConfigModule.Dr ctx) {

    }

    @Override
    public void enterDw(ConfigModule.Dw ctx) {

    }

    @Override
    public void exitDw(ConfigModule.Dw ctx) {

    }

    @Override
    public void enterE(ConfigModule.E ctx) {

    }

    @Override
    public void exitE(ConfigModule.E ctx) {

    }

    @Override
    public void enterBl(ConfigModule.Bl ctx) {

    }

    @Override
    public void exitBl(ConfigModule.Bl ctx) {

    }

    @Override
    public void enterBm(ConfigModule.Bm ctx) {

    }

    @Override
    public void exitBm(ConfigModule.Bm ctx) {

    }

    @Override
    public void enterCv(ConfigModule.Cv ctx) {

    }

    @Override
    public void exitCv(ConfigModule.Cv ctx) {

    }

    @Override
    public void enterCw(ConfigModule.Cw ctx) {

    }

    @Override
    public void exitCw(ConfigModule.Cw ctx) {

    }

    @Override
    public void enterEl(ConfigModule.El ctx) {

    }

    @Override
    public void exitEl(ConfigModule.El ctx) {

    }

    @Override
    public void enterFu(ConfigModule.Fu ctx) {

    }

    @Override
    public void exitFu(ConfigModule.Fu ctx) {

    }

    @Override
    public void enterDj(ConfigModule.Dj ctx) {

    }

    @Override
    public void exitDj(ConfigModule.Dj ctx) {

    }

    @Override
    public void enterDl(ConfigModule.Dl ctx) {

    }

    @Override
    public void exitDl(ConfigModule.Dl ctx) {

    }

    @Override
    public void enterDk(ConfigModule.Dk ctx) {

    }

    @Override
    public void exitDk(ConfigModule.Dk ctx) {

    }

    /**
     * Like its neighbours, this hook does nothing, so a walk over a tree with this listener alone
     * leaves the tree and all other objects unchanged.
     */
    @Override
    public void enterAj(ConfigModule.Aj ctx) {

    }

    @Override
    public void exitAj(ConfigModule.Aj ctx) {

    }

    @Override
    public void enterAl(ConfigModule.Al ctx) {

    }

    @Override
    public void exitAl(ConfigModule.Al ctx) {

    }

    @Override
    public void enterAm(ConfigModule.Am ctx) {

    }

    @Override
    public void exitAm(ConfigModule.Am ctx) {

    }

    @Override
    public void enterDt(ConfigModule.Dt ctx) {

    }

    @Override
    public void exitDt(ConfigModule.Dt ctx) {

    }

    @Override
    public void enterDs(ConfigModule.Ds ctx) {

    }

    @Override
    public void exitDs(ConfigModule.Ds ctx) {

    }

    @Override
    public void enterAn(ConfigModule.An ctx) {

    }

    @Override
    public void exitAn(ConfigModule.An ctx) {

    }

    @Override
    public void enterAo(ConfigModule.Ao ctx) {

    }

    @Override
    public void exitAo(ConfigModule.Ao ctx) {

    }

    @Override
    public void enterAq(ConfigModule.Aq ctx) {

    }

    @Override
    public void exitAq(ConfigModule.Aq ctx) {

    }

    @Override
    public void enterFw(ConfigModule.Fw ctx) {

    }

    @Override
    public void exitFw(ConfigModule.Fw ctx) {

    }

    @Override
    public void enterD_2(ConfigModule.D_2 ctx) {

    }

    @Override
    public void exitD_2(ConfigModule.D_2 ctx) {

    }

    /**
     * Returning void with an empty body means a subclass cannot learn anything from super.enterC.
     * Any value it needs from ctx must be read in its own override.
     */
    @Override
    public void enterC(ConfigModule.C ctx) {

    }

    @Override
    public void exitC(ConfigModule.C ctx) {

    }

    @Override
    public void enterAx(ConfigModule.Ax ctx) {

    }

    @Override
    public void exitAx(ConfigModule.Ax ctx) {

    }

    @Override
    public void enterH(ConfigModule.H ctx) {

    }

    @Override
    public void exitH(ConfigModule.H ctx) {

    }

    @Override
    public void enterR(ConfigModule.R ctx) {

    }

    @Override
    public void exitR(ConfigModule.R ctx) {

    }

    @Override
    public void enterS(ConfigModule.S ctx) {

    }

    @Override
    public void exitS(ConfigModule.S ctx) {

    }

    @Override
    public void enterAh(ConfigModule.Ah ctx) {

    }

    @Override
    public void exitAh(ConfigModule.Ah ctx) {

    }

    @Override
    public void enterAs(ConfigModule.As ctx) {

    }

    @Override
    public void exitAs(ConfigModule.As ctx) {

    }

    @Override
    public void enterAy(ConfigModule.Ay ctx) {

    }

    @Override
    public void exitAy(ConfigModule.Ay ctx) {

    }

    @Override
    public void enterAz(ConfigModule.Az ctx) {

    }

    @Override
    public void exitAz(ConfigModule.Az ctx) {

    }

    @Override
    public void enterBa(ConfigModule.Ba ctx) {

    }

    @Override
    public void exitBa(ConfigModule.Ba ctx) {

    }

    @Override
    public void enterBb(ConfigModule.Bb ctx) {

    }

    @Override
    public void exitBb(ConfigModule.Bb ctx) {

    }

    @Override
    public void enterBc(ConfigModule.Bc ctx) {

    }

    @Override
    public void exitBc(ConfigModule.Bc ctx) {

    }

    @Override
    public void enterBk(ConfigModule.Bk ctx) {

    }

    @Override
    public void exitBk(ConfigModule.Bk ctx) {

    }

    @Override
    public void enterCb(ConfigModule.Cb ctx) {

    }

    @Override
    public void exitCb(ConfigModule.Cb ctx) {

    }

    @Override
    public void enterCz(ConfigModule.Cz ctx) {

    }

    @Override
    public void exitCz(ConfigModule.Cz ctx) {

    }

    /**
     * The trailing underscore in enterDo_ must match the Settings declaration character for
     * character. The bare name without it would not override anything.
     */
    @Override
    public void enterDo_(ConfigModule.Do_ ctx) {

    }

    @Override
    public void exitDo_(ConfigModule.Do_ ctx) {

    }

    @Override
    public void enterDy(ConfigModule.Dy ctx) {

    }

    @Override
    public void exitDy(ConfigModule.Dy ctx) {

    }

    @Override
    public void enterEm(ConfigModule.Em ctx) {

    }

    @Override
    public void exitEm(ConfigModule.Em ctx) {

    }

    @Override
    public void enterEs(ConfigModule.Es ctx) {

    }

    @Override
    public void exitEs(ConfigModule.Es ctx) {

    }

    @Override
    public void enterEv(ConfigModule.Ev ctx) {

    }

    @Override
    public void exitEv(ConfigModule.Ev ctx) {

    }

    @Override
    public void enterFl(ConfigModule.Fl ctx) {

    }

    @Override
    public void exitFl(ConfigModule.Fl ctx) {

    }

    @Override
    public void enterFm(ConfigModule.Fm ctx) {

    }

    @Override
    public void exitFm(ConfigModule.Fm ctx) {

    }

    @Override
    public void enterBp(ConfigModule.Bp ctx) {

    }

    @Override
    public void exitBp(ConfigModule.Bp ctx) {

    }

    @Override
    public void enterBq(ConfigModule.Bq ctx) {

    }

    @Override
    public void exitBq(ConfigModule.Bq ctx) {

    }

    @Override
    public void enterBr(ConfigModule.Br ctx) {

    }

    @Override
    public void exitBr(ConfigModule.Br ctx) {

    }

    @Override
    public void enterBs(ConfigModule.Bs ctx) {

    }

    @Override
    public void exitBs(ConfigModule.Bs ctx) {

    }

    @Override
    public void enterBu(ConfigModule.Bu ctx) {

    }

    @Override
    public void exitBu(ConfigModule.Bu ctx) {

    }

    /**
     * The order of these pairs follows no alphabetical or other pattern, and the order of
     * declaration has no effect on when the walker calls them. Only the shape of the tree decides
     * the call order.
     */
    @Override
    public void enterAp(ConfigModule.Ap ctx) {

    }

    @Override
    public void exitAp(ConfigModule.Ap ctx) {

    }

    @Override
    public void enterBt(ConfigModule.Bt ctx) {

    }

    @Override
    public void exitBt(ConfigModule.Bt ctx) {

    }

    @Override
    public void enterEc(ConfigModule.Ec ctx) {

    }

    @Override
    public void exitEc(ConfigModule.Ec ctx) {

    }

    @Override
    public void enterDd(ConfigModule.Dd ctx) {

    }

    @Override
    public void exitDd(ConfigModule.Dd ctx) {

    }

    @Override
    public void enterDc(ConfigModule.Dc ctx) {

    }

    @Override
    public void exitDc(ConfigModule.Dc ctx) {

    }

    @Override
    public void enterBi(ConfigModule.Bi ctx) {

    }

    @Override
    public void exitBi(ConfigModule.Bi ctx) {

    }

    @Override
    public void enterAt(ConfigModule.At ctx) {

    }

    @Override
    public void exitAt(ConfigModule.At ctx) {

    }

    @Override
    public void enterBw(ConfigModule.Bw ctx) {

    }

    @Override
    public void exitBw(ConfigModule.Bw ctx) {

    }

    @Override
    public void enterBx(ConfigModule.Bx ctx) {

    }

    @Override
    public void exitBx(ConfigModule.Bx ctx) {

    }

    /**
     * A subclass that keeps state, for example a stack pushed in an enter hook and popped in the
     * matching exit hook, must override both sides. Leaving one side as this empty body would let
     * the stack grow or shrink unevenly.
     */
    @Override
    public void enterBy(ConfigModule.By ctx) {

    }

    @Override
    public void exitBy(ConfigModule.By ctx) {

    }

    @Override
    public void enterEi(ConfigModule.Ei ctx) {

    }

    @Override
    public void exitEi(ConfigModule.Ei ctx) {

    }

    @Override
    public void enterCo(ConfigModule.Co ctx) {

    }

    @Override
    public void exitCo(ConfigModule.Co ctx) {

    }

    @Override
    public void enterEo(ConfigModule.Eo ctx) {

    }

    @Override
    public void exitEo(ConfigModule.Eo ctx) {

    }

    @Override
    public void enterFo(ConfigModule.Fo ctx) {

    }

    @Override
    public void exitFo(ConfigModule.Fo ctx) {

    }

    @Override
    public void enterCm(ConfigModule.Cm ctx) {

    }

    @Override
    public void exitCm(ConfigModule.Cm ctx) {

    }

    @Override
    public void enterFv(ConfigModule.Fv ctx) {

    }

    @Override
    public void exitFv(ConfigModule.Fv ctx) {

    }

    @Override
    public void enterBv(ConfigModule.Bv ctx) {

    }

    @Override
    public void exitBv(ConfigModule.Bv ctx) {

    }

    @Override
    public void enterBg(ConfigModule.Bg ctx) {

    }

    @Override
    public void exitBg(ConfigModule.Bg ctx) {

    }

    @Override
    public void enterFj(ConfigModule.Fj ctx) {

    }

    @Override
    public void exitFj(ConfigModule.Fj ctx) {

    }

    /**
     * Because the base bodies hold no logic, changing a method here changes the behaviour of every
     * subclass that does not override it. Keep these bodies empty unless that wider effect is
     * wanted.
     */
    @Override
    public void enterY(ConfigModule.Y ctx) {

    }

    @Override
    public void exitY(ConfigModule.Y ctx) {

    }

    @Override
    public void enterX(ConfigModule.X ctx) {

    }

    @Override
    public void exitX(ConfigModule.X ctx) {

    }

    @Override
    public void enterZ(ConfigModule.Z ctx) {

    }

    @Override
    public void exitZ(ConfigModule.Z ctx) {

    }

    @Override
    public void enterW(ConfigModule.W ctx) {

    }

    @Override
    public void exitW(ConfigModule.W ctx) {

    }

    @Override
    public void enterFb(ConfigModule.Fb ctx) {

    }

    @Override
    public void exitFb(ConfigModule.Fb ctx) {

    }

    @Override
    public void enterCt(ConfigModule.Ct ctx) {

    }

    @Override
    public void exitCt(ConfigModule.Ct ctx) {

    }

    @Override
    public void enterCs(ConfigModule.Cs ctx) {

    }

    @Override
    public void exitCs(ConfigModule.Cs ctx) {

    }

    @Override
    public void enterBf(ConfigModule.Bf ctx) {

    }

    @Override
    public void exitBf(ConfigModule.Bf ctx) {

    }

    @Override
    public void enterBh(ConfigModule.Bh ctx) {

    }

    @Override
    public void exitBh(ConfigModule.Bh ctx) {

    }

    @Override
    public void enterCc(ConfigModule.Cc ctx) {

    }

    @Override
    public void exitCc(ConfigModule.Cc ctx) {

    }

    @Override
    public void enterEn(ConfigModule.En ctx) {

    }

    @Override
    public void exitEn(ConfigModule.En ctx) {

    }

    @Override
    public void enterAf(ConfigModule.Af ctx) {

    }

    @Override
    public void exitAf(ConfigModule.Af ctx) {

    }

    /**
     * The single-letter type J is used as Settings names it. An override must refer to it through
     * ConfigModule, as the parameter here does.
     */
    @Override
    public void enterJ(ConfigModule.J ctx) {

    }

    @Override
    public void exitJ(ConfigModule.J ctx) {

    }

    @Override
    public void enterDq(ConfigModule.Dq ctx) {

    }

    @Override
    public void exitDq(ConfigModule.Dq ctx) {

    }

    @Override
    public void enterL(ConfigModule.L ctx) {

    }

    @Override
    public void exitL(ConfigModule.L ctx) {

    }

    @Override
    public void enterFr(ConfigModule.Fr ctx) {

    }

    @Override
    public void exitFr(ConfigModule.Fr ctx) {

    }

    @Override
    public void enterCl(ConfigModule.Cl ctx) {

    }

    @Override
    public void exitCl(ConfigModule.Cl ctx) {

    }

    @Override
    public void enterO(ConfigModule.O ctx) {

    }

    @Override
    public void exitO(ConfigModule.O ctx) {

    }

    @Override
    public void enterAb(ConfigModule.Ab ctx) {

    }

    @Override
    public void exitAb(ConfigModule.Ab ctx) {

    }

    @Override
    public void enterEx(ConfigModule.Ex ctx) {

    }

    @Override
    public void exitEx(ConfigModule.Ex ctx) {

    }

    @Override
    public void enterDn(ConfigModule.Dn ctx) {

    }

    @Override
    public void exitDn(ConfigModule.Dn ctx) {

    }

    @Override
    public void enterAg(ConfigModule.Ag ctx) {

    }

    @Override
    public void exitAg(ConfigModule.Ag ctx) {

    }

    @Override
    public void enterEw(ConfigModule.Ew ctx) {

    }

    @Override
    public void exitEw(ConfigModule.Ew ctx) {

    }

    /**
     * This hook also ignores its argument. A subclass that needs the node's text or position has
     * to read them from ctx in its own override.
     */
    @Override
    public void enterGd(ConfigModule.Gd ctx) {

    }

    @Override
    public void exitGd(ConfigModule.Gd ctx) {

    }

    @Override
    public void enterAc(ConfigModule.Ac ctx) {

    }

    @Override
    public void exitAc(ConfigModule.Ac ctx) {

    }

    @Override
    public void enterFt(ConfigModule.Ft ctx) {

    }

    @Override
    public void exitFt(ConfigModule.Ft ctx) {

    }

    @Override
    public void enterEg(ConfigModule.Eg ctx) {

    }

    @Override
    public void exitEg(ConfigModule.Eg ctx) {

    }

    @Override
    public void enterEe(ConfigModule.Ee ctx) {

    }

    @Override
    public void exitEe(ConfigModule.Ee ctx) {

    }

    @Override
    public void enterEf(ConfigModule.Ef ctx) {

    }

    @Override
    public void exitEf(ConfigModule.Ef ctx) {

    }

    @Override
    public void enterEh(ConfigModule.Eh ctx) {

    }

    @Override
    public void exitEh(ConfigModule.Eh ctx) {

    }

    @Override
    public void enterDp(ConfigModule.Dp ctx) {

    }

    @Override
    public void exitDp(ConfigModule.Dp ctx) {

    }

    @Override
    public void enterDu(ConfigModule.Du ctx) {

    }

    @Override
    public void exitDu(ConfigModule.Du ctx) {

    }

    @Override
    public void enterFs(ConfigModule.Fs ctx) {

    }

    @Override
    public void exitFs(ConfigModule.Fs ctx) {

    }

    @Override
    public void enterDv(ConfigModule.Dv ctx) {

    }

    @Override
    public void exitDv(ConfigModule.Dv ctx) {

    }

    @Override
    public void enterDh(ConfigModule.Dh ctx) {

    }

    @Override
    public void exitDh(ConfigModule.Dh ctx) {

    }

    @Override
    public void enterCg(ConfigModule.Cg ctx) {

    }

    @Override
    public void exitCg(ConfigModule.Cg ctx) {

    }

    /**
     * An exception thrown from a subclass override would stop the walker's traversal midway. This
     * empty base body throws nothing, so inherited calls never interrupt a walk.
     */
    @Override
    public void enterGf(ConfigModule.Gf ctx) {

    }

    @Override
    public void exitGf(ConfigModule.Gf ctx) {

    }

    @Override
    public void enterDi(ConfigModule.Di ctx) {

    }

    @Override
    public void exitDi(ConfigModule.Di ctx) {

    }

    @Override
    public void enterCp(ConfigModule.Cp ctx) {

    }

    @Override
    public void exitCp(ConfigModule.Cp ctx) {

    }

    @Override
    public void enterDg(ConfigModule.Dg ctx) {

    }

    @Override
    public void exitDg(ConfigModule.Dg ctx) {

    }

    @Override
    public void enterDf(ConfigModule.Df ctx) {

    }

    @Override
    public void exitDf(ConfigModule.Df ctx) {

    }

    @Override
    public void enterDe(ConfigModule.De ctx) {

    }

    @Override
    public void exitDe(ConfigModule.De ctx) {

    }

    @Override
    public void enterEj(ConfigModule.Ej ctx) {

    }

    @Override
    public void exitEj(ConfigModule.Ej ctx) {

    }

    @Override
    public void enterEk(ConfigModule.Ek ctx) {

    }

    @Override
    public void exitEk(ConfigModule.Ek ctx) {

    }

    @Override
    public void enterFi(ConfigModule.Fi ctx) {

    }

    @Override
    public void exitFi(ConfigModule.Fi ctx) {

    }

    @Override
    public void enterFf(ConfigModule.Ff ctx) {

    }

    @Override
    public void exitFf(ConfigModule.Ff ctx) {

    }

    @Override
    public void enterFh(ConfigModule.Fh ctx) {

    }

    @Override
    public void exitFh(ConfigModule.Fh ctx) {

    }

    @Override
    public void enterFg(ConfigModule.Fg ctx) {

    }

    @Override
    public void exitFg(ConfigModule.Fg ctx) {

    }

    /**
     * Subclasses often override only a handful of these hooks. Every hook they skip still receives
     * its call during a walk and simply falls through here.
     */
    @Override
    public void enterQ(ConfigModule.Q ctx) {

    }

    @Override
    public void exitQ(ConfigModule.Q ctx) {

    }

    @Override
    public void enterCy(ConfigModule.Cy ctx) {

    }

    @Override
    public void exitCy(ConfigModule.Cy ctx) {

    }

    @Override
    public void enterFe(ConfigModule.Fe ctx) {

    }

    @Override
    public void exitFe(ConfigModule.Fe ctx) {

    }

    @Override
    public void enterEb(ConfigModule.Eb ctx) {

    }

    @Override
    public void exitEb(ConfigModule.Eb ctx) {

    }

    @Override
    public void enterN(ConfigModule.N ctx) {

    }

    @Override
    public void exitN(ConfigModule.N ctx) {

    }

    @Override
    public void enterBn(ConfigModule.Bn ctx) {

    }

    @Override
    public void exitBn(ConfigModule.Bn ctx) {

    }

    @Override
    public void enterCk(ConfigModule.Ck ctx) {

    }

    @Override
    public void exitCk(ConfigModule.Ck ctx) {

    }

    @Override
    public void enterEz(ConfigModule.Ez ctx) {

    }

    @Override
    public void exitEz(ConfigModule.Ez ctx) {

    }

    @Override
    public void enterEy(ConfigModule.Ey ctx) {

    }

    @Override
    public void exitEy(ConfigModule.Ey ctx) {

    }

    @Override
    public void enterF(ConfigModule.F ctx) {

    }

    @Override
    public void exitF(ConfigModule.F ctx) {

    }

    @Override
    public void enterFa(ConfigModule.Fa ctx) {

    }

    @Override
    public void exitFa(ConfigModule.Fa ctx) {

    }

    /**
     * Nothing in this class depends on the order in which the enter and exit hooks are invoked.
     * Any ordering rule comes only from the walker and from state that a subclass adds.
     */
    @Override
    public void enterGe(ConfigModule.Ge ctx) {

    }

    @Override
    public void exitGe(ConfigModule.Ge ctx) {

    }

    @Override
    public void enterCx(ConfigModule.Cx ctx) {

    }

    @Override
    public void exitCx(ConfigModule.Cx ctx) {

    }

    @Override
    public void enterFc(ConfigModule.Fc ctx) {

    }

    @Override
    public void exitFc(ConfigModule.Fc ctx) {

    }

    @Override
    public void enterCu(ConfigModule.Cu ctx) {

    }

    @Override
    public void exitCu(ConfigModule.Cu ctx) {

    }

    @Override
    public void enterV(ConfigModule.V ctx) {

    }

    @Override
    public void exitV(ConfigModule.V ctx) {

    }

    @Override
    public void enterU(ConfigModule.U ctx) {

    }

    @Override
    public void exitU(ConfigModule.U ctx) {

    }

    @Override
    public void enterFk(ConfigModule.Fk ctx) {

    }

    @Override
    public void exitFk(ConfigModule.Fk ctx) {

    }

    @Override
    public void enterCa(ConfigModule.Ca ctx) {

    }

    @Override
    public void exitCa(ConfigModule.Ca ctx) {

    }

    @Override
    public void enterDx(ConfigModule.Dx ctx) {

    }

    @Override
    public void exitDx(ConfigModule.Dx ctx) {

    }

    /**
     * As with enterD_2, the _2 suffix must be kept exactly as declared in Settings for the
     * override to compile.
     */
    @Override
    public void enterA_2(ConfigModule.A_2 ctx) {

    }

    @Override
    public void exitA_2(ConfigModule.A_2 ctx) {

    }

    @Override
    public void enterB(ConfigModule.B ctx) {

    }

    @Override
    public void exitB(ConfigModule.B ctx) {

    }

    @Override
    public void enterDm(ConfigModule.Dm ctx) {

    }

    @Override
    public void exitDm(ConfigModule.Dm ctx) {

    }

    @Override
    public void enterEa(ConfigModule.Ea ctx) {

    }

    @Override
    public void exitEa(ConfigModule.Ea ctx) {

    }

    /**
     * A subclass can still call super.exitGa from its own override without side effects. The call
     * is harmless but also pointless while this body stays empty.
     */
    @Override
    public void enterGa(ConfigModule.Ga ctx) {

    }

    @Override
    public void exitGa(ConfigModule.Ga ctx) {

    }

    @Override
    public void enterFz(ConfigModule.Fz ctx) {

    }

    @Override
    public void exitFz(ConfigModule.Fz ctx) {

    }

    @Override
    public void enterGc(ConfigModule.Gc ctx) {

    }

    @Override
    public void exitGc(ConfigModule.Gc ctx) {

    }

    @Override
    public void enterGb(ConfigModule.Gb ctx) {

    }

    @Override
    public void exitGb(ConfigModule.Gb ctx) {

    }

    @Override
    public void enterAk(ConfigModule.Ak ctx) {

    }

    @Override
    public void exitAk(ConfigModule.Ak ctx) {

    }

    @Override
    public void enterAw(ConfigModule.Aw ctx) {

    }

    @Override
    public void exitAw(ConfigModule.Aw ctx) {

    }

    @Override
    public void enterAv(ConfigModule.Av ctx) {

    }

    @Override
    public void exitAv(ConfigModule.Av ctx) {

    }

    @Override
    public void enterCd(ConfigModule.Cd ctx) {

    }

    @Override
    public void exitCd(ConfigModule.Cd ctx) {

    }

    @Override
    public void enterCf(ConfigModule.Cf ctx) {

    }

    @Override
    public void exitCf(ConfigModule.Cf ctx) {

    }

    @Override
    public void enterCi(ConfigModule.Ci ctx) {

    }

    @Override
    public void exitCi(ConfigModule.Ci ctx) {

    }

    @Override
    public void enterFd(ConfigModule.Fd ctx) {

    }

    @Override
    public void exitFd(ConfigModule.Fd ctx) {

    }

    @Override
    public void enterEr(ConfigModule.Er ctx) {

    }

    @Override
    public void exitEr(ConfigModule.Er ctx) {

    }

    @Override
    public void enterCj(ConfigModule.Cj ctx) {

    }

    @Override
    public void exitCj(ConfigModule.Cj ctx) {

    }

    @Override
    public void enterBe(ConfigModule.Be ctx) {

    }

    @Override
    public void exitBe(ConfigModule.Be ctx) {

    }

    @Override
    public void enterCh(ConfigModule.Ch ctx) {

    }

    @Override
    public void exitCh(ConfigModule.Ch ctx) {

    }

    /**
     * A listener that only needs a count of visited nodes can override enterEveryRule once. It
     * does not need to touch the type-specific hooks such as this one, which remain empty.
     */
    @Override
    public void enterAa(ConfigModule.Aa ctx) {

    }

    @Override
    public void exitAa(ConfigModule.Aa ctx) {

    }

    @Override
    public void enterAr(ConfigModule.Ar ctx) {

    }

    @Override
    public void exitAr(ConfigModule.Ar ctx) {

    }

    @Override
    public void enterDb(ConfigModule.Db ctx) {

    }

    @Override
    public void exitDb(ConfigModule.Db ctx) {

    }

    @Override
    public void enterT(ConfigModule.T ctx) {

    }

    @Override
    public void exitT(ConfigModule.T ctx) {

    }

    @Override
    public void enterDa(ConfigModule.Da ctx) {

    }

    @Override
    public void exitDa(ConfigModule.Da ctx) {

    }

    @Override
    public void enterEd(ConfigModule.Ed ctx) {

    }

    @Override
    public void exitEd(ConfigModule.Ed ctx) {

    }

    @Override
    public void enterAu(ConfigModule.Au ctx) {

    }

    @Override
    public void exitAu(ConfigModule.Au ctx) {

    }

    @Override
    public void enterBj(ConfigModule.Bj ctx) {

    }

    @Override
    public void exitBj(ConfigModule.Bj ctx) {

    }

    @Override
    public void enterAe(ConfigModule.Ae ctx) {

    }

    @Override
    public void exitAe(ConfigModule.Ae ctx) {

    }

    @Override
    public void enterEp(ConfigModule.Ep ctx) {

    }

    @Override
    public void exitEp(ConfigModule.Ep ctx) {

    }

    @Override
    public void enterCq(ConfigModule.Cq ctx) {

    }

    @Override
    public void exitCq(ConfigModule.Cq ctx) {

    }

    @Override
    public void enterEq(ConfigModule.Eq ctx) {

    }

    @Override
    public void exitEq(ConfigModule.Eq ctx) {

    }

    @Override
    public void enterAd(ConfigModule.Ad ctx) {

    }

    @Override
    public void exitAd(ConfigModule.Ad ctx) {

    }

    /**
     * This is the last type-specific enter and exit pair. The methods after it take the generic
     * ANTLR types rather than a ConfigModule type.
     */
    @Override
    public void enterG(ConfigModule.G ctx) {

    }

    @Override
    public void exitG(ConfigModule.G ctx) {

    }

    /**
     * The same empty-body pattern ends here, so adding a new hook to Settings also needs a
     * matching empty method in this class. Without it, this concrete class no longer compiles.
     */
    @Override
    public void enterCe(ConfigModule.Ce ctx) {

    }

    @Override
    public void exitCe(ConfigModule.Ce ctx) {

    }

    /**
     * ParseTreeWalker calls this for a rule node before the node's own type-specific enter hook.
     * An override here therefore sees every rule node in the tree, whatever its type. For a root R
     * with one child rule node C holding one token leaf, the calls run as follows:
     * enterEveryRule(R), R's enter hook, enterEveryRule(C), C's enter hook, visitTerminal(leaf),
     * C's exit hook, exitEveryRule(C), R's exit hook, exitEveryRule(R). With this class all nine
     * calls do nothing.
     */
    @Override
    public void enterEveryRule(ParserRuleContext ctx) {

    }

    /**
     * The walker calls this after the node's type-specific exit hook, so it is the last callback a
     * rule node receives. An override here can rely on every descendant of ctx having been fully
     * visited.
     */
    @Override
    public void exitEveryRule(ParserRuleContext ctx) {

    }

    /**
     * The walker calls this once for each token leaf that is not an error node. Leaf tokens never
     * trigger the enterEveryRule or exitEveryRule hooks, so a subclass that wants token text has
     * to override this method.
     */
    @Override
    public void visitTerminal(TerminalNode node) {

    }

    /**
     * ErrorNode is a kind of TerminalNode, but ParseTreeWalker checks for ErrorNode first, so
     * error leaves come here and never reach visitTerminal. With this empty body, such nodes pass
     * through a walk silently unless a subclass overrides this method to record or reject them.
     */
    @Override
    public void visitErrorNode(ErrorNode node) {

    }
}
