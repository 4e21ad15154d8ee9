// The tokens of the SQL text that SqlParser reads.
lexer grammar SqlLexer;

options {
  caseInsensitive = true;
  // The SQL inspections test the identifier token by its type, 402: imports/SqlTokens.tokens fixes that number.
  tokenVocab = SqlTokens;
}

ALL: 'ALL';
AND: 'AND';
ANY: 'ANY';
AS: 'AS';
ASC: 'ASC';
BETWEEN: 'BETWEEN';
BY: 'BY';
CASE: 'CASE';
CAST: 'CAST';
CROSS: 'CROSS';
DATE: 'DATE';
DEFAULT: 'DEFAULT';
DELETE: 'DELETE';
DESC: 'DESC';
DISTINCT: 'DISTINCT';
DUPLICATE: 'DUPLICATE';
ELSE: 'ELSE';
END: 'END';
ESCAPE: 'ESCAPE';
EXCEPT: 'EXCEPT';
EXISTS: 'EXISTS';
FALSE: 'FALSE';
FETCH: 'FETCH';
FIRST: 'FIRST';
FOR: 'FOR';
FROM: 'FROM';
FULL: 'FULL';
GROUP: 'GROUP';
HAVING: 'HAVING';
IGNORE: 'IGNORE';
ILIKE: 'ILIKE';
IN: 'IN';
INNER: 'INNER';
INSERT: 'INSERT';
INTERSECT: 'INTERSECT';
INTERVAL: 'INTERVAL';
INTO: 'INTO';
IS: 'IS';
JOIN: 'JOIN';
KEY: 'KEY';
LAST: 'LAST';
LEFT: 'LEFT';
LIKE: 'LIKE';
LIMIT: 'LIMIT';
NATURAL: 'NATURAL';
NEXT: 'NEXT';
NOT: 'NOT';
NULL: 'NULL';
NULLS: 'NULLS';
OFFSET: 'OFFSET';
ON: 'ON';
ONLY: 'ONLY';
OR: 'OR';
ORDER: 'ORDER';
OUTER: 'OUTER';
OVER: 'OVER';
PARTITION: 'PARTITION';
PERCENT: 'PERCENT';
RECURSIVE: 'RECURSIVE';
REPLACE: 'REPLACE';
RETURNING: 'RETURNING';
RIGHT: 'RIGHT';
ROW: 'ROW';
ROWS: 'ROWS';
SELECT: 'SELECT';
SET: 'SET';
SOME: 'SOME';
THEN: 'THEN';
TIME: 'TIME';
TIMESTAMP: 'TIMESTAMP';
TOP: 'TOP';
TRUE: 'TRUE';
UNION: 'UNION';
UPDATE: 'UPDATE';
USING: 'USING';
VALUE: 'VALUE';
VALUES: 'VALUES';
WHEN: 'WHEN';
WHERE: 'WHERE';
WITH: 'WITH';

SEMI: ';';
COMMA: ',';
DOT: '.';
LPAREN: '(';
RPAREN: ')';
STAR: '*';
DIV: '/';
MOD: '%';
PLUS: '+';
MINUS: '-';
TILDE: '~';
CONCAT: '||';
EQ: '=' | '==';
NE: '<>' | '!=';
LT: '<';
LE: '<=';
GT: '>';
GE: '>=';
QUESTION: '?';
COLON: ':';

NUMBER
  : DIGIT+ ('.' DIGIT*)? EXPONENT?
  | '.' DIGIT+ EXPONENT?
  | '0X' [0-9A-F]+
  ;

STRING
  : 'N'? '\'' (~'\'' | '\'\'')* '\''
  ;

// Plain, quoted and bracketed names, and @ variables such as @name or @1.
IDENTIFIER
  : [A-Z_$@#] [A-Z_$@#0-9]*
  | '"' (~'"' | '""')* '"'
  | '`' (~'`' | '``')* '`'
  | '[' ~']'* ']'
  ;

SPACES: [ \t\r\n\f]+ -> skip;
LINE_COMMENT: '--' ~[\r\n]* -> skip;
BLOCK_COMMENT: '/*' .*? '*/' -> skip;
OTHER: .;

fragment DIGIT: [0-9];
fragment EXPONENT: 'E' [+-]? DIGIT+;
