/*
 * Colors the text of a TextEditorBase document by lexing it and applying a character style per
 * token code. The constructor creates six unnamed styles in the inherited StyleContext. On each
 * update, the whole document is first reset to the default style, then token ranges from
 * HighlightLexer are restyled. Carriage returns are removed before lexing, and lexer offsets are
 * applied to the document as they are.
 */
package com.alvero.ae.syntax;

import com.alvero.lexer.HighlightLexer;
import com.alvero.ui.DualColor;

import java.awt.Color;
import java.io.CharArrayReader;

import javax.swing.UIManager;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

public final class SyntaxHighlighter extends TextEditorBase {
  
  private final Style defaultStyle;
  private final Style keywordStyle;
  private final Style typeStyle;
  private final Style literalStyle;
  private final Style commentStyle;
  private final Style errorStyle;
  
  public SyntaxHighlighter() {
    // The look-and-feel text color is the default foreground and also the second color of both
    // DualColor styles.
    final Color textAreaForeground = UIManager.getColor("TextArea.foreground");
    
    defaultStyle = styleContext.addStyle(null, null);
    StyleConstants.setForeground(defaultStyle, textAreaForeground);
    
    keywordStyle = styleContext.addStyle(null, null);
    StyleConstants.setBold(keywordStyle, true);
    StyleConstants.setForeground(keywordStyle, new DualColor(new Color(0, 0, 128), textAreaForeground));
    
    typeStyle = styleContext.addStyle(null, null);
    StyleConstants.setBold(typeStyle, true);
    StyleConstants.setForeground(typeStyle, new DualColor(Color.BLUE, textAreaForeground));
    
    literalStyle = styleContext.addStyle(null, null);
    StyleConstants.setBold(literalStyle, true);
    StyleConstants.setForeground(literalStyle, new Color(0, 128, 0));
    
    commentStyle = styleContext.addStyle(null, null);
    StyleConstants.setBold(commentStyle, false);
    StyleConstants.setItalic(commentStyle, true);
    StyleConstants.setForeground(commentStyle, Color.LIGHT_GRAY);
    
    errorStyle = styleContext.addStyle(null, null);
    StyleConstants.setBold(errorStyle, false);
    StyleConstants.setItalic(errorStyle, true);
    StyleConstants.setForeground(errorStyle, Color.RED);
  }

  /**
   * Returns the same array when it contains no '\r'; otherwise it returns an exactly sized copy
   * without them, so "a\r\nb" (4 chars) becomes "a\nb" (3 chars). The first pass only counts, to
   * size that copy.
   */
  private static char[] stripCarriageReturns(char[] text) {
    int nReturns = 0;
    for (char c : text) {
      if (c == '\r') {
        nReturns++;
      }
    }
    
    if (nReturns == 0) {
      return text;
    }
    
    final char[] stripped = new char[text.length - nReturns];
    int resultIndex = 0;
    for (char c : text) {
      if (c != '\r') {
        stripped[resultIndex++] = c;
      }
    }
    return stripped;
  }
  
  @Override
  protected void updateHighlighting() {
    final String text = textComponent.getText();
    // Replacing attributes across the whole length first clears styles left from earlier text
    // before any token is recolored.
    document.setCharacterAttributes(0, document.getLength(), defaultStyle, true);
    
    final HighlightLexer lexer = new HighlightLexer(new CharArrayReader(stripCarriageReturns(text.toCharArray())));
    int i;
    // A negative code ends the loop; codes not in the switch keep the default style.
    while ((i = lexer.nextToken()) >= 0) {
      final int from = lexer.getOffset(); // base offset
      // The start comes from getOffset, while the length is end minus start position.
      final int length = lexer.getEndPosition() - lexer.getStartPosition(); // text length
      // token type codes produced by the lexer
      switch (i) {
        case 4:
          document.setCharacterAttributes(from, length, keywordStyle, true);
          break;
        case 5:
        case 9:
          document.setCharacterAttributes(from, length, typeStyle, true);
          break;
        case 6:
        case 7:
        case 8:
          document.setCharacterAttributes(from, length, literalStyle, true);
          break;
        case 12:
        case 13:
        case 14:
          document.setCharacterAttributes(from, length, commentStyle, true);
          break;
        case 15:
          document.setCharacterAttributes(from, length, errorStyle, true);
          break;
        default:
          break;
      }
      // advance is called after every token, styled or not, before the next nextToken call.
      lexer.advance();
    }
  }
  
}
