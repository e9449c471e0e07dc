/*
 * Web application that loads the DirectToWeb rule model at startup and serves sessions, an
 * optional assistant server and helpers built on that model. The constructor reads the framework
 * d2wmodel and merges a user d2wmodel when one is found. Later calls save, revert or edit the live
 * assistant rules through the same D2WModel. Component names from the application wrapper and all
 * model entities are cached on first use, and every fifth handled request forces a full garbage
 * collection.
 */
package com.apple.wo.d2w.server;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import next.eo.Entity;
import next.eo.Model;
import next.eo.ModelGroup;
import next.util.AutoreleasePool;
import next.util.ImmutableVector;
import next.util.MutableVector;
import next.wo.Request;
import next.wo.Response;
import next.wo.WebApplication;
import next.wo.WebSession;

public class D2WApplication extends WebApplication {
  private D2WModel _model;
  private AutoreleasePool _autoreleasePool;

  private AssistantServer _server;

  public  D2WApplication()
  {
    _model = D2WModel.createD2WModelWithFile(new File(frameworkModelFile()));
    String userModelFileName = userModelFile();
    // If merging the user file throws a RuntimeException, the message is printed and the
    // application runs on the framework rules alone.
    if(userModelFileName != null) {
      try {
        _model.mergeFile(new File(userModelFileName));
        System.out.println("User d2wmodel file merged:"+userModelFileName);
      } catch(RuntimeException e) {
        System.out.println("!!! Could not read user d2wmodel file"+userModelFileName);
      }
    }
    setPageRefreshOnBacktrackEnabled(true);
  }

  private static Object YES = new Integer(1);

  public WebSession createSession()
  {
    if(isRefusingNewSessions()) {
      // The flag is set to YES through key-value coding, and session creation still goes ahead.
      takeValueForKey(YES,"_refuseThisRequest");
    }
    WebSession newSession=null;
    try {
      // A class named Session, if present, replaces the default; only its absence falls back to
      // D2WSession, and any other failure becomes a RuntimeException.
      newSession = (WebSession)Class.forName("Session").newInstance();
    } 
    catch (ClassNotFoundException e) {
      newSession = new D2WSession();
    }
    catch(java.lang.Throwable e) {
      throw new RuntimeException(e.toString());
    }
    takeValueForKey(new Integer(activeSessionsCount()+1),"_activeSessionsCount");
    return newSession;
  }

  void activateLiveAssistantServer(){
    if(_server == null)
      _server = new AssistantServer(this);
  }

  protected D2WModel model(){
    return _model;
  }

  /**
   * activateLiveAssistantServer must have run first, because _server is only set there.
   */
  int assistantPort() { return _server.port();}

  private MutableVector _entities;
  protected ImmutableVector allEntities() {
    // The list is built once from the default model group, so entities from models added later are
    // not picked up.
    if (_entities != null) return _entities;
    _entities = new MutableVector();
    Enumeration e = ModelGroup.defaultGroup().models().elements();
    while (e.hasMoreElements()) {
      Model m = (Model)e.nextElement();
      Enumeration e1 =m.entities().elements();
      while(e1.hasMoreElements()) {
        Entity entity = (Entity)e1.nextElement();
        _entities.addElement(entity);
      }
    }
    return _entities;
  }

  String[] availableComponentsInDirectory(String dir) {
    File file = new File(dir);
    return file.list(new WoFilter());
  }


  protected void flushCaches(){
    _componentsInApplicationWrapper = null;
  }

  private Vector _componentsInApplicationWrapper;
  /**
   * Lists the application directory and its Resources subdirectory, strips .wo and drops Header,
   * Footer and Main, keeping the result until flushCaches; for example, ListPage.wo gives ListPage
   * and Main.wo is left out.
   */
  Vector componentsInApplicationWrapper()
  {
    if(_componentsInApplicationWrapper == null) {
      String[] components = availableComponentsInDirectory(path());
      String[] components2 = availableComponentsInDirectory((new File(path(), "Resources")).toString());
      _componentsInApplicationWrapper = new Vector();
      // File.list returns null when the path is not a readable directory, hence these checks.
      if(components != null)
	for(int i = 0; i < components.length; i++) {
	  String toAdd = componentToAddFromWo(components[i]);
	  if(toAdd != null)
	    _componentsInApplicationWrapper.addElement(toAdd);
	}
      if(components2 != null)
	for(int i = 0; i < components2.length; i++) {
	  String toAdd = componentToAddFromWo(components2[i]);
	  if(toAdd != null)
	    _componentsInApplicationWrapper.addElement(toAdd);
	}
    }
    return _componentsInApplicationWrapper;
  }

  String componentToAddFromWo(String inString)
  {
    String outString = inString;
    if(outString.endsWith(".wo"))
      outString = outString.substring(0, outString.length()-3);
    
    if(outString.equals("Header") || outString.equals("Footer") || (outString.equals("Main")))
      outString = null;
    return outString;
  }

  /**
   * user.d2wmodel where userModelFile() finds it, else in the application's directory.
   */
  private File userModel(){
    String modelFile = userModelFile();
    return modelFile != null ? new File(modelFile) : new File(path(), "user.d2wmodel");
  }
  void revertUserModel(){_model.revertLiveAssistantRules(userModel());}
  protected void saveUserModel(){
    try{
      _model.liveAssistantRulesToFile(userModel());
    } catch ( IOException e) {
      throw new RuntimeException("Could not save model in userModelFile():"+e);
    }
  }

  // removes the live assistant rules that share the context of settings
  void removeCustomSettings(ServerSideSettings settings){
    _model.removeLiveAssistantRulesWithSameContextAsSettings(settings);
  }

  void newSettings(ServerSideSettings settings,D2WSession session){ _model.newSettings(settings,session);}


  public static String frameworkModelFile()
  {
    String modelFile = application().resourceManager().pathForResourceNamedInFramework("d2w.d2wmodel", "DirectToWeb");
    if (modelFile == null)
      throw new IllegalArgumentException("Could not locate d2wmodel file in DirectToWeb framework");
    return modelFile;
  }

  public  static String userModelFile(){
    return application().resourceManager().pathForResourceNamedInFramework("user.d2wmodel",null);
  }

  private int _requestsCount;
  public  Response handleRequest(Request request)
  {
    Response response = super.handleRequest(request);
    _requestsCount++;
    // With this modulus the full collection runs on requests 5, 10, 15 and so on.
    if((_requestsCount % 5) == 0)
      FullGarbageCollection();
    return response;
  }

  // Full GC that forces finalization.
  static void FullGarbageCollection(){
    Runtime r = Runtime.getRuntime();
    long before;
    long after = r.freeMemory();
    // Collections repeat while each one frees more memory, then pending finalizers run; for
    // example, free-memory readings of 10, 14, 14 end the loop after two collections.
    do {
      before = after;
      r.gc();
      after = r.freeMemory();
    } while(after>before);
    r.runFinalization();
  }
}
