/*
 * Holds a server answer's code, message and data as plain fields with getters and setters; nothing
 * here fills or checks them.
 */
package unnamed;

public final class ServerResult {
    private int code;
    private String message;
    /**
     * The data stays as raw text and is not parsed here.
     */
    private String data;

    public final int getCode() {
        return this.code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setData(String data) {
        this.data = data;
    }

    public final String getData() {
        return this.data;
    }
}
