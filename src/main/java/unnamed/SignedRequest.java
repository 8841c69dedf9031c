package unnamed;

/**
 * Plain holder for six strings and a long, named first to seventh, with only seventh numeric.
 * Every field has both a getter and a setter, and none of them checks or copies its argument.
 */
public class SignedRequest {
    private String first;
    private String second;
    private String third;
    private String fourth;
    private String fifth;
    private String sixth;
    /**
     * As a primitive, seventh starts at 0 rather than null, so an unset value can't be told apart
     * from one explicitly set to 0.
     */
    private long seventh;

    public String getFirst() {
        return first;
    }

    public void setSeventh(long seventh) {
        this.seventh = seventh;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getFifth() {
        return fifth;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public String getSixth() {
        return sixth;
    }

    public long getSeventh() {
        return seventh;
    }

    public void setFifth(String fifth) {
        this.fifth = fifth;
    }

    public void setSixth(String sixth) {
        this.sixth = sixth;
    }
}
