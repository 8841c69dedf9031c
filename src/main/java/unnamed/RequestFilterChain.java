/*
 * Matches a delimited data string against a ParsedRule. match() splits the string into fields,
 * wraps them in a PipeRecord and runs three filters in list order. RangeFilter tests field 32
 * against the rule's range, NameFilter compares field 31 with the label, and CodeFilter replaces
 * the fields with only those the rule's codes list. The first rejection returns false; otherwise
 * holder.result receives the rejoined record. CodeFilter must stay last, because it replaces the
 * fields that the other two read. init() is empty and only forces the static list to be built.
 */
package unnamed;

import com.taobao.security.Filter;

import java.util.ArrayList;
import java.util.List;

public final class RequestFilterChain {
  private static List<Filter> filters = new ArrayList<Filter>();
  
  static {
  filters.add(new RangeFilter());
  filters.add(new NameFilter());
  filters.add(new CodeFilter());}
  
  public static void init(){}
  
  public static boolean match(ParsedRule rule, String data, ResultHolder holder){
      boolean ret = false;
      // A null rule or null data returns false without touching holder.
      if(rule == null || data == null) return ret;
      String[] parts = null;
      if(data!=null && !"".equals(data)){
        List<String> fields = new ArrayList<String>();
        int start = 0;
        int end = 0;
        // each separator '|' is followed by one more character that is skipped
        while((end = data.indexOf('|', start)) != -1 && fields.size() + 1 < Integer.MAX_VALUE){
          String part = data.substring(start, end);
          fields.add(part);
          start = end + 2;
        }
        if(start < data.length()) fields.add(data.substring(start));
        parts = fields.toArray(new String[fields.size()]);
      }
      if(parts != null){
      PipeRecord record = new PipeRecord(parts);
      for (int i=0; i<filters.size(); ++i){
        if (!filters.get(i).accept(rule, record)) return ret;
      }
      // holder is written only on success and must be non-null then.
      holder.result = record.toString();
      ret = true;
      }

      return ret;
    }

    static final class CodeFilter implements Filter {
    private CodeFilter(){}

    @Override
    public final boolean accept(ParsedRule rule, PipeRecord data) {
      if(rule==null || rule.codes == null) return true;
      // A lone code of -1, which the hex pair "FF" produces, rejects the record.
      if (rule.codes.length == 1 && rule.codes[0] == -1) return false;
      
      final int[] codes = rule.codes;
      if (codes.length <= 0) return true;
      // Fields not listed in codes stay null and print as empty; if the record had fewer than 37
      // fields, getPart also returns null for every listed one.
      String[] nparts = new String[37];
      for (int i=0; i<codes.length; ++i) nparts[codes[i]]=data.getPart(codes[i]);
      data.setParts(nparts);
      return true;
    }

      }
    static final class NameFilter implements Filter {
              private NameFilter(){}
        @Override
        public final boolean accept(ParsedRule rule, PipeRecord data) {
      // A label that is null, empty or "-" accepts everything; otherwise field 31 must equal the
      // label, ignoring case and surrounding spaces, and a null field 31 throws.
      return rule==null || rule.label == null || rule.label.equals("") || rule.label.equals("-") || data.getPart(31).toUpperCase().trim().equals(rule.label.toUpperCase().trim());
    }
         
      }
    static final class RangeFilter implements Filter {
          private RangeFilter(){ }
        @Override
        public final boolean accept(ParsedRule rule, PipeRecord data) {
      if (rule != null && rule.rangeStart != -1 && rule.rangeEnd != -1){
        // Field 32 is read as a decimal and checked against inclusive bounds, so with a range of
        // 10000 to 20000 the value " 15000 " passes; non-numeric text throws out of match.
        int value = Integer.parseInt(data.getPart(32).trim());
        return value >= rule.rangeStart && value <= rule.rangeEnd;
        }
      return true;
    }
    }
  }
