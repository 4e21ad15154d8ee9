/*
 * Colours the text of a HighlightedTextBase pane by running XmlLexer over it on each text change.
 * Six styles are built once in the shared StyleContext. onTextChanged first resets the whole
 * document to the plain style, then applies one style per recognised token type, so no earlier
 * highlighting is left behind.
 */
package com.alvero.ak.highlight;

import com.alvero.lexer.XmlLexer;
import com.alvero.ui.ThemeAwareColor;

import java.awt.Color;
import java.io.CharArrayReader;

import javax.swing.UIManager;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

public final class SyntaxHighlighter extends HighlightedTextBase {
    private final Style plainStyle;
    private final Style keywordStyle;
    private final Style stringStyle;
    private final Style commentStyle;
    private final Style docStyle;
    private final Style errorStyle;
    /**
     * The keyword and string colours are wrapped in ThemeAwareColor, with the theme's TextArea
     * foreground as the second argument. The comment, doc and error colours are fixed Color
     * values.
     */
    public SyntaxHighlighter() {
        Color foreground = UIManager.getColor("TextArea.foreground");
        plainStyle = styleContext.addStyle(null, null);
        StyleConstants.setForeground(plainStyle, foreground);

        keywordStyle = styleContext.addStyle(null, null);
        StyleConstants.setBold(keywordStyle, true);
        StyleConstants.setForeground(keywordStyle, new ThemeAwareColor(new Color(0,0,128), foreground));

        stringStyle = styleContext.addStyle(null, null);
        StyleConstants.setBold(stringStyle, true);
        StyleConstants.setForeground(stringStyle, new ThemeAwareColor(Color.BLUE, foreground));

        commentStyle = styleContext.addStyle(null, null);
        StyleConstants.setBold(commentStyle, true);
        StyleConstants.setForeground(commentStyle, new Color(0,128,0));

        docStyle = styleContext.addStyle(null, null);
        StyleConstants.setBold(docStyle, false);
        StyleConstants.setItalic(docStyle, true);
        StyleConstants.setForeground(docStyle, Color.LIGHT_GRAY);

        errorStyle = styleContext.addStyle(null, null);
        StyleConstants.setBold(errorStyle, false);
        StyleConstants.setItalic(errorStyle, true);
        StyleConstants.setForeground(errorStyle, Color.RED);
    }

    /**
     * Works in two passes: it counts the '\r' characters and returns the same array when there are
     * none; otherwise it copies every other character into an array of exact size. Example:
     * "a\r\nb" has one '\r' and becomes the three characters "a\nb".
     */
    private static char[] removeCarriageReturns(char[] chars) {
        int count = 0;
        for (char c : chars) {
            if (c == '\r') {
                ++count;
            }
        }
        if (count == 0) {
            return chars;
        }
        char[] result = new char[chars.length - count];
        int index = 0;
        for (char c : chars) {
            if (c != '\r') {
                result[index++] = c;
            }
        }
        return result;
    }

    @Override
    protected void onTextChanged() {
        String text = textComponent.getText();
        document.setCharacterAttributes(0, document.getLength(), plainStyle, true);


        // Token offsets are counted in this text with the carriage returns removed and are applied
        // directly to the document.
        XmlLexer lexer = new XmlLexer(new CharArrayReader(removeCarriageReturns(text.toCharArray())));
        int tokenType;
        // A negative token type ends the loop. advance must run on every pass, or the same token
        // would be read forever.
        while ((tokenType = lexer.getTokenType()) >= 0) {
            int offset = lexer.getTokenOffset();
            int length = lexer.getTokenEnd() - lexer.getTokenStart();
            // Token types not listed here keep the plain style set above; the true flag replaces
            // any earlier attributes on the range.
            switch(tokenType) {
                case 6: case 7: case 8:
                    document.setCharacterAttributes(offset, length, commentStyle, true);
                    break;
                case 4: document.setCharacterAttributes(offset, length, keywordStyle, true); break;
                case 5: case 9: document.setCharacterAttributes(offset, length, stringStyle, true); break;
                case 12: case 13: case 14:
                    document.setCharacterAttributes(offset, length, docStyle, true); break;
                case 15:
                    document.setCharacterAttributes(offset, length, errorStyle, true); break;
                default:
            }
            lexer.advance();

        }
    }
}
