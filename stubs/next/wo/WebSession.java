// Stand-in for the host framework: one visitor's session, its editing context and its recent pages.
package next.wo;

import java.util.Hashtable;
import java.util.UUID;

import next.eo.EditingContext;

public class WebSession {
    private static final int PAGE_CACHE_SIZE = 30;
    private String _sessionID = UUID.randomUUID().toString().replace("-", "");
    private EditingContext _defaultEditingContext = new EditingContext();
    private Hashtable _pages = new Hashtable();
    private int _lastContextID;
    private Component _currentPage;

    public String sessionID() {
        return _sessionID;
    }

    public EditingContext defaultEditingContext() {
        return _defaultEditingContext;
    }

    /**
     * The page that a new visitor gets.
     */
    public Component firstPage() {
        return WebApplication.application().pageWithName("Main");
    }

    /**
     * The page last sent to the visitor.
     */
    public Component currentPage() {
        return _currentPage;
    }

    /**
     * Keeps the page under a new context ID, forgetting the oldest of the cache.
     */
    String savePage(Component page) {
        _lastContextID++;
        _pages.put(String.valueOf(_lastContextID), page);
        _pages.remove(String.valueOf(_lastContextID - PAGE_CACHE_SIZE));
        _currentPage = page;
        return String.valueOf(_lastContextID);
    }

    Component pageWithContextID(String contextID) {
        return (Component)_pages.get(contextID);
    }
}
