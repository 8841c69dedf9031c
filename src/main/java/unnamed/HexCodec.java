/*
 * Turns a hex string into an int array, one signed byte value per pair of characters, ignoring
 * case; a trailing odd character is dropped and input shorter than two characters gives null.
 */
package unnamed;

public final class HexCodec {
  public static int[] parseHex(String hex){
  int[]values=null;
  int high,low;
  byte[]buf = hex.toUpperCase().getBytes();
  int length = buf.length / 2;
  if (length <= 0) return null;
  values = new int[length];
  int k = 0, i = 0;

  while (i + 1 < buf.length) {
    high = "0123456789ABCDEF".indexOf(buf[i++]);
    low = "0123456789ABCDEF".indexOf(buf[i++]);
    if (high == -1 || low == -1) {
      k++;
      continue;
    }
    // The byte cast sign-extends, so "7F" gives 127 but "FF" gives -1; a pair containing a non-hex
    // character leaves its slot at 0.
    values[k] = (byte)(((high & 0xF) << 4) | (low & 0xF));
    k++;
  }
  return values;
}
}
