package unnamed;

public final class QuadBean {
    private String first;
    private String second;
    private String third;
    private String fourth;

    public final String getFirst() {
        return this.first;
    }

    public final void setFirst(String first) {
        this.first = first;
    }

    public final String getSecond() {
        return this.second;
    }

    public final void setSecond(String second) {
        this.second = second;
    }

    public final String getThird() {
        return this.third;
    }

    public final void setThird(String third) {
        this.third = third;
    }

    public final void setFourth(String fourth) {
        this.fourth = fourth;
    }
}
