/*
 * Drives BluTVSetTopBox as its main would. Each test writes a settings file and points
 * blutv.configuration at it, and most set the static portNumber to a socket the test listens on,
 * playing the remote devices manager. Each then sends button lines, joins the box's thread, and
 * checks the command it built, its video plane and its socket. That state is static or global, so
 * every test sets it again before constructing a box. The ONOFF test runs the program in a child
 * JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/**
* Tests of the jobs of the Set-Top Box, each through its constructor as
* main calls it
*/

public class BluTVSetTopBoxTest
{
   /**
   * Writes the settings to a temporary file and points blutv.configuration at it.
   */

   private static String settings(String operatingSystem, String platform, String typeOfFile, String type) throws IOException
   {
     Path file = Files.createTempFile("blutv",".properties");

     // Channel 3, id 7 and name Menu are what the expected commands contain, as ch3, app7 and
     // Menu.jar.
     Files.writeString(file,"fileSystemImages=/blutv/platform/images/\n" +
                            "operatingSystem=" + operatingSystem + "\n" +
                            "typeOfPlatformOfCurrentApplicationToSTB=" + platform + "\n" +
                            "typeOfFileOfCurrentApplicationToSTB=" + typeOfFile + "\n" +
                            "typeOfCurrentApplicationToSTB=" + type + "\n" +
                            "channelOfCurrentApplicationToSTB=3\n" +
                            "idOfCurrentApplicationToSTB=7\n" +
                            "nameOfCurrentApplicationToSTB=Menu\n");

     System.setProperty("blutv.configuration",file.toString());

     // The path is returned for the child JVM, which does not share this system property.
     return file.toString();
   }

   /**
   * Starts a Set-Top Box, plays the part of its BluTVRemoteDevicesManager,
   * presses MENU and EXIT, and waits for its thread to end.
   */

   private static BluTVSetTopBox startAndExit(String operatingSystem, String platform, String typeOfFile, String type) throws Exception
   {
     settings(operatingSystem,platform,typeOfFile,type);

     try(ServerSocket manager = new ServerSocket(0))
     {
       manager.setSoTimeout(10000);

       // Set before construction so the new box connects to this listener, which listens on a free
       // port the system picked and times out after ten seconds instead of hanging.
       BluTVSetTopBox.portNumber = manager.getLocalPort();

       BluTVSetTopBox setTopBox = new BluTVSetTopBox("0","0");

       try(Socket connection = manager.accept())
       {
         PrintWriter buttons = new PrintWriter(connection.getOutputStream(),true);

         buttons.println("MENU");

         buttons.println("EXIT");

         // Waits at most ten seconds; the isAlive check below then shows whether EXIT ended the
         // thread.
         setTopBox.join(10000);
       }

       assertFalse(setTopBox.isAlive());

       return setTopBox;
     }
   }

   @Test
   public void startsTheApplicationAndShowsTheVideoPlane() throws Exception
   {
     settings("linux","java","jar","resident");

     try(ServerSocket free = new ServerSocket(0))
     {
       // The socket is closed at once, so the box's first connection attempt finds nobody
       // listening on this port.
       BluTVSetTopBox.portNumber = free.getLocalPort();
     }

     BluTVSetTopBox setTopBox = new BluTVSetTopBox("0","0");

     // linux, java, jar and resident give java -jar followed by the channel, type, application
     // folder and Menu.jar.
     assertEquals("java -jar /blutv/channels/ch3/resident/applications/app7/Menu.jar",setTopBox.commandApp);

     assertTrue(BluTVSetTopBox.getVideoPlane().isVisible());

     // The remote devices manager begins to listen after the Set-Top Box has first tried to connect
     Thread.sleep(500);

     try(ServerSocket manager = new ServerSocket(BluTVSetTopBox.portNumber))
     {
       manager.setSoTimeout(10000);

       try(Socket connection = manager.accept())
       {
         new PrintWriter(connection.getOutputStream(),true).println("EXIT");

         setTopBox.join(10000);
       }
     }

     assertFalse(setTopBox.isAlive());
   }

   @Test
   public void buildsTheCommandOfEachTypeOfApplication() throws Exception
   {
     assertEquals("java /blutv/channels/ch3/broadcasted/applications/app7/Menu.class",
                  startAndExit("linux","java","class","broadcasted").commandApp);

     assertEquals("javafx -jar /blutv/channels/ch3/downloaded/applications/app7/Menu.jar",
                  startAndExit("windows","javafx","jar","downloaded").commandApp);

     // The expected embedded command has no channel, id or name, only one fixed folder.
     assertEquals("java -jar /blutv/embeddedterminalapplications/",
                  startAndExit("linux","java","jar","embedded").commandApp);
   }

   @Test
   public void exitClosesTheConnectionAndHidesTheVideoPlane() throws Exception
   {
     PrintStream console = System.out;

     ByteArrayOutputStream output = new ByteArrayOutputStream();

     System.setOut(new PrintStream(output,true));

     try
     {
       startAndExit("linux","java","jar","resident");
     }
     finally
     {
       // Restored in finally, so a failing start does not leave the console captured for later
       // tests.
       System.setOut(console);
     }

     assertFalse(BluTVSetTopBox.getVideoPlane().isVisible());

     assertTrue(BluTVSetTopBox.applicationSocket.isClosed());

     // The manager was reachable, so the box should not print its not-operating message.
     assertFalse(output.toString().contains("BluTVRemoteDevicesManager is not operating!"));
   }

   @Test
   public void onOffEndsTheProgram() throws Exception
   {
     String configuration = settings("linux","java","jar","resident");

     // A fixed port, since the child JVM is given no port and keeps its default; the stub manager
     // listens on 1234 as well.
     try(ServerSocket manager = new ServerSocket(1234))
     {
       manager.setSoTimeout(20000);

       // ONOFF is expected to end the whole program with exit code 0, so it runs in its own JVM;
       // standard error is merged into the output read below.
       Process setTopBox = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                                             "-cp",System.getProperty("java.class.path"),
                                             "-Dblutv.configuration=" + configuration,
                                             "BluTVSetTopBox").redirectErrorStream(true).start();

       try(Socket connection = manager.accept())
       {
         new PrintWriter(connection.getOutputStream(),true).println("ONOFF");

         assertTrue(setTopBox.waitFor(20,TimeUnit.SECONDS));

         assertEquals(0,setTopBox.exitValue());

         assertTrue(new String(setTopBox.getInputStream().readAllBytes()).contains("Go out"));
       }
       finally
       {
         // Kills the child even when an assertion fails, so it cannot outlive the test.
         setTopBox.destroyForcibly();
       }
     }
   }
}
