/*
 * SQL statements as the profiler captures them from JDBC calls (select, insert, update, delete and
 * the clauses they share). The SQL inspections parse a statement to find the ranges of its literal
 * values and replace them with parameters; text that does not fit is recovered past and parsed on.
 */
parser grammar SqlParser;

options {
  tokenVocab = SqlLexer;
}

parse
  : statement? (SEMI statement?)* EOF
  ;

statement
  : selectStatement
  | insertStatement
  | updateStatement
  | deleteStatement
  ;

selectStatement
  : withClause? selectCore (compoundOperator selectCore)* orderBy? limit? forUpdate?
  ;

withClause
  : WITH RECURSIVE? commonTable (COMMA commonTable)*
  ;

commonTable
  : identifier (LPAREN identifierList RPAREN)? AS subquery
  ;

selectCore
  : SELECT (DISTINCT | ALL)? top? resultColumn (COMMA resultColumn)* (INTO qualifiedName)? from? where? groupBy? having?
  | values
  | subquery
  ;

compoundOperator
  : UNION ALL?
  | INTERSECT
  | EXCEPT
  ;

top
  : TOP (literal | group) PERCENT?
  ;

resultColumn
  : STAR
  | qualifiedName DOT STAR
  | expression (AS? alias)?
  ;

from
  : FROM tableSourceItem (COMMA tableSourceItem)*
  ;

tableSourceItem
  : tableSource join*
  ;

tableSource
  : qualifiedName (AS? alias)?
  | functionCall (AS? alias)?
  | subquery (AS? alias)?
  | LPAREN tableSourceItem (COMMA tableSourceItem)* RPAREN
  ;

join
  : (NATURAL? (INNER | CROSS | (LEFT | RIGHT | FULL) OUTER?))? JOIN tableSource (ON expression | USING LPAREN identifierList RPAREN)?
  ;

where
  : WHERE expression
  ;

groupBy
  : GROUP BY expressionList
  ;

having
  : HAVING expression
  ;

orderBy
  : ORDER BY orderItem (COMMA orderItem)*
  ;

orderItem
  : expression (ASC | DESC)? (NULLS (FIRST | LAST))?
  ;

limit
  : LIMIT expression ((OFFSET | COMMA) expression)?
  | OFFSET expression (ROW | ROWS)? (FETCH (FIRST | NEXT) expression? (ROW | ROWS) ONLY)?
  | FETCH (FIRST | NEXT) expression? (ROW | ROWS) ONLY
  ;

forUpdate
  : FOR UPDATE
  ;

insertStatement
  : (INSERT | REPLACE) (OR identifier)? IGNORE? INTO? qualifiedName (AS? alias)? (LPAREN identifierList RPAREN)?
    (values | selectStatement | DEFAULT VALUES | SET assignment (COMMA assignment)*) onDuplicateKey? returning?
  ;

values
  : (VALUES | VALUE) group (COMMA group)*
  ;

onDuplicateKey
  : ON DUPLICATE KEY UPDATE assignment (COMMA assignment)*
  ;

updateStatement
  : UPDATE qualifiedName (AS? alias)? SET assignment (COMMA assignment)* from? where? returning?
  ;

assignment
  : qualifiedName EQ expression
  ;

deleteStatement
  : DELETE FROM? qualifiedName (AS? alias)? where? returning?
  ;

returning
  : RETURNING resultColumn (COMMA resultColumn)*
  ;

expression
  : literal
  | parameter
  | functionCall
  | qualifiedName
  | subquery
  | group
  | EXISTS subquery
  | caseExpression
  | CAST LPAREN expression AS typeName RPAREN
  | (MINUS | PLUS | TILDE) expression
  | expression (STAR | DIV | MOD) expression
  | expression (PLUS | MINUS) expression
  | expression CONCAT expression
  | expression comparisonOperator (ANY | SOME | ALL) subquery
  | expression comparisonOperator expression
  | expression NOT? IN (subquery | group | LPAREN RPAREN)
  | expression NOT? BETWEEN expression AND expression
  | expression NOT? (LIKE | ILIKE) expression (ESCAPE expression)?
  | expression IS NOT? (NULL | TRUE | FALSE)
  | expression IS NOT? DISTINCT FROM expression
  | NOT expression
  | expression AND expression
  | expression OR expression
  ;

comparisonOperator
  : EQ | NE | LT | LE | GT | GE
  ;

// A parenthesized list of one or more expressions: a grouped condition, a row of values or an IN list.
group
  : LPAREN expression (COMMA expression)* RPAREN
  ;

subquery
  : LPAREN selectStatement RPAREN
  ;

caseExpression
  : CASE expression? (WHEN expression THEN expression)+ (ELSE expression)? END
  ;

functionCall
  : (qualifiedName | LEFT | RIGHT | REPLACE) LPAREN (STAR | (DISTINCT | ALL)? expressionList)? RPAREN
    (OVER LPAREN (PARTITION BY expressionList)? orderBy? RPAREN)?
  ;

typeName
  : identifier+ (LPAREN NUMBER (COMMA NUMBER)? RPAREN)?
  ;

// Every literal value; the ones that carry a value the statement could take as a parameter are token ranges.
literal
  : tokenRange
  | NULL
  | TRUE
  | FALSE
  ;

// The tokens of one value, from the first character of the first to the last of the last.
tokenRange
  : NUMBER
  | STRING+
  | (DATE | TIME | TIMESTAMP | INTERVAL) STRING
  ;

parameter
  : QUESTION
  | COLON identifier
  ;

expressionList
  : expression (COMMA expression)*
  ;

identifierList
  : identifier (COMMA identifier)*
  ;

qualifiedName
  : identifier (DOT identifier)*
  ;

alias
  : identifier
  ;

identifier
  : IDENTIFIER
  | DATE | TIME | TIMESTAMP | INTERVAL | KEY | VALUE | FIRST | LAST | NEXT | ROW | ROWS | ONLY | NULLS
  | PERCENT | DUPLICATE | IGNORE | RECURSIVE | PARTITION | ESCAPE | REPLACE | ILIKE | RETURNING
  ;
