// Stand-in for the host framework: an HTTP response being written.
package next.wo;

public class Response {
    private StringBuffer _content = new StringBuffer();
    private int _status = 200;
    private String _description;

    public void appendContentString(String string) {
        _content.append(string);
    }

    public String contentString() {
        return _content.toString();
    }

    public int status() {
        return _status;
    }

    public void setStatus(int status) {
        _status = status;
    }

    /**
     * What the page says of itself (descriptionForResponse); sent as the X-Page header.
     */
    public String description() {
        return _description;
    }

    void setDescription(String description) {
        _description = description;
    }
}
