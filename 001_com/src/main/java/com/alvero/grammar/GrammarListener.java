/*
 * Declares one enter and one exit callback for each of 186 SqlParser rule context types (372
 * methods). All of them share the names enterNode and exitNode and differ only in parameter type.
 * The interface extends ANTLR's ParseTreeListener, so an implementer must also provide
 * visitTerminal, visitErrorNode, enterEveryRule and exitEveryRule. Under ANTLR's ParseTreeWalker,
 * a node's entry step runs before its children are walked and its exit step runs after them. Work
 * begun in an enterNode overload can therefore be finished in the matching exitNode.
 */
package com.alvero.grammar;

import org.antlr.v4.runtime.tree.ParseTreeListener;

// Parse rule contexts are numbered in the order the listener declares them.
public interface GrammarListener extends ParseTreeListener {
	/**
	 * Java picks among these overloads at compile time from the argument's static type. A caller
	 * holding only a ParserRuleContext or ParseTree matches none of them until it casts to the
	 * specific context class. An instance of a context subclass binds to the most specific
	 * overload that accepts it.
	 */
	void enterNode(SqlParser.Rule001Context ctx);

	/**
	 * Each exitNode mirrors the enterNode for the same context type. In a walker-driven traversal
	 * the two calls for one node bracket the callbacks of all its descendants. A stack pushed on
	 * enter and popped on exit therefore stays balanced across the whole tree.
	 */
	void exitNode(SqlParser.Rule001Context ctx);

	/**
	 * None of these methods has a default body. Every implementing class must define all 372
	 * overloads, and adding a rule pair here stops each existing implementer from compiling until
	 * it supplies the new pair.
	 */
	void enterNode(SqlParser.Rule002Context ctx);

	void exitNode(SqlParser.Rule002Context ctx);

	/**
	 * ParseTreeWalker hands the same context object to the entry and exit steps of a node. An
	 * implementer can key per-node data on the ctx instance between the two calls.
	 */
	void enterNode(SqlParser.Rule003Context ctx);

	void exitNode(SqlParser.Rule003Context ctx);

	/**
	 * ParseTreeWalker does not catch exceptions from listener callbacks. An exception thrown from
	 * any of these overloads ends the walk and propagates to whoever called walk, and exitNode
	 * calls for the enclosing nodes are never made.
	 */
	void enterNode(SqlParser.Rule004Context ctx);

	void exitNode(SqlParser.Rule004Context ctx);

	void enterNode(SqlParser.Rule005Context ctx);

	void exitNode(SqlParser.Rule005Context ctx);

	void enterNode(SqlParser.Rule006Context ctx);

	void exitNode(SqlParser.Rule006Context ctx);

	void enterNode(SqlParser.Rule007Context ctx);

	void exitNode(SqlParser.Rule007Context ctx);

	void enterNode(SqlParser.Rule008Context ctx);

	void exitNode(SqlParser.Rule008Context ctx);

	void enterNode(SqlParser.Rule009Context ctx);

	void exitNode(SqlParser.Rule009Context ctx);

	void enterNode(SqlParser.Rule010Context ctx);

	void exitNode(SqlParser.Rule010Context ctx);

	void enterNode(SqlParser.Rule011Context ctx);

	void exitNode(SqlParser.Rule011Context ctx);

	void enterNode(SqlParser.Rule012Context ctx);

	void exitNode(SqlParser.Rule012Context ctx);

	void enterNode(SqlParser.Rule013Context ctx);

	void exitNode(SqlParser.Rule013Context ctx);

	void enterNode(SqlParser.Rule014Context ctx);

	void exitNode(SqlParser.Rule014Context ctx);

	void enterNode(SqlParser.Rule015Context ctx);

	void exitNode(SqlParser.Rule015Context ctx);

	void enterNode(SqlParser.Rule016Context ctx);

	void exitNode(SqlParser.Rule016Context ctx);

	void enterNode(SqlParser.Rule017Context ctx);

	void exitNode(SqlParser.Rule017Context ctx);

	void enterNode(SqlParser.Rule018Context ctx);

	void exitNode(SqlParser.Rule018Context ctx);

