/*
 * Runs the JavaFX runtime as one shared service that opens, shows, saves, prints and closes mail
 * documents in viewer windows. LaunchFx() starts the runtime on a daemon thread and blocks in
 * WaitForStart() until start() has stored the instance in s_manager and released the start latch;
 * GetManager() waits the same way. Documents started through the service are tracked by
 * ZenlatroUID in m_uid_viewer_map, while files opened by StartFile() go into m_file_viewer_map.
 * Most per-document methods look the viewer up by UID and answer with a tagged string: a JA reply
 * on success, a WARNING or ERROR tag otherwise.
 */
package de.zenlatro.services.jms.mailviewer;

import com.aspose.email.MailMessage;

import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.config.LocalConfig;
import de.zenlatro.core.helper.ZenlatroThreadPoolHelper;
import de.zenlatro.core.helper.AsposeHelper;
import de.zenlatro.core.helper.FileHelper;
import de.zenlatro.core.helper.ListHelper;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.fx.control.TimerControl;
import de.zenlatro.fx.helper.FxBasic;
import de.zenlatro.fx.widget.base.FXWindow;
import de.zenlatro.jpa.jms.services.zenlatro.XMailKontaktUebernehmenParam;
import de.zenlatro.jpa.mail.service.MailViewerParam;
import de.zenlatro.mailviewer.IMailViewer;
import de.zenlatro.mailviewer.Ui_KontaktNeu;
import de.zenlatro.mailviewer.webkit.FroalaMailHelper;
import de.zenlatro.mailviewer.webkit.MailEditor;
import de.zenlatro.mailviewer.webkit.MailEditorOnly;
import de.zenlatro.mailviewer.webkit.MailReader;
import de.zenlatro.print.Ui_PrintDialog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Stage;

public class MailViewerManager extends Application
{
  /**
   * Fallback wait in seconds, used by WaitForStart() when the configured value is 0.
   */
  private static int MAILVIEWER_WAITTIME_START = 120;

  /**
   * Written by start() on the FX application thread and read by callers on other threads, hence
   * volatile.
   */
  private static volatile MailViewerManager s_manager = null;
  /**
   * Counted down once and never reset, so after the first start every later WaitForStart() returns
   * at once.
   */
  private static CountDownLatch m_start_latch = new CountDownLatch(1);    
    
  /**
   * Viewers started through StartDoc(); a UID maps to at most one viewer because StartDoc()
   * refuses a UID already present.
   */
  ConcurrentHashMap<ZenlatroUID, IMailViewer> m_uid_viewer_map  = new ConcurrentHashMap<ZenlatroUID, IMailViewer>();
  /**
   * Viewers opened by StartFile(), keyed by File, whose equality compares pathnames, so two
   * different spellings of the path to one file are separate keys.
   */
  ConcurrentHashMap<File, IMailViewer> m_file_viewer_map  = new ConcurrentHashMap<File, IMailViewer>();
  
  /**
   * Set only by start(); it stays null in the debug stand-alone mode, which makes CloseAll() skip
   * the platform shutdown.
   */
  private Stage m_primary_stage = null;
  
  /**
   * Can return null when the runtime did not start within the wait time, because WaitForStart()
   * only logs the timeout.
   */
  public static MailViewerManager GetManager()
  {
    MailViewerManager.WaitForStart();
    return s_manager;
  }
  
