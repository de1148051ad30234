/*
 * Emulates a set-top box that starts one application and controls it from a remote devices manager
 * process. The constructor reads the configuration, shows the video plane, builds two shell
 * commands from configuration values, launches the manager, starts this thread and then launches
 * the application. The thread connects to the manager over a local socket and reads button lines:
 * on/off leads to destroy(), which ends both processes and the virtual machine, while exit leads
 * to closeApplication(). State lives in public static fields, so a second instance overwrites the
 * first one's video plane, socket and streams.
 */
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;

/**
* Emulates a interface of a Set-Boxes
*   JavaTV
* 
*/

public final class BluTVSetTopBox extends Thread implements BluTVRemoteDeviceData
{
    
   /**
    * Created by the constructor and handed out by getVideoPlane(); closeApplication() and
    * destroy() hide it.
    */
   public static BluTVXLetVideoPlane video;
    
   public static String imagesPath;
    
   public static String operatingSystem;
    
   /**
    * Holds the file type first and is then reused for the application type while the command is
    * built.
    */
   public static String currentAppToSTB;
   
   public static String platformForApp;
    
   /**
    * Set only when platformForApp is "java" or "javafx"; it is the executable name put at the
    * start of both commands.
    */
   public static String platform;

   public static BluTVConfigurationDataToStart configData;
    
   public static String manifestFileName;
    
   public static String manifestApplicationMode;
    
   public static int manifestApplicationXVideo;
    
   public static int manifestApplicationYVideo;
    
   public static int manifestApplicationWidthVideo;
    
   public static int manifestApplicationHeightVideo;
    
   // Instance Objects to create processes of the Application
   
   Runtime proccessSTB = Runtime.getRuntime();
   
   /**
    * Runtime.getRuntime() returns the single runtime of the virtual machine, so both fields refer
    * to the same object.
    */
   Runtime proccessApp = Runtime.getRuntime();
   
   // The process of the application, started with exec()

   Process applicationProcess;

   /**
    * Command for the remote devices manager, filled only for the "windows" and "linux" operating
    * systems; otherwise it stays empty.
    */
   String commandSTB = "";
   
   /**
    * Command for the application, assembled piece by piece from configuration values in the
    * constructor.
    */
   String commandApp = "";
    
   /**
    * Last line read from the manager, compared against the button constants.
    */
   String commandRemoteDevice = "";

   /**
    * Loop flag of run(); cleared by the on/off button or by the static setter.
    */
   public static boolean setTopBoxRunning = true;
    
   /**
    * Port of the remote devices manager on the loopback address held in address.
    */
   public static int portNumber = 1234;
    
   public static Socket applicationSocket;
    
   public static InputStreamReader inputStream;

   public static BufferedReader reader;

   public static  BufferedOutputStream outputStream;  

   public static PrintWriter writer;
    
   String address = "127.0.0.1";
   
   public static BluTVEventSemaphore eventSemaphore;

   /**
   * This method is the entry point to the Application, that is supported
   * by an instance of BluTVSetTopBox class.
   * Its emulates the same act of a XletContext, in the JavaTV.
   * It also does the processing required to the application.
   */