	void enterNode(SqlParser.Rule019Context ctx);

	void exitNode(SqlParser.Rule019Context ctx);

	void enterNode(SqlParser.Rule020Context ctx);

	void exitNode(SqlParser.Rule020Context ctx);

	void enterNode(SqlParser.Rule021Context ctx);

	void exitNode(SqlParser.Rule021Context ctx);

	void enterNode(SqlParser.Rule022Context ctx);

	void exitNode(SqlParser.Rule022Context ctx);

	void enterNode(SqlParser.Rule023Context ctx);

	void exitNode(SqlParser.Rule023Context ctx);

	void enterNode(SqlParser.Rule024Context ctx);

	void exitNode(SqlParser.Rule024Context ctx);

	void enterNode(SqlParser.Rule025Context ctx);

	void exitNode(SqlParser.Rule025Context ctx);

	void enterNode(SqlParser.Rule026Context ctx);

	void exitNode(SqlParser.Rule026Context ctx);

	void enterNode(SqlParser.Rule027Context ctx);

	void exitNode(SqlParser.Rule027Context ctx);

	void enterNode(SqlParser.Rule028Context ctx);

	void exitNode(SqlParser.Rule028Context ctx);

	void enterNode(SqlParser.Rule029Context ctx);

	void exitNode(SqlParser.Rule029Context ctx);

	void enterNode(SqlParser.Rule030Context ctx);

	void exitNode(SqlParser.Rule030Context ctx);

	void enterNode(SqlParser.Rule031Context ctx);

	void exitNode(SqlParser.Rule031Context ctx);

	void enterNode(SqlParser.Rule032Context ctx);

	void exitNode(SqlParser.Rule032Context ctx);

	void enterNode(SqlParser.Rule033Context ctx);

	void exitNode(SqlParser.Rule033Context ctx);

	void enterNode(SqlParser.Rule034Context ctx);

	void exitNode(SqlParser.Rule034Context ctx);

	void enterNode(SqlParser.Rule035Context ctx);

	void exitNode(SqlParser.Rule035Context ctx);

	void enterNode(SqlParser.Rule036Context ctx);

	void exitNode(SqlParser.Rule036Context ctx);

	void enterNode(SqlParser.Rule037Context ctx);

	void exitNode(SqlParser.Rule037Context ctx);

	void enterNode(SqlParser.Rule038Context ctx);

	void exitNode(SqlParser.Rule038Context ctx);

	void enterNode(SqlParser.Rule039Context ctx);

	void exitNode(SqlParser.Rule039Context ctx);

	void enterNode(SqlParser.Rule040Context ctx);

	void exitNode(SqlParser.Rule040Context ctx);

	void enterNode(SqlParser.Rule041Context ctx);

	void exitNode(SqlParser.Rule041Context ctx);

	void enterNode(SqlParser.Rule042Context ctx);

	void exitNode(SqlParser.Rule042Context ctx);

	void enterNode(SqlParser.Rule043Context ctx);

	void exitNode(SqlParser.Rule043Context ctx);

	void enterNode(SqlParser.Rule044Context ctx);

	void exitNode(SqlParser.Rule044Context ctx);

	void enterNode(SqlParser.Rule045Context ctx);

	void exitNode(SqlParser.Rule045Context ctx);

	void enterNode(SqlParser.Rule046Context ctx);

	void exitNode(SqlParser.Rule046Context ctx);

	void enterNode(SqlParser.Rule047Context ctx);

	void exitNode(SqlParser.Rule047Context ctx);

	void enterNode(SqlParser.Rule048Context ctx);

	void exitNode(SqlParser.Rule048Context ctx);

	void enterNode(SqlParser.Rule049Context ctx);

	void exitNode(SqlParser.Rule049Context ctx);

	void enterNode(SqlParser.Rule050Context ctx);

	void exitNode(SqlParser.Rule050Context ctx);

	void enterNode(SqlParser.Rule051Context ctx);

	void exitNode(SqlParser.Rule051Context ctx);

	void enterNode(SqlParser.Rule052Context ctx);

	void exitNode(SqlParser.Rule052Context ctx);

