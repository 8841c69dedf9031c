package unnamed;

public final class TripleBean {
    private int first;
    private String second;
    private String third;

    public final int getFirst() {
        return this.first;
    }

    public final void setFirst(int first) {
        this.first = first;
    }

    public final void setSecond(String second) {
        this.second = second;
    }

    public final String getSecond() {
        return this.second;
    }

    public final void setThird(String third) {
        this.third = third;
    }

    public final String getThird() {
        return this.third;
    }
}
