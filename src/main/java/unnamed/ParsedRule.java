/*
 * Holds one rule read from a pipe-separated string whose first five fields are a hex range, a
 * label, a hex code list, a category and a detail. The data constructor only stores the string, so
 * parse() must run before the filters read the fields.
 */
package unnamed;

public final class ParsedRule {
  int rangeStart;
  int rangeEnd;
  int codes[];
  String label;
  String category;
  String detail;
  public String rawData;
  public ParsedRule(){
    rangeStart = -1;
    rangeEnd = -1;
    codes= null;
    label=null;
    category=null;
    detail=null;
  }
  public ParsedRule(String data){
    rawData = data;
    rangeStart = -1;
    rangeEnd = -1;
  }

  public final void parse() {
    String []args=null;
    int[] range = null;
    if(rawData !=null){
      args= rawData.split("\\|");
    }else{
      return;
    }
    // With fewer than five fields nothing is set, leaving both range ends at -1 and the other
    // fields null, and every filter accepts that.
    if(args!=null && args.length>=5) {
      range=HexCodec.parseHex(args[0]);
      if (range != null && range.length >= 2) {
        // Only the first two parsed values count, each scaled by 1000: "0A14" gives 10 and 20, so
        // the range is 10000 to 20000.
        rangeStart = range[0] * 1000;
        rangeEnd = range[1] * 1000;
      }
      label=args[1];
      codes=HexCodec.parseHex(args[2]);
      category=args[3];
      detail=args[4];
    }
  }
}