	void enterNode(SqlParser.Rule053Context ctx);

	void exitNode(SqlParser.Rule053Context ctx);

	void enterNode(SqlParser.Rule054Context ctx);

	void exitNode(SqlParser.Rule054Context ctx);

	void enterNode(SqlParser.Rule055Context ctx);

	void exitNode(SqlParser.Rule055Context ctx);

	void enterNode(SqlParser.Rule056Context ctx);

	void exitNode(SqlParser.Rule056Context ctx);

	void enterNode(SqlParser.Rule057Context ctx);

	void exitNode(SqlParser.Rule057Context ctx);

	void enterNode(SqlParser.Rule058Context ctx);

	void exitNode(SqlParser.Rule058Context ctx);

	void enterNode(SqlParser.Rule059Context ctx);

	void exitNode(SqlParser.Rule059Context ctx);

	void enterNode(SqlParser.Rule060Context ctx);

	void exitNode(SqlParser.Rule060Context ctx);

	void enterNode(SqlParser.Rule061Context ctx);

	void exitNode(SqlParser.Rule061Context ctx);

	void enterNode(SqlParser.Rule062Context ctx);

	void exitNode(SqlParser.Rule062Context ctx);

	void enterNode(SqlParser.Rule063Context ctx);

	void exitNode(SqlParser.Rule063Context ctx);

	void enterNode(SqlParser.Rule064Context ctx);

	void exitNode(SqlParser.Rule064Context ctx);

	void enterNode(SqlParser.Rule065Context ctx);

	void exitNode(SqlParser.Rule065Context ctx);

	void enterNode(SqlParser.Rule066Context ctx);

	void exitNode(SqlParser.Rule066Context ctx);

	void enterNode(SqlParser.Rule067Context ctx);

	void exitNode(SqlParser.Rule067Context ctx);

	void enterNode(SqlParser.Rule068Context ctx);

	void exitNode(SqlParser.Rule068Context ctx);

	void enterNode(SqlParser.Rule069Context ctx);

	void exitNode(SqlParser.Rule069Context ctx);

	void enterNode(SqlParser.Rule070Context ctx);

	void exitNode(SqlParser.Rule070Context ctx);

	void enterNode(SqlParser.Rule071Context ctx);

	void exitNode(SqlParser.Rule071Context ctx);

	void enterNode(SqlParser.Rule072Context ctx);

	void exitNode(SqlParser.Rule072Context ctx);

	void enterNode(SqlParser.Rule073Context ctx);

	void exitNode(SqlParser.Rule073Context ctx);

	void enterNode(SqlParser.Rule074Context ctx);

	void exitNode(SqlParser.Rule074Context ctx);

	void enterNode(SqlParser.Rule075Context ctx);

	void exitNode(SqlParser.Rule075Context ctx);

	void enterNode(SqlParser.Rule076Context ctx);

	void exitNode(SqlParser.Rule076Context ctx);

	void enterNode(SqlParser.Rule077Context ctx);

	void exitNode(SqlParser.Rule077Context ctx);

	void enterNode(SqlParser.Rule078Context ctx);

	void exitNode(SqlParser.Rule078Context ctx);

	void enterNode(SqlParser.Rule079Context ctx);

	void exitNode(SqlParser.Rule079Context ctx);

	void enterNode(SqlParser.Rule080Context ctx);

	void exitNode(SqlParser.Rule080Context ctx);

	void enterNode(SqlParser.Rule081Context ctx);

	void exitNode(SqlParser.Rule081Context ctx);

	void enterNode(SqlParser.Rule082Context ctx);

	void exitNode(SqlParser.Rule082Context ctx);

	void enterNode(SqlParser.Rule083Context ctx);

	void exitNode(SqlParser.Rule083Context ctx);

	void enterNode(SqlParser.Rule084Context ctx);

	void exitNode(SqlParser.Rule084Context ctx);

	void enterNode(SqlParser.Rule085Context ctx);

	void exitNode(SqlParser.Rule085Context ctx);

	void enterNode(SqlParser.Rule086Context ctx);

	void exitNode(SqlParser.Rule086Context ctx);

