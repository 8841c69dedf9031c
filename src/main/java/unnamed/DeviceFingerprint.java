/*
 * Plain holder for twenty-two string values named first to twentysecond. Setters exist for all of
 * them, but getters only for first to eighteenth, so values set on the last four can't be read
 * back through this class's methods. The accessors are declared in mixed order, and their
 * placement has no effect.
 */
package unnamed;

public class DeviceFingerprint {
    /**
     * Every field starts null and stays null until its setter is called.
     */
    private String first;
    private String second;
    private String third;
    private String fourth;
    private String fifth;
    private String sixth;
    private String seventh;
    private String eighth;
    private String ninth;
    private String tenth;
    private String eleventh;
    private String twelfth;
    private String thirteenth;
    private String fourteenth;
    private String fifteenth;
    private String sixteenth;
    private String seventeenth;
    private String eighteenth;
    private String nineteenth;
    private String twentieth;
    private String twentyfirst;
    private String twentysecond;

    public String getFirst() {
        return first;
    }

    /**
     * Each setter stores its argument as given, including null, with no checking or copying.
     */
    public void setTwentieth(String twentieth) {
        this.twentieth = twentieth;
    }

    public String getSecond() {
        return second;
    }

    public void setNineteenth(String nineteenth) {
        this.nineteenth = nineteenth;
    }

    public String getThird() {
        return third;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getFourth() {
        return fourth;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getFifth() {
        return fifth;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getSixth() {
        return sixth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }

    public String getSeventh() {
        return seventh;
    }

    public void setFifth(String fifth) {
        this.fifth = fifth;
    }

    public String getEighth() {
        return eighth;
    }

    public void setSixth(String sixth) {
        this.sixth = sixth;
    }

    public String getNinth() {
        return ninth;
    }

    public void setSeventh(String seventh) {
        this.seventh = seventh;
    }

    public String getTenth() {
        return tenth;
    }

    public void setEighth(String eighth) {
        this.eighth = eighth;
    }

    public String getEleventh() {
        return eleventh;
    }

    public void setNinth(String ninth) {
        this.ninth = ninth;
    }

    public String getTwelfth() {
        return twelfth;
    }

    public void setTenth(String tenth) {
        this.tenth = tenth;
    }

    public String getThirteenth() {
        return thirteenth;
    }

    public void setEleventh(String eleventh) {
        this.eleventh = eleventh;
    }

    public String getFourteenth() {
        return fourteenth;
    }

    public void setTwelfth(String twelfth) {
        this.twelfth = twelfth;
    }

    public String getFifteenth() {
        return fifteenth;
    }

    public void setThirteenth(String thirteenth) {
        this.thirteenth = thirteenth;
    }

    public String getSixteenth() {
        return sixteenth;
    }

    public void setFourteenth(String fourteenth) {
        this.fourteenth = fourteenth;
    }

    public String getSeventeenth() {
        return seventeenth;
    }

    public void setFifteenth(String fifteenth) {
        this.fifteenth = fifteenth;
    }

    public String getEighteenth() {
        return eighteenth;
    }

    public void setSixteenth(String sixteenth) {
        this.sixteenth = sixteenth;
    }

    public void setTwentyfirst(String twentyfirst) {
        this.twentyfirst = twentyfirst;
    }

    public void setSeventeenth(String seventeenth) {
        this.seventeenth = seventeenth;
    }

    public void setEighteenth(String eighteenth) {
        this.eighteenth = eighteenth;
    }

    public void setTwentysecond(String twentysecond) {
        this.twentysecond = twentysecond;
    }
}
