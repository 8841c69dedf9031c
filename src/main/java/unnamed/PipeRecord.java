/*
 * Wraps one record's fields for the filters. getPart returns a field only when the array holds at
 * least 37 entries and the index is below 37, and null otherwise; toString rejoins the fields with
 * '|'.
 */
package unnamed;

public final class PipeRecord  {
    private String[] parts=null;

    public PipeRecord(String[] parts) {
        this.parts = parts;
    }

    final public String getPart(int i) {
        if (parts != null && 37 > i && parts.length >= 37){
        return parts[i];
        }
        return null;
    }

    final public void setParts(String[] parts) {
    this.parts = parts;
    }

    final public String toString() {
        if (parts == null)
            return null;
        StringBuilder r = new StringBuilder();
        for (int j=0; j<parts.length; ++j){
        // Null fields become empty text between separators, so {"a", null, "c"} prints as "a||c";
        // an empty array makes the final substring throw.
        if(parts[j]!=null){
        r.append(parts[j]);}
        r.append("|");
        }
        return r.substring(0, r.length()-1);
    }
}