	void enterNode(SqlParser.Rule087Context ctx);

	void exitNode(SqlParser.Rule087Context ctx);

	void enterNode(SqlParser.Rule088Context ctx);

	void exitNode(SqlParser.Rule088Context ctx);

	void enterNode(SqlParser.Rule089Context ctx);

	void exitNode(SqlParser.Rule089Context ctx);

	void enterNode(SqlParser.Rule090Context ctx);

	void exitNode(SqlParser.Rule090Context ctx);

	void enterNode(SqlParser.Rule091Context ctx);

	void exitNode(SqlParser.Rule091Context ctx);

	void enterNode(SqlParser.Rule092Context ctx);

	void exitNode(SqlParser.Rule092Context ctx);

	void enterNode(SqlParser.Rule093Context ctx);

	void exitNode(SqlParser.Rule093Context ctx);

	void enterNode(SqlParser.Rule094Context ctx);

	void exitNode(SqlParser.Rule094Context ctx);

	void enterNode(SqlParser.Rule095Context ctx);

	void exitNode(SqlParser.Rule095Context ctx);

	void enterNode(SqlParser.Rule096Context ctx);

	void exitNode(SqlParser.Rule096Context ctx);

	void enterNode(SqlParser.Rule097Context ctx);

	void exitNode(SqlParser.Rule097Context ctx);

	void enterNode(SqlParser.Rule098Context ctx);

	void exitNode(SqlParser.Rule098Context ctx);

	void enterNode(SqlParser.Rule099Context ctx);

	void exitNode(SqlParser.Rule099Context ctx);

	void enterNode(SqlParser.Rule100Context ctx);

	void exitNode(SqlParser.Rule100Context ctx);

	void enterNode(SqlParser.Rule101Context ctx);

	void exitNode(SqlParser.Rule101Context ctx);

	void enterNode(SqlParser.Rule102Context ctx);

	void exitNode(SqlParser.Rule102Context ctx);

	void enterNode(SqlParser.Rule103Context ctx);

	void exitNode(SqlParser.Rule103Context ctx);

	void enterNode(SqlParser.Rule104Context ctx);

	void exitNode(SqlParser.Rule104Context ctx);

	void enterNode(SqlParser.Rule105Context ctx);

	void exitNode(SqlParser.Rule105Context ctx);

	void enterNode(SqlParser.Rule106Context ctx);

	void exitNode(SqlParser.Rule106Context ctx);

	void enterNode(SqlParser.Rule107Context ctx);

	void exitNode(SqlParser.Rule107Context ctx);

	void enterNode(SqlParser.Rule108Context ctx);

	void exitNode(SqlParser.Rule108Context ctx);

	void enterNode(SqlParser.Rule109Context ctx);

	void exitNode(SqlParser.Rule109Context ctx);

	void enterNode(SqlParser.Rule110Context ctx);

	void exitNode(SqlParser.Rule110Context ctx);

	void enterNode(SqlParser.Rule111Context ctx);

	void exitNode(SqlParser.Rule111Context ctx);

	void enterNode(SqlParser.Rule112Context ctx);

	void exitNode(SqlParser.Rule112Context ctx);

	void enterNode(SqlParser.Rule113Context ctx);

	void exitNode(SqlParser.Rule113Context ctx);

	void enterNode(SqlParser.Rule114Context ctx);

	void exitNode(SqlParser.Rule114Context ctx);

	void enterNode(SqlParser.Rule115Context ctx);

	void exitNode(SqlParser.Rule115Context ctx);

	void enterNode(SqlParser.Rule116Context ctx);

	void exitNode(SqlParser.Rule116Context ctx);

	void enterNode(SqlParser.Rule117Context ctx);

	void exitNode(SqlParser.Rule117Context ctx);

	void enterNode(SqlParser.Rule118Context ctx);

	void exitNode(SqlParser.Rule118Context ctx);

	void enterNode(SqlParser.Rule119Context ctx);

	void exitNode(SqlParser.Rule119Context ctx);

	void enterNode(SqlParser.Rule120Context ctx);

	void exitNode(SqlParser.Rule120Context ctx);

