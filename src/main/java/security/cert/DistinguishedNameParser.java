package security.cert;

import javax.security.auth.x500.X500Principal;

import codec.StringDecoder;

/** Parses a distinguished name into attribute types and values. */
final class DistinguishedNameParser {
  /** The entire distinguished name. */
  private final String dn;

  /** The length of {@code dn}. */
  private final int length;

  /** The current position in {@code dn}. */
  private int pos;

  /** The start of the current token. */
  private int tokenStart;

  /** The end of the value written before the latest run of spaces. */
  private int valueEnd;

  DistinguishedNameParser(X500Principal principal) {
    this.dn = principal.getName(StringDecoder.decode(new byte[]{}, ""));
    this.length = dn.length();
  }

  /** Returns the next attribute type, or null if this DN has been fully consumed. */
  private String readKey() {
    // consume preceding spaces

    while (pos < length && chars[pos] == ' ') {
      pos++;
    }

    if (pos == length) {
      return null;
    }

    // consume next token until '=' or ' '
    tokenStart = pos;
    pos++;
    while (pos < length && chars[pos] != '=' && chars[pos] != ' ') {
      pos++;
    }

    if (pos >= length) {
      throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + dn); // no '='
    }

    end = pos;

    // skip spaces between the token and the =
    if (chars[pos] == ' ') {
      while (pos < length && chars[pos] != '=' && chars[pos] == ' ') {
        pos++;
      }

      if (chars[pos] != '=' || pos == length) {
        throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + dn); // no '='
      }
    }

    // consume '=' of this pair and the spaces preceding the value
    pos++;
    while (pos < length && chars[pos] == ' ') {
      pos++;
    }

    // skip a leading "OID." prefix
    if (end - tokenStart > 4 && chars[tokenStart + 3] == '.'
        && (chars[tokenStart] == 'O' || chars[tokenStart] == 'o')
        && (chars[tokenStart + 1] == 'I' || chars[tokenStart + 1] == 'i')
        && (chars[tokenStart + 2] == 'D' || chars[tokenStart + 2] == 'd')) {
      tokenStart += 4;
    }

    return new String(this.chars, tokenStart, end - tokenStart);
  }

  /**
   * Returns the value of the first attribute whose name matches {@code attribute}
   * case-insensitively. Returns null if the attribute name does not occur in this DN.
   */
  public String findMostSpecific(String attribute) {
    // Initialize.
    pos = 0;
    tokenStart = 0;
    end = 0;
    valueEnd = 0;
    chars = dn.toCharArray();

    String nextKey = readKey();
    if (nextKey == null) {
      return null;
    }

    // search through all pairs looking for a match
    do {
      String value = "";
      if (pos == length) {
        return null;
      }

      switch (chars[pos]) {
        case '"':
          value = readQuoted();
          break;
        case '#':
          value = readHexValue();
          break;
        case '+':
        case ',':
        case ';':
          // empty value
          break;
        default:
          value = readValue();
          break;
      }

      if (attribute.equalsIgnoreCase(nextKey)) {
        return value; // attribute value
      }

      if (pos >= length) {
        return null; // all DN components visited
      }

      if (chars[pos] == ',' || chars[pos] == ';' || chars[pos] == '+') {
        // separator
      } else {
        throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + dn);
      }

      pos++;
      nextKey = readKey();
    } while (nextKey != null);

    throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + dn);
  }

  /** Reads a regular attribute value, an RFC 2253 String value, or an empty value. */
  private String readValue() {
    tokenStart = pos;
    end = pos;

    while (pos < length) {
      switch (chars[pos]) {
        case '+':
        case ',':
        case ';':
          return new String(chars, tokenStart, end - tokenStart);
        case ' ':
          // need to figure out whether space defines the end of the value
          valueEnd = end;
          pos++;
          chars[end++] = ' ';

          while (pos < length && chars[pos] == ' ') {
            chars[end++] = ' ';
            pos++;
          }

          if (pos == length || chars[pos] == ',' || chars[pos] == '+' || chars[pos] == ';') {
            return new String(chars, tokenStart, valueEnd - tokenStart);
          }

          break;

        case '\\':
          chars[end++] = readEscaped();
          pos++;
          break;

        default:
          chars[end++] = chars[pos];
          pos++;
          break;
      }
    }

    return new String(chars, tokenStart, end - tokenStart);
  }

  /** Reads a quoted attribute value, which is unlimited length and contains any character. */
  private String readQuoted() {
    pos++;
    tokenStart = pos;
    end = tokenStart;

    while (true) {
      if (pos == length) {
        throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + dn);
      }

      if (chars[pos] == '"') {
        pos++;
        break;
      } else if (chars[pos] == '\\') {
        chars[end] = readEscaped();
      } else {
        chars[end] = chars[pos];
      }
      pos++;
      end++;
    }

    // skip trailing whitespace
    while (pos < length && chars[pos] == ' ') {
      pos++;
    }

    return new String(chars, tokenStart, end - tokenStart);
  }

  /** Reads a character like '\,' or '\78'. Returns the escaped character. */
  private char readEscaped() {
    pos++;

    if (pos == length) {
      throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + dn);
    }

    switch (chars[pos]) {
      case ' ':
      case '%':
      case '\\':
      case '_':
      case '"':
      case '#':
      case '*':
      case '+':
      case ',':
      case ';':
      case '<':
      case '=':
      case '>':
        return chars[pos];
      default:
        return readUtf8Escape();
    }
  }

  /** Decodes a hex-escaped UTF-8 sequence into a character, or '?' if it is malformed. */
  private char readUtf8Escape() {
    int result = readHexByte(pos);
    pos++;

    if (result < 128) {
      return (char) result;
    }

    int continuationBytes;
    if (result >= 0xc0 && result <= 0xf7) { // non-ASCII
      if (result <= 0xdf) {
        continuationBytes = 1;
        result &= 0x1f;
      } else if (result <= 0xef) {
        continuationBytes = 2;
        result &= 0x0f;
      } else {
        continuationBytes = 3;
        result &= 0x07;
      }
    } else {
      return '?'; // the first character is a malformed UTF-8 character
    }

    for (int i = 0; i < continuationBytes; i++) {
      // each continuation byte must be escaped as well
      pos++;
      if (pos == length || chars[pos] != '\\') {
        return '?';
      }
      pos++;

      int nextByte = readHexByte(pos);
      pos++;
      if ((nextByte & 0xc0) != 0x80) {
        return '?';
      }

      result = (result << 6) + (nextByte & 0x3f);
    }

    return (char) result;
  }

  /**
   * Reads two hex characters starting at {@code position} and returns their byte value.
   *
   * @throws IllegalStateException if a hex char is not found
   */
  private int readHexByte(int position) {
    if (position + 1 >= length) {
      throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + dn);
    }

    int firstDigit = chars[position];
    if (firstDigit >= '0' && firstDigit <= '9') {
      firstDigit -= '0';
    } else if (firstDigit >= 'a' && firstDigit <= 'f') {
      firstDigit -= 'a' - 10;
    } else if (firstDigit >= 'A' && firstDigit <= 'F') {
      firstDigit -= 'A' - 10;
    } else {
      throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + dn);
    }

    int secondDigit = chars[position + 1];
    if (secondDigit >= '0' && secondDigit <= '9') {
      secondDigit -= '0';
    } else if (secondDigit >= 'a' && secondDigit <= 'f') {
      secondDigit -= 'a' - 10;
    } else if (secondDigit >= 'A' && secondDigit <= 'F') {
      secondDigit -= 'A' - 10;
    } else {
      throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + dn);
    }

    return (firstDigit << 4) + secondDigit;
  }

  private String readHexValue() {
    if (pos + 4 >= length) {
      // encoded byte string must be at least 4 characters long
      throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + dn);
    }

    tokenStart = pos;
    pos++;
    while (true) {
      if (pos == length || chars[pos] == '+' || chars[pos] == ',' || chars[pos] == ';') {
        end = pos;
        break;
      } else if (chars[pos] == ' ') {
        end = pos;
        pos++;
        while (pos < length && chars[pos] == ' ') {
          pos++;
        }
        break;
      } else if (chars[pos] >= 'A' && chars[pos] <= 'F') {
        chars[pos] += 32; // to lowercase
      }
      pos++;
    }

    int hexLength = end - tokenStart;
    if (hexLength < 5 || (hexLength & 1) == 0) {
      throw new IllegalStateException(StringDecoder.decode(new byte[]{}, "") + dn);
    }

    byte[] bytes = new byte[hexLength / 2];
    for (int i = 0, p = tokenStart + 1; i < bytes.length; ++i, p += 2) {
      bytes[i] = (byte) readHexByte(p);
    }

    return new String(this.chars, tokenStart, hexLength);
  }

  private char[] chars;

  private int end;
}
