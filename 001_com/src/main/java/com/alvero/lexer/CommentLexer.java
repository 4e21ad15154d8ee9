package com.alvero.lexer;

import com.alvero.annotations.NotNull;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

/**
 * Splits XML text into comments and everything else, so that a caller can blank out the comments
 * while keeping every position. A comment gives three tokens: its start "&lt;!--", its body and its
 * end "--&gt;"; an unterminated comment runs to the end of the text. {@link #nextToken} gives the
 * type of the current token, -1 after the last one; {@link #advance} moves to the next.
 */
public final class CommentLexer {
  public static final int TEXT = 0;
  public static final int COMMENT_START = 12;
  public static final int COMMENT_BODY = 13;
  public static final int COMMENT_END = 14;

  private static final String START = "<!--";
  private static final String END = "-->";

  private final @NotNull String text;
  private boolean inComment;
  private int type;
  private int start;
  private int end;

  public CommentLexer(@NotNull Reader reader) {
    StringBuilder b = new StringBuilder();
    char[] buffer = new char[8192];
    try {
      for (int n; (n = reader.read(buffer)) >= 0; ) {
        b.append(buffer, 0, n);
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    text = b.toString();
    // The whole text is read up front. An IOException comes out unchecked, and the reader is not
    // closed here.
    scan(0);
  }

  public int nextToken() {
    return type;
  }

  public int tokenStart() {
    return start;
  }

  /**
   * Same as tokenStart.
   */
  public int tokenBegin() {
    return start;
  }

  public int tokenEnd() {
    return end;
  }

  /**
   * At the end, start and end both equal the text length, so further calls keep giving -1.
   */
  public void advance() {
    scan(end);
  }

  private void scan(int pos) {
    start = pos;
    if (pos >= text.length()) {
      type = -1;
      end = pos;
    }
    else if (!inComment && text.startsWith(START, pos)) {
      type = COMMENT_START;
      end = pos + START.length();
      inComment = true;
    }
    else if (!inComment) {
      type = TEXT;
      // Never empty: the text at pos does not start with the marker, so the next one lies further
      // on.
      end = indexOrEnd(START, pos);
    }
    else if (text.startsWith(END, pos)) {
      type = COMMENT_END;
      end = pos + END.length();
      inComment = false;
    }
    else {
      type = COMMENT_BODY;
      // Never empty, for the same reason as TEXT; a body without "-->" runs to the end of the
      // text.
      end = indexOrEnd(END, pos);
    }
  }

  private int indexOrEnd(@NotNull String s, int from) {
    int i = text.indexOf(s, from);
    return i < 0 ? text.length() : i;
  }
}
