// Stand-in for the host framework: one request of a session, and the component being handled.
package next.wo;

public class Context {
    private WebSession _session;
    private Request _request;
    private Component _page;
    private Component _component;
    private String _contextID;
    private String _senderID;

    public Context(WebSession session, Request request) {
        _session = session;
        _request = request == null ? new Request("/", null) : request;
    }

    public WebSession session() {
        return _session;
    }

    public Request request() {
        return _request;
    }

    public Component page() {
        return _page;
    }

    void setPage(Component page) {
        _page = page;
    }

    public Component component() {
        return _component;
    }

    public void setComponent(Component component) {
        _component = component;
    }

    void setContextID(String contextID) {
        _contextID = contextID;
    }

    String senderID() {
        return _senderID;
    }

    void setSenderID(String senderID) {
        _senderID = senderID;
    }

    /**
     * The URL that runs the action of the element with this ID on the page of this response.
     */
    String componentActionURL(String elementID) {
        return "/" + _session.sessionID() + "/" + _contextID + "/" + elementID;
    }
}