	void enterNode(SqlParser.Rule121Context ctx);

	void exitNode(SqlParser.Rule121Context ctx);

	void enterNode(SqlParser.Rule122Context ctx);

	void exitNode(SqlParser.Rule122Context ctx);

	void enterNode(SqlParser.Rule123Context ctx);

	void exitNode(SqlParser.Rule123Context ctx);

	void enterNode(SqlParser.Rule124Context ctx);

	void exitNode(SqlParser.Rule124Context ctx);

	void enterNode(SqlParser.Rule125Context ctx);

	void exitNode(SqlParser.Rule125Context ctx);

	void enterNode(SqlParser.Rule126Context ctx);

	void exitNode(SqlParser.Rule126Context ctx);

	void enterNode(SqlParser.Rule127Context ctx);

	void exitNode(SqlParser.Rule127Context ctx);

	void enterNode(SqlParser.Rule128Context ctx);

	void exitNode(SqlParser.Rule128Context ctx);

	void enterNode(SqlParser.Rule129Context ctx);

	void exitNode(SqlParser.Rule129Context ctx);

	void enterNode(SqlParser.Rule130Context ctx);

	void exitNode(SqlParser.Rule130Context ctx);

	void enterNode(SqlParser.Rule131Context ctx);

	void exitNode(SqlParser.Rule131Context ctx);

	void enterNode(SqlParser.Rule132Context ctx);

	void exitNode(SqlParser.Rule132Context ctx);

	void enterNode(SqlParser.Rule133Context ctx);

	void exitNode(SqlParser.Rule133Context ctx);

	void enterNode(SqlParser.Rule134Context ctx);

	void exitNode(SqlParser.Rule134Context ctx);

	void enterNode(SqlParser.Rule135Context ctx);

	void exitNode(SqlParser.Rule135Context ctx);

	void enterNode(SqlParser.Rule136Context ctx);

	void exitNode(SqlParser.Rule136Context ctx);

	void enterNode(SqlParser.Rule137Context ctx);

	void exitNode(SqlParser.Rule137Context ctx);

	void enterNode(SqlParser.Rule138Context ctx);

	void exitNode(SqlParser.Rule138Context ctx);

	void enterNode(SqlParser.Rule139Context ctx);

	void exitNode(SqlParser.Rule139Context ctx);

	void enterNode(SqlParser.Rule140Context ctx);

	void exitNode(SqlParser.Rule140Context ctx);

	void enterNode(SqlParser.Rule141Context ctx);

	void exitNode(SqlParser.Rule141Context ctx);

	void enterNode(SqlParser.Rule142Context ctx);

	void exitNode(SqlParser.Rule142Context ctx);

	void enterNode(SqlParser.Rule143Context ctx);

	void exitNode(SqlParser.Rule143Context ctx);

	void enterNode(SqlParser.Rule144Context ctx);

	void exitNode(SqlParser.Rule144Context ctx);

	void enterNode(SqlParser.Rule145Context ctx);

	void exitNode(SqlParser.Rule145Context ctx);

	void enterNode(SqlParser.Rule146Context ctx);

	void exitNode(SqlParser.Rule146Context ctx);

	void enterNode(SqlParser.Rule147Context ctx);

	void exitNode(SqlParser.Rule147Context ctx);

	void enterNode(SqlParser.Rule148Context ctx);

	void exitNode(SqlParser.Rule148Context ctx);

	void enterNode(SqlParser.Rule149Context ctx);

	void exitNode(SqlParser.Rule149Context ctx);

	void enterNode(SqlParser.Rule150Context ctx);

	void exitNode(SqlParser.Rule150Context ctx);

	void enterNode(SqlParser.Rule151Context ctx);

	void exitNode(SqlParser.Rule151Context ctx);

	void enterNode(SqlParser.Rule152Context ctx);

	void exitNode(SqlParser.Rule152Context ctx);

	void enterNode(SqlParser.Rule153Context ctx);

	void exitNode(SqlParser.Rule153Context ctx);

	void enterNode(SqlParser.Rule154Context ctx);

	void exitNode(SqlParser.Rule154Context ctx);

