package com.alvero.grammar;

/**
 * Empty listener of {@link SqlParser} (generated from src/main/antlr4/com/alvero/grammar): a subclass
 * overrides only the rules it needs.
 */
public class SqlParseListener extends SqlParserBaseListener {
}
