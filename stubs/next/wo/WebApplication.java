// Stand-in for the host framework: the application, its HTTP loop and its sessions.
package next.wo;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import next.util.NextObject;

/**
 * main(path) makes the application class that the "application" setting names (D2WApplication
 * by default) with path as its directory, and serves it on 127.0.0.1 at the "port" setting (8080).
 * A new visitor gets a session and its first page; every other URL is
 * /sessionID/contextID[/elementID]: the page kept under that context ID, with the action of that
 * element. Requests are handled one at a time.
 */
public class WebApplication extends NextObject {
    private static WebApplication _application;
    private static String _path = ".";
    private ResourceManager _resourceManager = new ResourceManager();
    /**
     * Sessions stay here for the life of the process, with no timeout; the real application ends
     * idle sessions.
     */
    private Hashtable _sessions = new Hashtable();
    private Context _context;
    /**
     * Stored but never read here, so it has no effect; in the real application it decides whether
     * a backtracked page is generated again.
     */
    private boolean _pageRefreshOnBacktrackEnabled;
    /**
     * Never set here, so isRefusingNewSessions always gives false; the real application can be
     * told to refuse new sessions.
     */
    private boolean _isRefusingNewSessions;
    private Object _refuseThisRequest;
    /**
     * Never changed here, so activeSessionsCount always gives 0 even while sessions exist; the
     * real application counts its live sessions.
     */
    private int _activeSessionsCount;

    public WebApplication() {
        _application = this;
    }

    public static void main(String[] args) throws Exception {
        _path = args.length > 0 ? args[0] : ".";
        String className = System.getProperty("application", "com.apple.wo.d2w.server.D2WApplication");
        WebApplication application = (WebApplication)Class.forName(className).getDeclaredConstructor().newInstance();
        int port = Integer.getInteger("port", 8080);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", application::serve);
        server.start();
        System.out.println("Serving " + _path + " at http://127.0.0.1:" + port + "/");
    }

    public static WebApplication application() {
        return _application;
    }

    public String path() {
        return _path;
    }

    public ResourceManager resourceManager() {
        return _resourceManager;
    }

    public void setPageRefreshOnBacktrackEnabled(boolean enabled) {
        _pageRefreshOnBacktrackEnabled = enabled;
    }

    public boolean isRefusingNewSessions() {
        return _isRefusingNewSessions;
    }

    public int activeSessionsCount() {
        return _activeSessionsCount;
    }

    public WebSession createSession() {
        return new WebSession();
    }

    /**
     * The context of the request being handled, with its session.
     */
    public Context context() {
        return _context;
    }

    public void setContext(Context context) {
        _context = context;
    }

    public WebSession session() {
        return _context == null ? null : _context.session();
    }

    public Component pageWithName(String name) {
        try {
            Constructor constructor = Class.forName(name).getDeclaredConstructor();
            constructor.setAccessible(true);
            return (Component)constructor.newInstance();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException)e.getCause();
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No component named " + name + ": " + e);
        }
    }

    public Response handleRequest(Request request) {
        String[] parts = request.path().split("/");
        WebSession session = parts.length > 1 ? (WebSession)_sessions.get(parts[1]) : null;
        Component page = null;
        if (session == null) {
            session = createSession();
            _sessions.put(session.sessionID(), session);
        }
        setContext(new Context(session, request));
        if (parts.length > 2) page = session.pageWithContextID(parts[2]);
        if (page == null) page = session.firstPage();
        else if (parts.length > 3) {
            _context.setPage(page);
            _context.setSenderID(parts[3]);
            Template.walk(Template.TAKE_VALUES, page, Template.templateForComponent(page).elements, "0", null);
            Component result = Template.walk(Template.INVOKE_ACTION, page, Template.templateForComponent(page).elements, "0", null);
            if (result != null) page = result;
        }
        Response response = new Response();
        _context.setPage(page);
        _context.setContextID(session.savePage(page));
        Template.walk(Template.APPEND_TO_RESPONSE, page, Template.templateForComponent(page).elements, "0", response);
        response.setDescription(page.descriptionForResponse(response, _context));
        return response;
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String form = exchange.getRequestURI().getRawQuery();
        if (exchange.getRequestMethod().equals("POST")) form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Response response;
        try {
            response = handleRequest(new Request(exchange.getRequestURI().getPath(), form));
        } catch (Throwable t) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            System.out.println(trace);
            response = new Response();
            response.setStatus(500);
            response.appendContentString("<html><body><pre>" + Template.escaped(trace.toString()) + "</pre></body></html>");
        }
        byte[] bytes = response.contentString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        if (response.description() != null) exchange.getResponseHeaders().set("X-Page", response.description());
        exchange.sendResponseHeaders(response.status(), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
