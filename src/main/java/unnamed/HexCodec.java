package unnamed;

public final class HexCodec {
  /**
   * Every two hex characters make one value; an odd trailing character is ignored, and null input
   * throws.
   */
  public static int[] parseHex(String hex){
  int[]temp=null;
  int ztemp,ytemp;
  byte[]buf = hex.toUpperCase().getBytes();
  int length = buf.length / 2;
  if (length <= 0) return null;
  temp = new int[length];
  int k = 0, i = 0;

  while (i + 1 < buf.length) {
    ztemp = "0123456789ABCDEF".indexOf(buf[i++]);
    ytemp = "0123456789ABCDEF".indexOf(buf[i++]);
    // Invalid pairs leave a 0 in their slot but keep later values in position.
    if (ztemp == -1 || ytemp == -1) {
      k++;
      continue;
    }
    // The byte cast makes pairs from 80 to FF negative, e.g. "FF" gives -1.
    temp[k] = (byte)(((ztemp & 0xF) << 4) | (ytemp & 0xF));
    k++;
  }
  return temp;
}
}
