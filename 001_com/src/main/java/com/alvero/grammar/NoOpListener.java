package com.alvero.grammar;

/**
 * Empty listener of {@link SqlParser}, under the name that the ae SQL inspection uses.
 */
public class NoOpListener extends SqlParserBaseListener {
}
