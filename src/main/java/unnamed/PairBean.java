/*
 * Holds two strings filled by ContentDbHelper.query2 through BeanUtil.populateBean; only second
 * has a getter.
 */
package unnamed;

public class PairBean {
    private String first;
    private String second;

    public String getSecond() {
        return second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