  /**
   * Application.launch() blocks until the FX runtime exits, so it runs on its own daemon thread
   * that cannot keep the JVM alive, while the caller blocks on the start latch instead. The
   * activation key update is handed to the thread pool rather than run on this thread.
   */
  public static MailViewerManager LaunchFx()
  {
    ZenlatroThreadPoolHelper.AddTask(() -> FroalaMailHelper.UpdateActivationKey());  // im Hintergrund ausführen
    
    Runnable launcher = new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          // launch() calls init() and then start(); if init() throws, start() is never reached,
          // the failure is only logged here, and WaitForStart() runs into its timeout.
          launch(MailViewerManager.class);
        }
        catch (Exception e)
        {
          LogHelper.Error(e);
        }
      }
    };
    
    Thread thread = new Thread(launcher);
    thread.setDaemon(true);
    thread.setName("launcher thread");
    thread.setPriority(Thread.MIN_PRIORITY);
    
    thread.start();
    
    WaitForStart();
    
    return s_manager;
  }
  
  public static void WaitForStart()
  {
    // Example: a configured value of 0 gives the 120-second default; a value of 30 waits 30
    // seconds.
    int wait_for_start_seconds_config = LocalConfig.GetInt("MAILVIEWER_WAITTIME_START");
    int wait_for_start_seconds = (wait_for_start_seconds_config == 0) ? MAILVIEWER_WAITTIME_START : wait_for_start_seconds_config;
    LogHelper.Log("Mailviewer Waittime: " + wait_for_start_seconds);

    // start() zählt den Latch herunter
    try
    {
      // Returns true as soon as start() or the debug start has counted the latch down and false
      // when the time runs out; in both cases the method continues and only logs.
      if (!m_start_latch.await(wait_for_start_seconds, TimeUnit.SECONDS))
      { // bei Timeout ist latch.await false
        LogHelper.LogError("Waittime exceeded");
      }
    }
    catch (Exception ex)
    {
      LogHelper.Error("Waittime exceeded", ex);
    }
    
    if (s_manager == null)
    {
      LogHelper.LogError("service manager nicht erstellt");
    }
  }

  /**
   * Stand-alone mode without the FX launch. It creates the manager directly, releases the latch so
   * GetManager() does not wait, and registers the given editor under the null UID, so per-UID
   * calls with ZenlatroUID.NullID() reach it.
   */
  public static MailViewerManager DebugStartMailViewerStandAlone(MailEditor mailviewer)
  {
    s_manager = new MailViewerManager();
    
    m_start_latch.countDown();
    
    s_manager.m_uid_viewer_map.put(ZenlatroUID.NullID(), mailviewer);
    
    return s_manager;
  }
  
  /**
   * Unlike CloseDoc(), an unknown UID counts as already freed and still gets the JA reply.
   */
  public String FreeDoc(ZenlatroUID doc_uid)
  {
    IMailViewer viewer = m_uid_viewer_map.get(doc_uid);
    if (viewer != null)
    {
      return CloseDoc(doc_uid);
    }

    return StringHelper.SetTag("JA", "reply");
  }

  public String CloseDoc(ZenlatroUID doc_uid)
  {
    IMailViewer viewer = m_uid_viewer_map.get(doc_uid);
    if (viewer != null)
    {
      // The viewer is closed before it leaves the map, so it is still tracked while its CloseDoc()
      // runs.
      viewer.CloseDoc();
      
      RemoveDoc(doc_uid);
      
      return StringHelper.SetTag("JA", "reply");
    }

    return StringHelper.SetTag("Das Dokument wird nicht mehr verwaltet", "WARNING");
  }

  private void RemoveDoc(ZenlatroUID doc_uid)
  {
    m_uid_viewer_map.remove(doc_uid);
  }
  
  /**
   * Registers the viewer before calling StartDoc() on it and removes the entry again if creation
   * or start throws. A failure therefore leaves the map as it was, and the caller gets the
   * exception message as an ERROR tag. An already managed UID gets a WARNING and its viewer is
   * left untouched.
   */
  public String StartDoc(ZenlatroUID doc_uid, String filepath, Boolean read_only, MailViewerParam.ReaderTyp reader_typ)
  { 
    LogHelper.LogDebug(" MailViewerManager.main: 100");
    
    if (m_uid_viewer_map.containsKey(doc_uid))
      return StringHelper.SetTag("Dokument wird bereits verwaltet", "WARNING");
    
    try
    {
      LogHelper.LogDebug(" MailViewerManager.main: 105");
      IMailViewer viewer = CreateViewer(doc_uid, filepath, read_only, reader_typ);
      LogHelper.LogDebug(" MailViewerManager.main: 107");
      m_uid_viewer_map.put(doc_uid, viewer);
      viewer.StartDoc();
      
      LogHelper.LogDebug(" MailViewerManager.main: 108");
      
      // ShowDoc() is not called here but connected by method name to a TimerControl created with
      // 300 and 1, so the JA reply does not wait for the window to be shown.
      new TimerControl(300, 1).ConnectTimer(viewer, "ShowDoc()").Start(); // ShowDoc verzögert ausführen
      LogHelper.LogDebug(" MailViewerManager.main: 112");
      
      return StringHelper.SetTag("JA", "reply");
    }
    catch (Exception ex)
    {
      LogHelper.Error(ex);
      m_uid_viewer_map.remove(doc_uid); // kein halb gestartetes Dokument verwalten
      return StringHelper.SetTag(ex.getLocalizedMessage(), "ERROR");
    }
  }

  public String ShowDoc(ZenlatroUID doc_uid)
  {
    IMailViewer viewer = m_uid_viewer_map.get(doc_uid);
    if (viewer != null)
    {
      viewer.ShowDoc();
      return StringHelper.SetTag("JA", "reply");
    }
    
    return StringHelper.SetTag("Das Dokument wird nicht mehr verwaltet", "ERROR");
  }

  public String ExportDoc(ZenlatroUID doc_uid, String file_path)
  {
    IMailViewer viewer = m_uid_viewer_map.get(doc_uid);
    if (viewer != null)
    {
      viewer.ExportDoc(file_path);
      return StringHelper.SetTag("JA", "reply");
    }

    return StringHelper.SetTag("Das Dokument wird nicht mehr verwaltet", "ERROR");
  }
  
  /**
   * Builds a bit set: 1 closed, 2 modified, 8 read-only. Example: an open, modified, read-only
   * document gives 2 | 8 = 10, while an unknown UID gives 1.
   */
  public Integer GetStatus(ZenlatroUID doc_uid)
  {
    Integer status = 0;
    
    IMailViewer viewer = m_uid_viewer_map.get(doc_uid);
    if (viewer != null)
    {
      if (viewer.IsModified())
      {
        status |= 2;
      }
      if (viewer.IsReadOnly())
      {
        status |= 8;
      }
      if (viewer.IsClosed())
      {
        status |= 1;
      }
    }
    else
    { // bei uns ist alles, was wir nicht kennen, grundsätzlich closed.
      status |= 1;
    }
    
    return status;
  }

  public String SaveDoc(ZenlatroUID doc_uid)
  {
    IMailViewer viewer = m_uid_viewer_map.get(doc_uid);
    if (viewer != null)
    {
      viewer.SaveDoc();
      return StringHelper.SetTag("JA", "reply");
    }

    return StringHelper.SetTag("Das Dokument wird nicht mehr verwaltet", "ERROR");
  }

  public String InsertString(ZenlatroUID doc_uid, String text)
  {
    IMailViewer viewer = m_uid_viewer_map.get(doc_uid);
    if (viewer != null)
    {
      viewer.InsertString(text);
      return StringHelper.SetTag("JA", "reply");
    }

    return StringHelper.SetTag("Das Dokument wird nicht mehr verwaltet", "ERROR");
  }

  public String PrintDoc(ZenlatroUID doc_uid)
  {
    IMailViewer viewer = m_uid_viewer_map.get(doc_uid);
    if (viewer != null)
    {
      viewer.PrintDoc();
      return StringHelper.SetTag("JA", "reply");
    }

    return StringHelper.SetTag("Das Dokument wird nicht mehr verwaltet", "ERROR");
  }
  
  /**
   * The mail file is read first, so an unreadable file throws before any window is built.
   * MailEditor and MailOnlyEditor select the two editors; any other ReaderTyp, including null,
   * gives a reader that receives neither the read-only flag nor the file path.
   */
  private IMailViewer CreateViewer(ZenlatroUID doc_uid, String filepath, Boolean read_only, MailViewerParam.ReaderTyp reader_typ) throws Exception
  {
    MailMessage mailmessage = MailViewerManagerHelper.GetMailMessage(filepath);
    
    if (MailViewerParam.ReaderTyp.MailEditor.equals(reader_typ))
    {
      return CreateMailEditor(mailmessage, filepath, doc_uid, read_only);
    }
    else if (MailViewerParam.ReaderTyp.MailOnlyEditor.equals(reader_typ))
    {
      return CreateMailOnlyEditor(mailmessage, filepath, doc_uid, read_only);
    }
    else
    {
      return CreateMailReader(mailmessage, doc_uid);
    }
  }

  /**
   * The editor gets its read-only flag and UID before the message is loaded, and the file path
   * after it.
   */
  private IMailViewer CreateMailEditor(MailMessage mailmessage, String filepath, ZenlatroUID doc_uid, Boolean read_only) throws Exception
  {
    IMailViewer editor =  CreateMailEditor();
    editor.SetReadOnly(read_only);
    editor.SetMailUid(doc_uid);
    editor.ReadMailMessage(mailmessage);
    editor.SetFilePath(filepath);
    
    return editor;
  }
  
  /**
   * Same steps as the MailEditor variant, except that the message is loaded before the UID is set.
   */
  private IMailViewer CreateMailOnlyEditor(MailMessage mailmessage, String filepath, ZenlatroUID doc_uid, Boolean read_only) throws Exception
  {
    IMailViewer editor = CreateMailOnlyEditor();
    editor.SetReadOnly(read_only);
    editor.ReadMailMessage(mailmessage);
    editor.SetMailUid(doc_uid);
    editor.SetFilePath(filepath);
    
    return editor;
  }

  private IMailViewer CreateMailReader(MailMessage mailmessage, ZenlatroUID doc_uid) throws Exception
  {
    IMailViewer reader = CreateMailReader();
    reader.SetMailUid(doc_uid);
    reader.ReadMailMessage(mailmessage);
    return reader;
  }
  
  /**
   * Builds the reader on the FX application thread through FxBasic.RunAndWait(). The list carries
   * the instance out of the runnable and is read only after RunAndWait() returns; a Throwable from
   * the constructor is only logged and leaves the list empty for ListHelper.GetFirstElement().
   */
  private IMailViewer CreateMailReader()
  {
    final List<IMailViewer> reader_list = new LinkedList<>();

    Runnable runnable = new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          MailReader reader = new MailReader();
          reader_list.add(reader);
        }
        catch (Throwable ex)
        {
          LogHelper.Error(ex);
        }
      }
    };

    FxBasic.RunAndWait(runnable);

    return ListHelper.GetFirstElement(reader_list);
  }
  
  /**
   * Same pattern as CreateMailReader(), here for a MailEditorOnly.
   */
  private IMailViewer CreateMailOnlyEditor()
  {
    final List<IMailViewer> editor_list = new LinkedList<>();

    Runnable runnable = new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          MailEditorOnly editor = new MailEditorOnly();
          editor_list.add(editor);
        }
        catch (Throwable ex)
        {
          LogHelper.Error(ex);
        }
      }
    };

    FxBasic.RunAndWait(runnable);

    return ListHelper.GetFirstElement(editor_list);
  }

  /**
   * Same pattern as CreateMailReader(), here for a MailEditor.
   */
  private IMailViewer CreateMailEditor()
  {
    final List<IMailViewer> editor_list = new LinkedList<>();

    Runnable runnable = new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          MailEditor editor = new MailEditor();
          editor_list.add(editor);
        }
        catch (Throwable ex)
        {
          LogHelper.Error(ex);
        }
      }
    };

    FxBasic.RunAndWait(runnable);

    return ListHelper.GetFirstElement(editor_list);
  }

  /**
   * Closes every viewer in both maps and empties them. If the runtime was started through start(),
   * it then queues closing the primary stage and calls Platform.exit(); that call is needed
   * because implicit exit is off, and it leads to stop().
   */
  public void CloseAll()
  {
    for (ZenlatroUID uid : m_uid_viewer_map.keySet())
    {
      IMailViewer viewer = m_uid_viewer_map.get(uid);
      viewer.CloseDoc();
    }
    m_uid_viewer_map.clear();
    
    for (File file :  m_file_viewer_map.keySet())
    {
      IMailViewer viewer = m_file_viewer_map.get(file);
      viewer.CloseDoc();
    }
    m_uid_viewer_map.clear();
    m_file_viewer_map.clear();
    
    if (m_primary_stage != null)
    {
      Platform.runLater(m_primary_stage::close);
      Platform.exit();
    }
  }
  
  /**
   * Called on the FX application thread after init(). s_manager is assigned before the latch is
   * counted down, so waiting callers never see a released latch with a null manager.
   */
  @Override
  public void start(Stage primaryStage) throws Exception
  {
    LogHelper.LogDebug("MailViewerManager : start");

    Platform.setImplicitExit(false); // FX-Plattform läuft auch nach dem Schließen aller Fenster weiter

    m_primary_stage = primaryStage;
    
    s_manager = this;

    m_start_latch.countDown();
    
    // Queued to run after start() returns; the method body is empty.
    Platform.runLater(() -> InitInApplicationThread());
    
    LogHelper.LogDebug("MailViewerManager : start done");
  }

  /**
   * Has no effect in debug stand-alone mode, where no primary stage exists.
   */
  public void PrimaryToFront()
  {
    if (m_primary_stage != null)
    {
      m_primary_stage.toFront();
    }
  }
  /**
   * Runs before start() on the launcher thread. Rethrowing keeps start() from being called, so the
   * latch stays closed and waiting callers only return after the timeout.
   */
  @Override
  public void init() throws Exception
  {
    LogHelper.LogDebug("MailViewerManager : init");
    
    try
    {
      ZenlatroThreadPoolHelper.Init();
      
      // Because this runs before start() releases the latch, the time spent on these preloads
      // falls within the start wait of LaunchFx().
      FXWindow.PreLoad(Ui_KontaktNeu.class);
      FXWindow.PreLoad(Ui_PrintDialog.class);
      
      AsposeHelper.PreloadEmailLib();
    }
    catch (Exception ex)
    {
      LogHelper.Error(ex);
      throw ex;
    }
    
    LogHelper.LogDebug("MailViewerManager : init done");
  }

  private void InitInApplicationThread()
  {
  }
  
  /**
   * Wird beim Beenden der JavaFX-Anwendung aufgerufen, z.B. nach Platform#exit().
   *
   * @throws Exception if something goes wrong
   */
  @Override
  public void stop() throws Exception
  {
    LogHelper.LogDebug("MailViewerManager : stop");
    
    // Shuts down the pool initialised in init(); it is reached after Platform.exit() from
    // CloseAll().
    ZenlatroThreadPoolHelper.Exit();
  }

  /**
   * A null parameter reaches no viewer. Only UID-managed viewers receive it, not those opened by
   * StartFile().
   */
  public void KontaktUebernehmen(XMailKontaktUebernehmenParam param)
  {
    if (param != null)
    {
      for (IMailViewer viewer : m_uid_viewer_map.values())
        viewer.KontaktUebernehmen(param);
    }
  }

  /**
   * Unlike KontaktUebernehmen() and OnTextbauChanged(), reloads the viewers in both maps.
   */
  public void OnConfigChanged()
  {
    for (IMailViewer viewer : m_uid_viewer_map.values())
      viewer.ReloadContent();
    
    for (IMailViewer viewer : m_file_viewer_map.values())
      viewer.ReloadContent();
  }

  public void OnTextbauChanged()
  {
    for (IMailViewer viewer : m_uid_viewer_map.values())
    {
      viewer.ReloadTextbau();
    }
  }

  /**
   * A missing file is ignored without a reply. A viewer that is still open for the same File is
   * only shown again; a closed or null entry is dropped and the file is opened anew.
   */
  public void StartFile(File mailfile)
  {
    if (!FileHelper.Exists(mailfile))
      return;
    
    if (m_file_viewer_map.containsKey(mailfile))
    {
      IMailViewer viewer = m_file_viewer_map.get(mailfile);
      if ((viewer != null) && !viewer.IsClosed())
      {
        new TimerControl(300, 1).ConnectTimer(() -> viewer.ShowDoc()).Start();
        return; 
      }
      
      m_file_viewer_map.remove(mailfile);
    }
    
    try
    {
      // The message is read on the calling thread and the reader is built on the FX thread. The
      // remaining setup is queued with runLater, so exceptions thrown there escape this try block,
      // and the map entry appears only once that block has run.
      MailMessage mailmessage = MailViewerManagerHelper.GetMailMessage(mailfile.getAbsolutePath());
      IMailViewer viewer = CreateMailReader();
      if (viewer == null)
        return; // Fehler beim Erzeugen ist geloggt
      
      Platform.runLater(() ->
      {
        // File viewers share the null UID and are not in m_uid_viewer_map, so UID-based calls do
        // not reach them.
        viewer.SetMailUid(ZenlatroUID.NullID());
        viewer.ReadMailMessage(mailmessage);
        viewer.SetFilePath(mailfile.getAbsolutePath());

        viewer.StartDoc();

        new TimerControl(300, 1).ConnectTimer(() -> viewer.ShowDoc()).Start();

        m_file_viewer_map.put(mailfile, viewer);
      });
      
    }
    catch (Exception ex)
    {
      LogHelper.Error(ex);
    }
  }

  
}