   public BluTVSetTopBox(String channelID, String applicationID)
   {
     // Read before anything else, since every path, platform and command below comes from this
     // object.
     configData = new BluTVConfigurationDataToStart();

     imagesPath = configData.getFileSystemImages();

     operatingSystem = configData.getOperatingSystem();

     platformForApp = configData.getTypeOfPlatformOfCurrentApplicationToSTB();

     eventSemaphore = new BluTVEventSemaphore();
     
     // Starting the main Video graphics
    
     video = new BluTVXLetVideoPlane(imagesPath);

     // Shows the plane with "none" before any process is launched.
     video.setVideoPlaneVisible("none",true);

     if(platformForApp.equals("java"))
       platform = "java";

     if(platformForApp.equals("javafx"))
       platform = "javafx";

     if(operatingSystem.equals("windows"))
     {    
       commandSTB = platform + " -jar /blutv/platform/remotedevicesmanager/BluTVRemoteDevicesManager.jar";

       currentAppToSTB = configData.getTypeOfFileOfCurrentApplicationToSTB();

       // Example: platform "java", file type "jar", application type "resident", channel 3, id 5
       // and name "menu" give "java -jar /blutv/channels/ch3/resident/applications/app5/menu.jar".
       if(currentAppToSTB.equals("jar")) commandApp = platform + " -jar /blutv/";

       if(currentAppToSTB.equals("class")) commandApp = platform + " /blutv/";

       // From here currentAppToSTB holds the application type instead of the file type.
       currentAppToSTB = configData.getTypeOfCurrentApplicationToSTB();

       // Any other application type goes under embeddedterminalapplications/ and gets nothing more
       // appended, since none of the three blocks below matches.
       if(currentAppToSTB.equals("resident") ||
          currentAppToSTB.equals("downloaded") ||
          currentAppToSTB.equals("broadcasted"))
         commandApp = commandApp + "channels/";
       else
         commandApp = commandApp + "embeddedterminalapplications/";

       if(currentAppToSTB.equals("resident"))
       {
         commandApp = commandApp + "ch";

         commandApp = commandApp + configData.getChannelOfCurrentApplicationToSTB();

         commandApp = commandApp + "/resident/applications/app";

         commandApp = commandApp + configData.getIdOfCurrentApplicationToSTB();

         commandApp = commandApp + "/";

         commandApp = commandApp + configData.getNameOfCurrentApplicationToSTB();

         commandApp = commandApp + ".";

         commandApp = commandApp + configData.getTypeOfFileOfCurrentApplicationToSTB();
       }

       if(currentAppToSTB.equals("broadcasted"))
       {
         commandApp = commandApp + "ch";

         commandApp = commandApp + configData.getChannelOfCurrentApplicationToSTB();

         commandApp = commandApp + "/broadcasted/applications/app";

         commandApp = commandApp + configData.getIdOfCurrentApplicationToSTB();

         commandApp = commandApp + "/";

         commandApp = commandApp + configData.getNameOfCurrentApplicationToSTB();

         commandApp = commandApp + ".";

         commandApp = commandApp + configData.getTypeOfFileOfCurrentApplicationToSTB();
       }

       if(currentAppToSTB.equals("downloaded"))
       {
         commandApp = commandApp + "ch";

         commandApp = commandApp + configData.getChannelOfCurrentApplicationToSTB();

         commandApp = commandApp + "/downloaded/applications/app";

         commandApp = commandApp + configData.getIdOfCurrentApplicationToSTB();

         commandApp = commandApp + "/";

         commandApp = commandApp + configData.getNameOfCurrentApplicationToSTB();

         commandApp = commandApp + ".";

         commandApp = commandApp + configData.getTypeOfFileOfCurrentApplicationToSTB();
       }

       System.out.println(commandApp);

     }

     // Builds the same commands as the "windows" block.
     if(operatingSystem.equals("linux"))
     {
       commandSTB = platform + " -jar /blutv/platform/remotedevicesmanager/BluTVRemoteDevicesManager.jar";

       currentAppToSTB = configData.getTypeOfFileOfCurrentApplicationToSTB();

       if(currentAppToSTB.equals("jar")) commandApp = platform + " -jar /blutv/";

       if(currentAppToSTB.equals("class")) commandApp = platform + " /blutv/";

       currentAppToSTB = configData.getTypeOfCurrentApplicationToSTB();

       if(currentAppToSTB.equals("resident") ||
          currentAppToSTB.equals("downloaded") ||
          currentAppToSTB.equals("broadcasted"))
         commandApp = commandApp + "channels/";
       else
         commandApp = commandApp + "embeddedterminalapplications/";

       if(currentAppToSTB.equals("resident"))
       {
         commandApp = commandApp + "ch";

         commandApp = commandApp + configData.getChannelOfCurrentApplicationToSTB();

         commandApp = commandApp + "/resident/applications/app";

         commandApp = commandApp + configData.getIdOfCurrentApplicationToSTB();

         commandApp = commandApp + "/";

         commandApp = commandApp + configData.getNameOfCurrentApplicationToSTB();

         commandApp = commandApp + ".";

         commandApp = commandApp + configData.getTypeOfFileOfCurrentApplicationToSTB();
       }

       if(currentAppToSTB.equals("broadcasted"))
       {
         commandApp = commandApp + "ch";

         commandApp = commandApp + configData.getChannelOfCurrentApplicationToSTB();

         commandApp = commandApp + "/broadcasted/applications/app";

         commandApp = commandApp + configData.getIdOfCurrentApplicationToSTB();

         commandApp = commandApp + "/";

         commandApp = commandApp + configData.getNameOfCurrentApplicationToSTB();

         commandApp = commandApp + ".";

         commandApp = commandApp + configData.getTypeOfFileOfCurrentApplicationToSTB();
       }

       if(currentAppToSTB.equals("downloaded"))
       {
         commandApp = commandApp + "ch";

         commandApp = commandApp + configData.getChannelOfCurrentApplicationToSTB();

         commandApp = commandApp + "/downloaded/applications/app";

         commandApp = commandApp + configData.getIdOfCurrentApplicationToSTB();

         commandApp = commandApp + "/";

         commandApp = commandApp + configData.getNameOfCurrentApplicationToSTB();

         commandApp = commandApp + ".";

         commandApp = commandApp + configData.getTypeOfFileOfCurrentApplicationToSTB();
       }

       System.out.println(commandApp);

     }
     
     try
     {
        // Launches the manager first so it can be listening by the time this thread tries to
        // connect; a failure is only printed.
        proccessSTB.exec(commandSTB);
     }
     catch(IOException exception)
     {
       System.out.println(exception.getMessage());
     }

     setTopBoxRunning = true;
    
     // Starts run() before the application is launched, so connecting to the manager and launching
     // the application overlap.
     start();
    
     try
     {
        System.out.println("App...");
        
        // The Process is kept so closeApplication() can end it; if exec() fails the field stays
        // null.
        applicationProcess = proccessApp.exec(commandApp);
     }
     catch(IOException exception)
     {
       System.out.println(exception.getMessage());
     }
   }

public void run()
{
  try
  {
    // Connects to the remote devices manager on the local address. It was launched just before this
    // thread and may not listen yet, so a refused connection is tried again every 100 ms for 10
    // seconds; after that the IOException ends this thread with a message.
    for(int attempt = 1; ; attempt++)
    {
      try
      {
        applicationSocket = new Socket(address,portNumber);

        break;
      }
      catch(ConnectException blutvException)
      {
        if(attempt == 100) throw blutvException;

        sleep(100);
      }
    }
        
    inputStream  = new InputStreamReader(applicationSocket.getInputStream());
        
    reader = new BufferedReader(inputStream);
        
    outputStream = new BufferedOutputStream(applicationSocket.getOutputStream());
      
    // Autoflush is on, so each println() is sent at once.
    writer = new PrintWriter(outputStream,true);
      
    writer.flush();

    setTopBoxRunning = true;
    
    // Placeholder until the first line arrives.
    commandRemoteDevice = BLUTV_BUTTON_EXIT;

    while(setTopBoxRunning)
    {
      // ready() does not block, so the loop keeps polling and also notices a flag cleared from
      // another thread through setTopBoxRunning(false).
      if(reader.ready())
      {
        commandRemoteDevice = reader.readLine();

        // Leaves the loop so that destroy() below runs.
        if(commandRemoteDevice.compareTo(BLUTV_BUTTON_ONOFF) == 0)
        {
         setTopBoxRunning = false;
         
         System.out.println("Go out");
             
         break;
        }

        // The exit button closes the socket and the application, and ends this thread; the box
        // stays on.
        if(commandRemoteDevice.compareTo(BLUTV_BUTTON_EXIT) == 0)
        {
          closeApplication();

          return;
        }


      }
    }
    
    // Reached on the on/off button and also when the flag is cleared from outside.
    destroy();
  } 
  catch(IOException blutvException)
  {
    // Printed once the 100 connection attempts are used up or any later stream call fails.
    System.out.println("BluTVRemoteDevicesManager is not operating! Application not initialized...");
  }
  catch(IllegalThreadStateException blutvException)
  {
   
  }
  catch(InterruptedException blutvException)
  {

  }
}

/**
 * Clearing the flag ends the read loop on its next pass, after which run() calls destroy().
 */
public static void setTopBoxRunning(boolean running)
{
  setTopBoxRunning = running;
}

public static BluTVXLetVideoPlane getVideoPlane()
{
 return video;
}

/**
 * Closes the connection, hides the video plane and ends the launched application process.
 */
public void closeApplication()
{
  try
  {
    // The socket is closed first; an IOException here skips every later step, including hiding the
    // plane and ending the process.
    applicationSocket.close();
    
    // If run() never opened the socket, the null field raises a NullPointerException that the
    // catch below swallows, so nothing after it runs.
    reader.close();
                      
    writer.close();
    
    video.setVideoPlaneVisible("none",false);
    
    // runFinalization() only runs pending finalizers; the process started with exec() is ended
    // below.
    proccessApp.runFinalization();

    // Ends the application process started in the constructor.
    applicationProcess.destroy();
  } 
  catch(IOException blutvIOException)
  {
      
  }
  catch(NullPointerException blutvNullPointerException)
  {

  }
}

/**
 * Same shutdown as closeApplication(), that also ends the remote devices manager, followed by
 * ending the whole virtual machine.
 */
public void destroy()
{
  try
  {
    // Same order as closeApplication(); a failure or null field here skips the process cleanup and
    // the exit.
    applicationSocket.close();
    
    reader.close();
                      
    writer.close();
    
    video.setVideoPlaneVisible("none",false);
    
    proccessApp.runFinalization();
    
	// Only runs pending finalizers; the manager process is ended further down.
	proccessSTB.runFinalization();
	
	System.runFinalization();

    // Ends the processes started with exec(): the remote devices manager and the application.
    ProcessHandle.current().children().forEach(ProcessHandle::destroy);
    
    // Exits with status 0 on a normal power-off; an IOException or NullPointerException raised
    // earlier skips this call.
    System.exit(0);
  } 
  catch(IOException blutvIOException)
  {
      
  }
  catch(NullPointerException blutvNullPointerException)
  {
   
  }
}

public static void main(String []args)
{
try
{
    // Constructing the box launches both processes and starts its thread; main then returns, and
    // that non-daemon thread keeps the virtual machine running.
    BluTVSetTopBox stb = new BluTVSetTopBox("0","0");
    
    stb.setContextClassLoader(stb.getContextClassLoader());
}
catch(IllegalThreadStateException e)
{
   
}

}

}