	void enterNode(SqlParser.Rule155Context ctx);

	void exitNode(SqlParser.Rule155Context ctx);

	void enterNode(SqlParser.Rule156Context ctx);

	void exitNode(SqlParser.Rule156Context ctx);

	void enterNode(SqlParser.Rule157Context ctx);

	void exitNode(SqlParser.Rule157Context ctx);

	void enterNode(SqlParser.Rule158Context ctx);

	void exitNode(SqlParser.Rule158Context ctx);

	void enterNode(SqlParser.Rule159Context ctx);

	void exitNode(SqlParser.Rule159Context ctx);

	void enterNode(SqlParser.Rule160Context ctx);

	void exitNode(SqlParser.Rule160Context ctx);

	void enterNode(SqlParser.Rule161Context ctx);

	void exitNode(SqlParser.Rule161Context ctx);

	void enterNode(SqlParser.Rule162Context ctx);

	void exitNode(SqlParser.Rule162Context ctx);

	void enterNode(SqlParser.Rule163Context ctx);

	void exitNode(SqlParser.Rule163Context ctx);

	void enterNode(SqlParser.Rule164Context ctx);

	void exitNode(SqlParser.Rule164Context ctx);

	void enterNode(SqlParser.Rule165Context ctx);

	void exitNode(SqlParser.Rule165Context ctx);

	void enterNode(SqlParser.Rule166Context ctx);

	void exitNode(SqlParser.Rule166Context ctx);

	void enterNode(SqlParser.Rule167Context ctx);

	void exitNode(SqlParser.Rule167Context ctx);

	void enterNode(SqlParser.Rule168Context ctx);

	void exitNode(SqlParser.Rule168Context ctx);

	void enterNode(SqlParser.Rule169Context ctx);

	void exitNode(SqlParser.Rule169Context ctx);

	void enterNode(SqlParser.Rule170Context ctx);

	void exitNode(SqlParser.Rule170Context ctx);

	void enterNode(SqlParser.Rule171Context ctx);

	void exitNode(SqlParser.Rule171Context ctx);

	void enterNode(SqlParser.Rule172Context ctx);

	void exitNode(SqlParser.Rule172Context ctx);

	void enterNode(SqlParser.Rule173Context ctx);

	void exitNode(SqlParser.Rule173Context ctx);

	void enterNode(SqlParser.Rule174Context ctx);

	void exitNode(SqlParser.Rule174Context ctx);

	void enterNode(SqlParser.Rule175Context ctx);

	void exitNode(SqlParser.Rule175Context ctx);

	void enterNode(SqlParser.Rule176Context ctx);

	void exitNode(SqlParser.Rule176Context ctx);

	void enterNode(SqlParser.Rule177Context ctx);

	void exitNode(SqlParser.Rule177Context ctx);

	void enterNode(SqlParser.Rule178Context ctx);

	void exitNode(SqlParser.Rule178Context ctx);

	void enterNode(SqlParser.Rule179Context ctx);

	void exitNode(SqlParser.Rule179Context ctx);

	void enterNode(SqlParser.Rule180Context ctx);

	void exitNode(SqlParser.Rule180Context ctx);

	void enterNode(SqlParser.Rule181Context ctx);

	void exitNode(SqlParser.Rule181Context ctx);

	void enterNode(SqlParser.Rule182Context ctx);

	void exitNode(SqlParser.Rule182Context ctx);

	void enterNode(SqlParser.Rule183Context ctx);

	void exitNode(SqlParser.Rule183Context ctx);

	void enterNode(SqlParser.Rule184Context ctx);

	void exitNode(SqlParser.Rule184Context ctx);

	void enterNode(SqlParser.Rule185Context ctx);

	void exitNode(SqlParser.Rule185Context ctx);

	/**
	 * Rule186Context is the highest-numbered context with a dedicated callback. Under
	 * ParseTreeWalker, any rule node whose type has no overload here is still reported through
	 * enterEveryRule and exitEveryRule, which run for every rule node.
	 */
	void enterNode(SqlParser.Rule186Context ctx);

	void exitNode(SqlParser.Rule186Context ctx);
}
